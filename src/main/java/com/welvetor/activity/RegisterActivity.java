/*
 * Runs a two-panel sign-up screen. The first panel collects a user name, sex, city and a head
 * photo. The second collects phone, SMS code, password and agreement consent. Finishing starts a
 * chain of requests: upload posts the photo and passes the returned bitmap_base1 to register. On
 * success, register fires commitAddPost and login. A successful login leads to loginHuanxin, which
 * loads chat data, runs initializeContacts, saves the account to the "adminInfo" preferences and
 * opens MainTabActivity. The shared state is picPath, set by showImage from onActivityResult, plus
 * one FinalHttp client and the preferences handle.
 */
package com.welvetor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Constant;
import com.welvetor.MainApplication;
import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.response.LoginResponData;
import com.welvetor.response.PublicResponData;
import com.welvetor.response.RegisterResponData;
import com.welvetor.response.UploadDataData;
import com.welvetor.response.UploadDataResponData;
import com.welvetor.widgets.RoundedImageView;
import com.welvetor.widgets.TimeButton;
import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.CityDialog;
import kankan.wheel.widget.SelectPhotoDialog;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;
import net.android.tools.afinal.http.AjaxParams;

import org.apache.http.entity.StringEntity;

public class RegisterActivity extends BaseActivity {
	private EditText usernameEditText;
	// 用户信息部分
	private RoundedImageView register_heads_title_img;
	/**
	 * Both sex buttons start unchecked in initView. Every place that needs a sex derives it only
	 * when exactly one of them is checked.
	 */
	private RadioButton radioMale;
	private RadioButton radioFemale;
	private RelativeLayout user_fight_city_next;
	private Button register_userinfo_next_btn;
	private TextView user_fight_city_edittext;
	/**
	 * 选择的照片的路径
	 */
	private String picPath;

