/*
 * Opens the profile screen of another user, and of the seeded user, from an intent holding a user
 * id and optionally an account, and checks what it shows and which buttons it offers. Friendship
 * state lives in the chat library's singletons. loggedInWithLiNaAsFriend resets the contact list
 * and the blacklist and returns the contact map, so a test can see a friend request or a deletion
 * reach that map. The tests then tap buttons and read the started intents, the toasts and those
 * shared lists.
 */
package com.welvetor.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.domain.User;
import com.welvetor.R;
import com.welvetor.activity.MyFavoriteActivity;
import com.welvetor.activity.OtherInfoActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile, as a post's or a member's head opens it, and my own. */
public class OtherInfoTest extends CenterTestBase {

	/**
	 * Starts the profile for userId with account as given, which may be null, and waits until the
	 * loaded name matches, so callers get a filled screen.
	 */
	private static OtherInfoActivity open(String userId, String account, String name) throws Exception {
		OtherInfoActivity other = start(OtherInfoActivity.class, new Intent().putExtra("user_id", userId).putExtra("user_account", account));
		assertTrue(waitUntil(() -> name.equals(text(other, R.id.user_name))));
		return other;
	}

	/** Logs the seeded user in with Li Na (13800000002) as the only contact and nobody blocked; returns the contacts. */
	private static Map<String, User> loggedInWithLiNaAsFriend() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		Map<String, User> contacts = new HashMap<String, User>();
		User friend = new User();
		friend.setUsername("13800000002");
		contacts.put("13800000002", friend);
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(contacts);
		EMContactManager.getInstance().getBlackListUsernames().clear();
		// This is the same map the helper now holds, so adds and deletes made by the screen show
		// up in it.
		return contacts;
	}

	@Test
	public void anotherUsersProfileStillShowsAfterThePhoneTurns() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		// Built through a controller rather than start() so the same screen can be turned and
		// re-created.
		ActivityController<OtherInfoActivity> other = Robolectric.buildActivity(OtherInfoActivity.class,
				new Intent().putExtra("user_id", "10002").putExtra("user_account", "13800000002")).setup();
		assertTrue(waitUntil(() -> "Li Na".equals(text(other.get(), R.id.user_name))));
		// turn() may replace the activity, so each check goes through other.get().
		turn(other);
		assertTrue(waitUntil(() -> "Beijing".equals(text(other.get(), R.id.user_come_city))));
		assertEquals("Li Na", text(other.get(), R.id.user_name));
		// re-created, as after a process restore: the pages come back with the user
		other.recreate();
		assertTrue(waitUntil(() -> "Beijing".equals(text(other.get(), R.id.user_come_city))));
		assertTrue(shows(list(other.get(), R.id.my_history_listview), "Beijing of course"));
	}

	@Test
	public void friendButtonsNeedNoProfileAndAUserIdAloneFindsTheAccount() throws Exception {
		Map<String, User> contacts = loggedInWithLiNaAsFriend();

		// the profile request fails (an unreachable proxy): messaging a friend still works
		whileUnreachable(() -> {
			// Inside the unreachable block the profile load fails with a toast, yet the message
			// button still opens a chat for the account given in the intent.
			OtherInfoActivity other = start(OtherInfoActivity.class, new Intent().putExtra("user_id", "10002").putExtra("user_account", "13800000002"));
			assertTrue(waitUntil(() -> ShadowToast.showedToast(getString(R.string.get_userinfo_fail))));
			other.findViewById(R.id.my_send_message).performClick();
			// The lambda's result is whether the chat intent names that account.
			return "13800000002".equals(next(other).getStringExtra("userId"));
		});

		// opened with a user id alone: a friend gets the friend's buttons, a stranger's request reaches their account
		OtherInfoActivity friendInfo = open("10002", null, "Li Na");
		assertTrue(shown(friendInfo, R.id.my_send_message));
		OtherInfoActivity stranger = open("10003", null, "Wang Fang");
		// Wang Fang is no contact, so the add-friend button is there; after the request her
		// account, 13800000003, must appear among the contacts.
		stranger.findViewById(R.id.my_add_friend).performClick();
		assertTrue(toast(R.string.send_successful));
		assertTrue(contacts.containsKey("13800000003"));
	}

	@Test
	public void aFriendSeesTheFriendsButtonsAndEachWorks() throws Exception {
		Map<String, User> contacts = loggedInWithLiNaAsFriend();
		// This live list is kept so the test can see defriending add Li Na to it and re-adding
		// take her off it.
		List<String> blackList = EMContactManager.getInstance().getBlackListUsernames();

		OtherInfoActivity other = open("10002", "13800000002", "Li Na");
		assertEquals("Beijing", text(other, R.id.user_come_city));
		assertTrue(shows(list(other, R.id.my_history_listview), "Beijing of course"));
		assertEquals(View.VISIBLE, other.findViewById(R.id.my_send_message).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.my_add_friend).getVisibility());
		other.findViewById(R.id.my_send_message).performClick();
		Intent chat = next(other);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13800000002", chat.getStringExtra("userId"));
		other.findViewById(R.id.user_header_icon).performClick();
		assertEquals("/Public/pic/head/10002.png", next(other).getStringExtra("head_icon_url"));

		// The more button reveals the defriend menu. The taps that follow walk through defriend,
		// undo by adding, delete and add again, and each step changes which of the two buttons
		// shows.
		other.findViewById(R.id.detail_more).performClick();
		assertEquals(View.VISIBLE, other.findViewById(R.id.defriend_layout).getVisibility());
		other.findViewById(R.id.defriend_txt).performClick();
		assertTrue(shown(other, R.id.my_add_friend));
		assertTrue(blackList.contains("13800000002"));
		other.findViewById(R.id.my_add_friend).performClick();
		assertTrue(shown(other, R.id.my_send_message));
		assertFalse(blackList.contains("13800000002"));
		other.findViewById(R.id.deletefriend_txt).performClick();
		assertTrue(shown(other, R.id.my_add_friend));
		assertFalse(contacts.containsKey("13800000002"));
		other.findViewById(R.id.my_add_friend).performClick();
		assertTrue(toast(R.string.send_successful));
		assertTrue(contacts.containsKey("13800000002"));

		// A report with the spam reason chosen and confirmed must show the success toast.
		other.findViewById(R.id.report_txt).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		((RadioButton) report.findViewById(kankan.wheel.R.id.select_report_spam)).setChecked(true);
		report.findViewById(kankan.wheel.R.id.btn_sure).performClick();
		assertTrue(toast(R.string.report_post_success));
	}

	@Test
	public void myOwnProfileOffersMyFavouritesInsteadOfFriendButtons() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		// The seeded user opens their own id, 10001, with their own account.
		OtherInfoActivity me = open("10001", ACCOUNT, "Zhang Wei");
		assertEquals(View.VISIBLE, me.findViewById(R.id.my_favorite).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.my_send_message).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.my_add_friend).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.detail_more).getVisibility());
		me.findViewById(R.id.my_favorite).performClick();
		assertEquals(MyFavoriteActivity.class.getName(), next(me).getComponent().getClassName());
	}
}
