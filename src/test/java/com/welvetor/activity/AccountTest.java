/*
 * Drives the account screens under Robolectric against the local backend server: registering from
 * the welcome screen, the validation toasts of registration and password reset, the check-code
 * countdown, login success and failure, and a reset followed by login. Tests tap views and type
 * text through small helpers, wait on the main looper for replies, then check toasts, started
 * intents, the adminInfo preferences or the server's own records through askBackend. Check codes
 * are read back from the server itself.
 */
package com.welvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvetor.BackendTestBase;
import com.welvetor.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Register, log in and reset the password, through the screens against the backend stand-in. */
public class AccountTest extends BackendTestBase {

	@Test
	public void newUserRegistersFromWelcomeAndLandsOnMainTabs() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.register_btn);
		// start() replaces the intent's class with RegisterActivity, so only the extras welcome
		// put in are reused; it does not check which screen welcome asked for.
		RegisterActivity a = start(RegisterActivity.class, next(welcome));
		// head photo from the gallery
		click(a, R.id.register_heads_title_img);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_phone_from_gallery).performClick();
		// Choosing the gallery must start a pick with request code 103; the started queue is then
		// cleared so that next(a) later returns the MainTabActivity intent and not this pick.
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(103, pick.requestCode);
		shadowOf(a).clearNextStartedActivities();
		// The picked image comes back as a file Uri of a file freshly written in the cache
		// directory.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(new File(a.getCacheDir(), "head.png")))));
		click(a, R.id.radioMale);
		type(a, R.id.register_username_edittext, "小明");
		// city: 广东 then 深圳
		click(a, R.id.user_fight_city_next);
		Dialog city = ShadowDialog.getLatestDialog();
		((ListView) city.findViewById(R.id.id_province)).performItemClick(null, 19, 19);
		((ListView) city.findViewById(R.id.id_city)).performItemClick(null, 1, 1);
		assertEquals("深圳", text(a, R.id.user_fight_city_edittext));
		// Choosing a city closes the picker by itself.
		assertFalse(city.isShowing());
		click(a, R.id.register_userinfo_next_btn);
		// Valid user info moves to the second step within the same activity: the finish layout
		// becomes visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.register_finish_user_layout).getVisibility());

		String mobile = "13900006001";
		type(a, R.id.register_phone_edittext, mobile);
		click(a, R.id.register_send_phone_identifying_code_btn);
		assertTrue(toast(R.string.send_checkcode_success));
		// The code is read from the server's record of what it issued, so this step relies on the
		// send above having reached it.
		type(a, R.id.register_identifying_code_edittext, server.checkCode(mobile));
		type(a, R.id.register_password_edittext, "secret6");
		click(a, R.id.register_finish_btn);
		// Registration completes through an asynchronous reply; the activity finishing is the sign
		// that the reply was handled.
		assertTrue(waitUntil(() -> a.isFinishing()));
		assertEquals(MainTabActivity.class.getName(), next(a).getComponent().getClassName());
		SharedPreferences sp = a.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		assertEquals(mobile, sp.getString("user_account", null));
		assertEquals("小明", sp.getString("user_name", null));

		// The profile read back from the server shows that the sex radio, the picked city and the
		// uploaded head photo all reached it.
		JsonObject me = askBackend("{\"op\":\"getpersonalprofile\",\"user_id\":\"" + sp.getString("user_id", "") + "\"}");
		assertEquals("male", me.get("user_sex").getAsString());
		assertEquals("深圳", me.get("user_fightcity").getAsString());
		assertTrue(me.get("user_head_icon_url").getAsString().startsWith("/Public/upload/"));
		// The test also expects a greeting post in community 1 built from the chosen name and
		// city.
		JsonObject posts = askBackend("{\"op\":\"getnormalcommunityallpost\",\"user_id\":\"" + sp.getString("user_id", "")
				+ "\",\"community_id\":1,\"page_no\":1}");
		assertTrue(posts.toString().contains("大家好，我是小明,我在深圳奋斗。"));
	}

	@Test
	public void registerChecksShowTheirMessages() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each step taps and expects one toast at once, so the order follows the screen's checks:
		// sex, name, a name it refuses, city, then photo.
		next(a, R.id.register_userinfo_next_btn, R.string.usersex_null);
		click(a, R.id.radioFemale);
		next(a, R.id.register_userinfo_next_btn, R.string.username_null);
		type(a, R.id.register_username_edittext, "毕业后小助手");
		next(a, R.id.register_userinfo_next_btn, R.string.no_biyehou_name);
		type(a, R.id.register_username_edittext, "小红");
		next(a, R.id.register_userinfo_next_btn, R.string.user_fightcity_null);
		((TextView) a.findViewById(R.id.user_fight_city_edittext)).setText("杭州");
		next(a, R.id.register_userinfo_next_btn, R.string.register_pic_null);
		// head photo from the camera
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(a, R.id.register_heads_title_img);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_phone_from_camera).performClick();
		// The camera path uses request code 101 and returns no data, so the photo is written first
		// as temp.jpg in external storage, where the screen is expected to read it.
		IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(101, shot.requestCode);
		Environment.getExternalStorageDirectory().mkdirs();
		photo(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
		shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
		click(a, R.id.register_userinfo_next_btn);
		assertEquals(View.VISIBLE, a.findViewById(R.id.register_finish_user_layout).getVisibility());

		// the agreement opens and goes back
		click(a, R.id.agreement);
		Activity agreement = start(AgreementActivity.class, next(a));
		click(agreement, R.id.back_img);
		assertTrue(agreement.isFinishing());

		// The agreement box starts checked: the first tap unchecks it to get the agreement toast,
		// and the second checks it again.
		click(a, R.id.agreement_box);
		next(a, R.id.register_finish_btn, R.string.agreement_box_null);
		click(a, R.id.agreement_box);
		next(a, R.id.register_finish_btn, R.string.phonenum_null);
		type(a, R.id.register_phone_edittext, "12345");
		next(a, R.id.register_finish_btn, R.string.phonenum_not_irregular);
		type(a, R.id.register_phone_edittext, "13900006002");
		next(a, R.id.register_finish_btn, R.string.checkcode_null);
		type(a, R.id.register_identifying_code_edittext, "000000");
		next(a, R.id.register_finish_btn, R.string.password_null);
		type(a, R.id.register_password_edittext, "secret6");
		click(a, R.id.register_finish_btn);
		// no code was sent to this number: the stand-in refuses and its errMsg is shown
		assertTrue(waitUntil(() -> "wrong check code".equals(toast())));
		// When the server refuses, the screen stays open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void checkCodeButtonCountsDownThenRestores() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Button b = (Button) a.findViewById(R.id.register_send_phone_identifying_code_btn);
		// With no number the button only shows the toast and keeps its idle label and enabled
		// state.
		next(a, R.id.register_send_phone_identifying_code_btn, R.string.phonenum_null);
		assertEquals("获取验证码", b.getText().toString());
		assertTrue(b.isEnabled());
		type(a, R.id.register_phone_edittext, "13900006003");
		b.performClick();
		// A tap relabels and disables the button at once, starting a 60-second countdown.
		assertEquals("60秒后重新获取", b.getText().toString());
		assertFalse(b.isEnabled());
		// Advancing the main looper's clock by 30 s moves the label to 30; another 30 s ends the
		// countdown and restores the button.
		ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("30秒后重新获取", b.getText().toString());
		ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("获取验证码", b.getText().toString());
		assertTrue(b.isEnabled());
		// the screen's own listener still ran: the code was sent
		assertTrue(waitUntil(() -> server.checkCode("13900006003") != null));
	}

	@Test
	public void registeredAccountLogsInAndLandsOnMainTabs() throws Exception {
		LoginActivity a = openLogin();
		logIn(a, ACCOUNT, PASSWORD);
		// Waits for a started intent, since the login reply is handled on the main looper.
		assertTrue(waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
		assertEquals(MainTabActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		SharedPreferences sp = a.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		// These values come from the seeded user in the server's data.
		assertEquals("10001", sp.getString("user_id", null));
		assertEquals("Zhang Wei", sp.getString("user_name", null));
		assertEquals(ACCOUNT, sp.getString("user_account", null));
	}

	@Test
	public void loginShowsEmptyWrongAndUnreachableMessages() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty password is refused with no request, so the toast is checked at once without
		// waiting.
		logIn(a, ACCOUNT, "");
		assertEquals(a.getString(R.string.user_name_empty_tips), toast());
		logIn(a, ACCOUNT, "wrong");
		// A wrong password shows the login_fail text followed by the server's error message.
		assertTrue(waitUntil(() -> (a.getString(R.string.login_fail) + " wrong password").equals(toast())));
		// With the proxy on a closed port the connection fails and the connect-failure toast
		// appears.
		whileUnreachable(() -> {
			logIn(a, ACCOUNT, PASSWORD);
			return toast(R.string.connect_failuer_toast);
		});
		assertFalse(a.isFinishing());
	}

	@Test
	public void resetPasswordReturnsToTheLoginScreenWhereOnlyTheNewOneLogsIn() throws Exception {
		String mobile = "13900006004";
		// The account is created directly through server ops with the code just issued, so the
		// reset starts from a known old password.
		askBackend("{\"op\":\"getCheckcode\",\"mobile\":\"" + mobile + "\",\"type\":1}");
		askBackend("{\"op\":\"userRegistered\",\"user_account\":\"" + mobile + "\",\"check_code\":\"" + server.checkCode(mobile)
				+ "\",\"password\":\"old123\",\"user_name\":\"小刚\",\"user_sex\":\"male\"}");
		LoginActivity login = openLogin();
		click(login, R.id.login_forgetpassword);
		Activity f = start(ForgetPasswordActivity.class, next(login));
		type(f, R.id.forget_phonenum_edittext, mobile);
		click(f, R.id.forget_phonenum_next_btn);
		assertTrue(shown(f, R.id.forget_checkcode_layout));
		assertEquals(mobile, text(f, R.id.phone_num_txt));
		type(f, R.id.forget_checkcode_edittext, server.checkCode(mobile));
		click(f, R.id.forget_checkcode_next_btn);
		type(f, R.id.forget_new_password_edittext, "new456");
		type(f, R.id.forget_renew_password_edittext, "new456");
		click(f, R.id.forget_new_password_next_btn);
		assertTrue(waitUntil(() -> f.isFinishing()));
		assertEquals(f.getString(R.string.update_password_success), toast());
		// The reset screen finishes back to the login screen instead of starting another.
		assertNull("back on the login screen that opened it, no second one", next(f));

		// The old password must now fail and the new one succeed.
		logIn(login, mobile, "old123");
		assertTrue(waitUntil(() -> (login.getString(R.string.login_fail) + " wrong password").equals(toast())));
		logIn(login, mobile, "new456");
		assertTrue(waitUntil(() -> login.isFinishing()));
		assertEquals(MainTabActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void resetPasswordChecksShowTheirMessages() throws Exception {
		Activity f = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		next(f, R.id.forget_phonenum_next_btn, R.string.phonenum_null);
		// 2380000 fails the phone-number format check.
		type(f, R.id.forget_phonenum_edittext, "2380000");
		next(f, R.id.forget_phonenum_next_btn, R.string.phonenum_not_irregular);
		// A well-formed number that the server refuses makes sending the code fail.
		type(f, R.id.forget_phonenum_edittext, "13900006999");
		click(f, R.id.forget_phonenum_next_btn);
		assertTrue(toast(R.string.send_checkcode_fail));
		// The seeded account gets a code, and the check-code step is shown.
		type(f, R.id.forget_phonenum_edittext, ACCOUNT);
		click(f, R.id.forget_phonenum_next_btn);
		assertTrue(shown(f, R.id.forget_checkcode_layout));
		next(f, R.id.forget_checkcode_next_btn, R.string.checkcode_null);
		type(f, R.id.forget_checkcode_edittext, "000000");
		// A wrong code still moves on to the new-password step; the failure only shows when the
		// new password is submitted.
		click(f, R.id.forget_checkcode_next_btn);
		next(f, R.id.forget_new_password_next_btn, R.string.newpassword_null);
		type(f, R.id.forget_new_password_edittext, "a1");
		next(f, R.id.forget_new_password_next_btn, R.string.renewpassword_null);
		type(f, R.id.forget_renew_password_edittext, "a2");
		next(f, R.id.forget_new_password_next_btn, R.string.newpassword_no_same);
		type(f, R.id.forget_renew_password_edittext, "a1");
		click(f, R.id.forget_new_password_next_btn);
		assertTrue(toast(R.string.update_password_fail));
		// The toast is cleared so the wait below cannot be met by the failure toast already shown.
		ShadowToast.reset();
		whileUnreachable(() -> {
			click(f, R.id.forget_new_password_next_btn);
			return toast(R.string.update_password_fail);
		});
		assertFalse(f.isFinishing());
	}

	/**
	 * Goes through the welcome screen's login button, as a user would.
	 */
	private static LoginActivity openLogin() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.login_btn);
		return start(LoginActivity.class, next(welcome));
	}

	private static void logIn(Activity a, String account, String password) {
		type(a, R.id.login_username_edittext, account);
		type(a, R.id.login_password_edittext, password);
		click(a, R.id.login_btn);
	}

	/**
	 * performClick runs the listener synchronously; anything that waits on a server reply still
	 * needs waitUntil.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Taps the button and checks that the toast it shows is that string. */
	private static void next(Activity a, int button, int string) {
		// The toast is read right after the click, so this helper only suits checks the screen
		// makes before sending any request.
		click(a, button);
		assertEquals(a.getString(string), toast());
	}

	/**
	 * Writes eight fixed bytes and returns the same File so callers can build a Uri from it
	 * inline.
	 */
	private static File photo(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		}
		return f;
	}
}