	// 最后一步完成注册部分
	private EditText register_phone_edittext;// 用户手机号码
	private EditText register_identifying_code_edittext;// 获取验证码
	private TimeButton register_send_phone_identifying_code_btn;// 发送手机验证码
	private CheckBox agreementBox;
	private TextView agreement;// 注册协议
	private Button register_finish_btn;
	private EditText register_password_edittext;// 登录密码
	/**
	 * One client is created in onCreate and reused by getCheckCode, upload, register,
	 * commitAddPost and login.
	 */
	private FinalHttp finalHttp;
	/**
	 * The visibility of these two panels is the only record of which step the screen is on;
	 * onBackPressed reads it.
	 */
	private RelativeLayout register_userinfo_layout;// 输入用户信息布局
	private RelativeLayout register_finish_layout;// 验证并完成注册
	/**
	 * Points at the "adminInfo" preferences that loginHuanxin fills after a full login.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		finalHttp = new FinalHttp();
		sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		// initView must run after setContentView, because every findViewById call in it depends on
		// the inflated register layout.
		initView();
	}

	private void initView() {
		register_userinfo_layout = (RelativeLayout) findViewById(R.id.input_user_info_layout);
		register_finish_layout = (RelativeLayout) findViewById(R.id.register_finish_user_layout);
		// The screen always opens on the user-info panel with the finish panel hidden.
		register_userinfo_layout.setVisibility(View.VISIBLE);
		register_finish_layout.setVisibility(View.GONE);

		usernameEditText = (EditText) findViewById(R.id.register_username_edittext);
		register_heads_title_img = (RoundedImageView) findViewById(R.id.register_heads_title_img);

		radioMale = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);

		user_fight_city_next = (RelativeLayout) findViewById(R.id.user_fight_city_next);
		register_userinfo_next_btn = (Button) findViewById(R.id.register_userinfo_next_btn);
		user_fight_city_edittext = (TextView) findViewById(R.id.user_fight_city_edittext);
		radioMale.setChecked(false);
		radioFemale.setChecked(false);
		// 绑定监听
		register_heads_title_img.setOnClickListener(onClickListener);
		radioMale.setOnClickListener(onClickListener);
		radioFemale.setOnClickListener(onClickListener);
		user_fight_city_next.setOnClickListener(onClickListener);
		register_userinfo_next_btn.setOnClickListener(onClickListener);

		register_phone_edittext = (EditText) findViewById(R.id.register_phone_edittext);
		register_identifying_code_edittext = (EditText) findViewById(R.id.register_identifying_code_edittext);
		register_send_phone_identifying_code_btn = (TimeButton) findViewById(R.id.register_send_phone_identifying_code_btn);
		// Sets the code button's before and after labels and a length of 1 * 60000 = 60000. The
		// button is also handed the phone field.
		register_send_phone_identifying_code_btn
				.setTextAfter("秒后重新获取").setTextBefore("获取验证码")
				.setLength(1 * 60000);
		register_send_phone_identifying_code_btn
				.setEditText(register_phone_edittext);

		register_password_edittext = (EditText) findViewById(R.id.register_password_edittext);

		agreementBox = (CheckBox) findViewById(R.id.agreement_box);
		agreement = (TextView) findViewById(R.id.agreement);
		register_finish_btn = (Button) findViewById(R.id.register_finish_btn);

		agreement.setOnClickListener(onClickListener);
		register_finish_btn.setOnClickListener(onClickListener);
		register_send_phone_identifying_code_btn
				.setOnClickListener(onClickListener);

		// Consent is pre-checked, so finishing is blocked only if the user unchecks the box.
		agreementBox.setChecked(true);

	}

	/**
	 * When the finish panel is showing, back switches to the info panel instead of closing the
	 * screen. From the info panel, back performs the default close.
	 */
	@Override
	public void onBackPressed() {
		// 获取页面状态
		if (register_userinfo_layout.getVisibility() == View.GONE
				&& register_finish_layout.getVisibility() == View.VISIBLE) {
			register_userinfo_layout.setVisibility(View.VISIBLE);
			register_finish_layout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * A single listener serves every clickable view and dispatches on the view id.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_heads_title_img:
				// The dialog launches a gallery or camera pick. The result comes back through
				// onActivityResult, which sets picPath.
				new SelectPhotoDialog(RegisterActivity.this, null).show();
				break;
			// Tapping either radio only shows a sex tip toast. The checked state itself is changed
			// by the radio button.
			case R.id.radioMale:
				Common.showToast(RegisterActivity.this, R.string.usersex_tips,
						Gravity.CENTER);
				break;
			case R.id.radioFemale:
				Common.showToast(RegisterActivity.this, R.string.usersex_tips,
						Gravity.CENTER);
				break;
			case R.id.user_fight_city_next:
				new CityDialog(RegisterActivity.this, user_fight_city_edittext)
						.show();
				break;
			case R.id.register_userinfo_next_btn:

				// If both or neither radio is checked, a toast is shown and the break leaves the
				// switch without validating the rest.
				String sex = null;
				if (radioMale.isChecked() && !radioFemale.isChecked()) {
					sex = getString(R.string.man);
				} else if (!radioMale.isChecked() && radioFemale.isChecked()) {
					sex = getString(R.string.woman);
				} else {
					Common.showToast(RegisterActivity.this,
							R.string.usersex_null, Gravity.CENTER);
					break;
				}

				// Checks run in order: empty name, name containing either forbidden string, city,
				// then photo. The first failure shows its toast, and only a full pass reveals the
				// finish panel.
				if (TextUtils.isEmpty(usernameEditText.getText().toString())) {
					Common.showToast(RegisterActivity.this,
							R.string.username_null, Gravity.CENTER);
				} else if (usernameEditText.getText().toString()
						.contains(getString(R.string.biyehou_name))
						|| usernameEditText.getText().toString()
								.contains(getString(R.string.biye_name))) {
					Common.showToast(RegisterActivity.this,
							R.string.no_biyehou_name, Gravity.CENTER);
				} else if (TextUtils.isEmpty(sex)) {
					Common.showToast(RegisterActivity.this,
							R.string.usersex_null, Gravity.CENTER);
				} else if (TextUtils.isEmpty(user_fight_city_edittext.getText()
						.toString())) {
					Common.showToast(RegisterActivity.this,
							R.string.user_fightcity_null, Gravity.CENTER);
				} else if (picPath == null) {
					Common.showToast(RegisterActivity.this,
							R.string.register_pic_null, Gravity.CENTER);
				} else {
					register_userinfo_layout.setVisibility(View.GONE);
					register_finish_layout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.register_send_phone_identifying_code_btn:
				// Sends whatever is in the phone field; getCheckCode rejects an empty value but
				// does not check the format.
				getCheckCode(register_phone_edittext.getText().toString());
				break;
			case R.id.agreement:
				Intent intent = new Intent(RegisterActivity.this,
						AgreementActivity.class);
				startActivity(intent);
				break;
			case R.id.register_finish_btn:

				// Consent is checked first, so an unchecked box stops the flow before any other
				// validation.
				if (!agreementBox.isChecked()) {
					Common.showToast(RegisterActivity.this,
							R.string.agreement_box_null, Gravity.CENTER);
					break;
				}

				// Sex is derived again here because the user may have pressed back to the first
				// panel and changed it.
				String user_sex = null;
				if (radioMale.isChecked() && !radioFemale.isChecked()) {
					user_sex = getString(R.string.man);
				} else if (!radioMale.isChecked() && radioFemale.isChecked()) {
					user_sex = getString(R.string.woman);
				} else {
					Common.showToast(RegisterActivity.this,
							R.string.usersex_null, Gravity.CENTER);
					break;
				}

				// These values are read only for validation. upload's success callback re-reads
				// the fields when it calls register.
				String mobile = register_phone_edittext.getText().toString();
				String check_code = register_identifying_code_edittext
						.getText().toString();
				String password = register_password_edittext.getText()
						.toString();
				String user_name = usernameEditText.getText().toString();
				String user_fight_city = user_fight_city_edittext.getText()
						.toString();
				// This repeats the first panel's checks, then adds phone presence, phone format
				// via Common.isPhoneNum, code and password.
				if (TextUtils.isEmpty(user_name)) {
					Common.showToast(RegisterActivity.this,
							R.string.username_null, Gravity.CENTER);
				} else if (user_name.contains(getString(R.string.biyehou_name))
						|| user_name.contains(getString(R.string.biye_name))) {
					Common.showToast(RegisterActivity.this,
							R.string.no_biyehou_name, Gravity.CENTER);
				} else if (TextUtils.isEmpty(user_fight_city)) {
					Common.showToast(RegisterActivity.this,
							R.string.user_fightcity_null, Gravity.CENTER);
				} else if (TextUtils.isEmpty(mobile)) {
					Common.showToast(RegisterActivity.this,
							R.string.phonenum_null, Gravity.CENTER);
				} else if (!Common.isPhoneNum(mobile)) {
					Common.showToast(RegisterActivity.this,
							R.string.phonenum_not_irregular, Gravity.CENTER);
					stopProgressDialog();
				} else if (TextUtils.isEmpty(check_code)) {
					Common.showToast(RegisterActivity.this,
							R.string.checkcode_null, Gravity.CENTER);
					stopProgressDialog();
				} else if (TextUtils.isEmpty(password)) {
					Common.showToast(RegisterActivity.this,
							R.string.password_null, Gravity.CENTER);
					stopProgressDialog();
				} else {
					// A one-element list makes upload send a single part named bitmap_base1.
					ArrayList<String> picpathArrayList = new ArrayList<String>();
					picpathArrayList.add(picPath);
					// Passing a null cropped path means no bitmap_cropped part is sent; "headicon"
					// becomes bitmap_type.
					upload(finalHttp, null, picpathArrayList, "headicon",
							user_sex);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled pick leaves picPath unchanged.
		if (resultCode == RESULT_OK) {
			Uri uri = null;
			// Both gallery request codes are handled the same way. A null intent or null data Uri
			// does nothing.
			if (requestCode == SelectPhotoDialog.GET_IMAGE_FROM_PHOTO) {// 从相册返回的数据
				if (data != null) {
					// 得到图片的全路径
					uri = data.getData();
					if (uri != null) {
						showImage(uri);
					}
				}

			} else if (requestCode == SelectPhotoDialog.SELECT_A_PICTURE_AFTER_KITKAT) {
				// 从相册返回的数据
				if (data != null) {
					// 得到图片的全路径
					uri = data.getData();
					if (uri != null) {
						showImage(uri);
					}
				}
			} else if (requestCode == SelectPhotoDialog.GET_IMAGE_FROM_CAMERA) {// 从相机返回的数据
				// The camera result carries no usable intent here. The photo is read from the
				// fixed file temp.jpg in external storage root.
				File picture = new File(Environment
						.getExternalStorageDirectory() + "/temp.jpg");// 得到图片
				uri = Uri.fromFile(picture);
				showImage(uri);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 显示图片
	 * 
	 * @param uri
	 */
	private void showImage(Uri uri) {
		picPath = Common.getPath(this, uri);
		ImageLoader.getInstance().displayImage(
				"file://" + Common.getPath(this, uri),
				register_heads_title_img);
	}

	/**
	 * 获取验证码
	 * 
	 */
	private void getCheckCode(final String phonenum) {
		// An empty number shows a toast and sends nothing.
		if (TextUtils.isEmpty(phonenum)) {
			Common.showToast(RegisterActivity.this, R.string.phonenum_null,
					Gravity.CENTER);
		} else {
			// The JSON body looks like {"mobile":"<phone>","op":"getCheckcode","type":1}. It is
			// posted as a UTF-8 string entity to the read endpoint.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", phonenum);
			map.put("op", "getCheckcode");
			map.put("type", 1);
			try {
				finalHttp.post("http://www.app.example/Home/OpenRead", new StringEntity(new Gson()
						.toJson(map), "UTF-8"), null,
						new AjaxCallBack<Object>() {

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								String result = t.toString();
								// Only the result flag of the parsed reply decides between the
								// success and failure toasts.
								PublicResponData responData = new Gson()
										.fromJson(result,
												PublicResponData.class);
								if (responData.result) {
									Common.showToast(RegisterActivity.this,
											R.string.send_checkcode_success,
											Gravity.CENTER);
								} else {
									Common.showToast(RegisterActivity.this,
											R.string.send_checkcode_fail,
											Gravity.CENTER);
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// A transport failure shows the same toast as a refusal from the
								// server.
								super.onFailure(t, errorNo, strMsg);
								Common.showToast(RegisterActivity.this,
										R.string.send_checkcode_fail,
										Gravity.CENTER);
							}

						});
			} catch (UnsupportedEncodingException e) {
				// The StringEntity constructor can throw this for the charset name. Here it is
				// only printed and no toast is shown.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 注册账号
	 * 
	 * @param mobile
	 * @param check_code
	 * @param password
	 * @param user_name
	 * @param user_sex
	 * @param user_fight_city
	 * @param bitmap_base
	 */
	private void register(final String mobile, String check_code,
			String password, final String user_name, final String user_sex,
			final String user_fight_city, String bitmap_base) {
		// The checks are repeated because the field values arrive from upload's callback and may
		// differ from what was validated at the click. Each rejection stops the progress dialog
		// that upload started.
		if (TextUtils.isEmpty(user_name)) {
			Common.showToast(RegisterActivity.this, R.string.username_null,
					Gravity.CENTER);
			stopProgressDialog();
		} else if (user_name.contains(getString(R.string.biyehou_name))
				|| user_name.contains(getString(R.string.biye_name))) {
			Common.showToast(RegisterActivity.this, R.string.no_biyehou_name,
					Gravity.CENTER);
			stopProgressDialog();
		} else if (TextUtils.isEmpty(user_sex)) {
			Common.showToast(RegisterActivity.this, R.string.usersex_null,
					Gravity.CENTER);
			stopProgressDialog();
		} else if (TextUtils.isEmpty(user_fight_city)) {
			Common.showToast(RegisterActivity.this,
					R.string.user_fightcity_null, Gravity.CENTER);
			stopProgressDialog();
		} else if (TextUtils.isEmpty(mobile)) {
			Common.showToast(RegisterActivity.this, R.string.phonenum_null,
					Gravity.CENTER);
			stopProgressDialog();
		} else if (!Common.isPhoneNum(mobile)) {
			Common.showToast(RegisterActivity.this,
					R.string.phonenum_not_irregular, Gravity.CENTER);
			stopProgressDialog();
		} else if (TextUtils.isEmpty(check_code)) {
			Common.showToast(RegisterActivity.this, R.string.checkcode_null,
					Gravity.CENTER);
			stopProgressDialog();
		} else if (TextUtils.isEmpty(password)) {
			Common.showToast(RegisterActivity.this, R.string.password_null,
					Gravity.CENTER);
			stopProgressDialog();
		} else {
			// This restarts the "registering" dialog for the register request itself.
			startProgressDialog(RegisterActivity.this,
					getString(R.string.registering));
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("op", "userRegistered");
			map.put("user_account", mobile);
			map.put("check_code", check_code);
			map.put("password", password);
			map.put("user_name", user_name);
			// The head icon value is bitmap_base1 from the upload reply, not the local file.
			map.put("user_head_icon", bitmap_base);
			// The localized sex text is mapped to "male" when it equals R.string.man. Any other
			// text, including the woman string, becomes "female".
			map.put("user_sex", user_sex.equals(getString(R.string.man)) ? "male" : "female");
			map.put("user_fight_city", user_fight_city);
			try {
				finalHttp.post("http://www.app.example/Home/OpenWrite", new StringEntity(new Gson()
						.toJson(map), "UTF-8"), null,
						new AjaxCallBack<Object>() {

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								String result = t.toString();
								Log.e("water", "注册 result = " + result);
								RegisterResponData responData = new Gson()
										.fromJson(result,
												RegisterResponData.class);
								// The dialog is stopped before branching, so the following login
								// runs without a visible progress dialog.
								stopProgressDialog();
								// On success, the welcome post and the login are both started
								// without waiting on each other. The post's outcome never affects
								// the flow.
								if (responData.result) {// 注册成功
									Common.showToast(RegisterActivity.this,
											R.string.register_success,
											Gravity.CENTER);
									// 发布社区欢迎帖
									commitAddPost(responData.user_id,
											responData.community_id, user_name,
											user_fight_city);
									login(mobile, password);
								} else {
									// A refusal shows the server's errMsg and keeps the user on
									// the finish panel so they can retry.
									Common.showToast(RegisterActivity.this,
											responData.errMsg, Gravity.CENTER);
								}

							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								// A network failure shows the generic register_fail toast.
								stopProgressDialog();
								Common.showToast(RegisterActivity.this,
										R.string.register_fail, Gravity.CENTER);
							}
						});
			} catch (UnsupportedEncodingException e) {
				stopProgressDialog();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a greeting from the name and city; for example, name "A" and city "B" give
	 * "大家好，我是A,我在B奋斗。…". It posts the greeting to the community id from the register reply, with
	 * community_type 0. Both callbacks only call super, and an encoding exception is swallowed.
	 */
	private void commitAddPost(String user_id, int community_id,
			final String username, final String city) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "addcommunitypost");
		map.put("user_id", user_id);
		map.put("community_id", community_id);
		map.put("community_type", 0);
		map.put("post_content", "大家好，我是" + username + ",我在" + city
				+ "奋斗。很高兴在毕业后APP里认识大家。");
		try {
			finalHttp.post("http://www.app.example/Home/OpenWrite", new StringEntity(new Gson()
					.toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * 登录
	 * 
	 * @param useraccount
	 * @param password
	 */
	private void login(final String useraccount, final String password) {
		// Logs in to the app server with the phone number as user_account and the password just
		// registered.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_account", useraccount);
		map.put("op", "userLogin");
		map.put("password", password);
		try {
			finalHttp.post("http://www.app.example/Home/OpenRead", new StringEntity(new Gson()
					.toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					Log.e("water", "result = " + result);
					LoginResponData responData = new Gson().fromJson(result,
							LoginResponData.class);
					// A successful login hands the server's user_id, user_name and user_head_icon
					// to loginHuanxin for the chat login and the saved profile.
					if (responData.result) {// 登录成功
						loginHuanxin(useraccount, password, responData.user_id,
								responData.user_name, responData.user_head_icon);
					} else {
						// The account already exists at this point. On a refused login, the user
						// is sent to LoginActivity and this screen is finished.
						Common.showToast(RegisterActivity.this,
								getString(R.string.login_fail) + " "
										+ responData.errMsg, Gravity.CENTER);

						Intent intent = new Intent();
						intent.setClass(RegisterActivity.this,
								LoginActivity.class);
						startActivity(intent);
						RegisterActivity.this.finish();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A transport failure also redirects to LoginActivity, so the user can log in
					// by hand.
					Common.showToast(RegisterActivity.this,
							getString(R.string.connect_failuer_toast),
							Gravity.CENTER);

					Intent intent = new Intent();
					intent.setClass(RegisterActivity.this, LoginActivity.class);
					startActivity(intent);
					RegisterActivity.this.finish();
				}

			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 登录环信服务器
	private void loginHuanxin(final String useraccount, final String password,
			final String user_id, final String user_name,
			final String user_head_icon) {
		// 调用sdk登陆方法登陆聊天服务器
		if (!Common.isNetWorkConnected(RegisterActivity.this)) {// 如果系统提示网络有问题，那么中断操作
			stopProgressDialog();
			Common.showToast(RegisterActivity.this,
					R.string.network_isnot_available, Gravity.CENTER);
			return;
		}

		// The chat server is logged in with the same account and password as the app server.
		EMChatManager.getInstance().login(useraccount, password, new EMCallBack() {

					@Override
					public void onSuccess() {
						stopProgressDialog();
						// The account and password are stored in the application object before
						// chat data is loaded.
						MainApplication.getInstance().setUserName(useraccount);
						MainApplication.getInstance().setPassword(password);
						try {
							// 加载所有本地群和会话
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							// 处理好友和群组
							initializeContacts();
						} catch (Exception e) {
							e.printStackTrace();
							// 取好友或者群聊失败，不让进入主页面
							runOnUiThread(new Runnable() {
								public void run() {
									DemoHXSDKHelper.getInstance().logout(true,
											null);
									Common.showToast(
											RegisterActivity.this,
											getString(R.string.login_fail)
													+ e.toString(),
											Gravity.CENTER);
								}
							});
							return;
						}
						// 更新当前用户的nickname
						boolean updatenick = EMChatManager
								.getInstance()
								.updateCurrentUserNick(user_name);
						if (!updatenick) {
							Log.e("LoginActivity", "update current user nick fail");
						}
						// 保存用户的id和昵称
						Editor editor = sp.edit();
						editor.putString("user_id", user_id);
						editor.putString("user_name", user_name);
						editor.putString("user_account", useraccount);
						editor.putString("password", password);
						editor.putString("user_head_icon", user_head_icon);
						editor.commit();

						// Opens the main tab screen. It also finishes WelcomeActivity when its
						// static instance is set, so neither screen remains behind it.
						Intent intent = new Intent();
						intent.setClass(RegisterActivity.this,
								MainTabActivity.class);
						startActivity(intent);
						if (WelcomeActivity.instance != null) {
							WelcomeActivity.instance.finish();
						}
						RegisterActivity.this.finish();
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, final String message) {
						// The error is logged with its code and message. The dialog is stopped and
						// a login_fail toast is shown on the UI thread.
						Log.e("water", "onError  code = " + code
								+ " message = " + message);
						runOnUiThread(new Runnable() {
							public void run() {
								stopProgressDialog();
								Common.showToast(RegisterActivity.this,
										getString(R.string.login_fail),
										Gravity.CENTER);
							}
						});
					}
				});
	}

	/**
	 * 初始化联系人
	 */
	private void initializeContacts() {
		// Three fixed entries are keyed by the Constant user names: new friends, group chat and
		// robot. They are installed as the in-memory contact list and saved through UserDao. Only
		// the group and robot entries get an empty header set.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername(Constant.NEW_FRIENDS_USERNAME);
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put(Constant.NEW_FRIENDS_USERNAME, newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername(Constant.GROUP_USERNAME);
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put(Constant.GROUP_USERNAME, groupUser);

		// 添加"Robot"
		User robotUser = new User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername(Constant.CHAT_ROBOT);
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put(Constant.CHAT_ROBOT, robotUser);

		// 存入内存
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(RegisterActivity.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	/**
	 * 上传图片方法
	 * 
	 * @param croppedpicpath
	 *            上传的截图位置
	 * @param picpathArrayList
	 *            上传的原图位置
	 * @param type
	 *            上传的图片类型
	 */
	private void upload(FinalHttp finalHttp, String croppedpicpath,
			ArrayList<String> picpathArrayList, String type,
			final String user_sex) {
		// upload opens the "registering" dialog. Each of its own failure paths stops it, while the
		// success path leaves it running for register.
		startProgressDialog(RegisterActivity.this,
				getString(R.string.registering));
		try {
			AjaxParams params = new AjaxParams();
			// The multipart parts are bitmap_type, bitmap_count, an optional bitmap_cropped and
			// bitmap_base1 through bitmap_baseN. For one path this is bitmap_count "1" and a
			// single bitmap_base1 file part.
			params.put("bitmap_type", type);
			params.put("bitmap_count", String.valueOf(picpathArrayList.size()));
			if (!TextUtils.isEmpty(croppedpicpath)) {
				params.put("bitmap_cropped", new File(croppedpicpath));
			}
			for (int i = 0; i < picpathArrayList.size(); i++) {
				// The part index starts at 1, so list element 0 becomes bitmap_base1, the key read
				// back from the reply.
				params.put("bitmap_base" + (i + 1), new File(picpathArrayList
						.get(i)));
			}
			// The multipart form goes to a separate convert-image path under the write endpoint.
			finalHttp.post("http://www.app.example/Home/OpenWrite/baseConvImage", params,
					new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("water", "上传失败");
							Common.showToast(RegisterActivity.this,
									R.string.register_fail, Gravity.CENTER);
							stopProgressDialog();
						}

						@Override
						public void onStart() {
							super.onStart();
							Log.e("water", "开始上传");
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							// An empty body is treated as a failed registration.
							if (!TextUtils.isEmpty(t)) {
								Log.e("water", "result = " + t);
								UploadDataResponData uploadDataResponData = new Gson()
										.fromJson(t,
												UploadDataResponData.class);
								if (uploadDataResponData.result) {
									// The reply's bitmap_base field is itself a JSON string,
									// parsed a second time into UploadDataData. A null result or
									// an empty bitmap_base1 counts as failure.
									UploadDataData uploadDataData = new Gson()
											.fromJson(
													uploadDataResponData.bitmap_base,
													UploadDataData.class);
									if (uploadDataData != null
											&& !TextUtils
													.isEmpty(uploadDataData.bitmap_base1)) {
										// register receives the text fields as they are at
										// callback time, together with the sex captured at the
										// click and the uploaded image value.
										register(
												register_phone_edittext
														.getText().toString(),
												register_identifying_code_edittext
														.getText().toString(),
												register_password_edittext
														.getText().toString(),
												usernameEditText.getText()
														.toString(),
												user_sex,
												user_fight_city_edittext
														.getText().toString(),
												uploadDataData.bitmap_base1);
									} else {
										stopProgressDialog();
										Common.showToast(
												RegisterActivity.this,
												R.string.register_fail,
												Gravity.CENTER);
									}
								} else {
									stopProgressDialog();
									Common.showToast(RegisterActivity.this,
											R.string.register_fail,
											Gravity.CENTER);
								}
							} else {
								Common.showToast(RegisterActivity.this,
										R.string.register_fail, Gravity.CENTER);
								stopProgressDialog();
							}
						}

					});
		} catch (Exception e) {
			// Any exception while building the parts or posting, such as a file that cannot be
			// opened, stops the dialog. It is only printed, with no toast.
			stopProgressDialog();
			e.printStackTrace();
		}
	}
}
