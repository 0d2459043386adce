/*
 * Drives the events list and the notification screens of a logged-in account under Robolectric,
 * against the backend and chat client that BackendTestBase sets up. The first test adds ten
 * events, pages the hot grid twice, deletes one event from its detail screen and hands the result
 * back so the list reloads. The second test clears the chat manager's listeners, then sends three
 * command messages through send that become comment, praise and community notifications. It walks
 * from the badge into each list, checking that opening or deleting rows lowers the count. The
 * third test inserts notification rows directly and checks that only the current account's unread
 * rows are counted, with N shown past nine.
 */
package com.welvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.welvetor.BackendTestBase;
import com.welvetor.R;
import com.welvetor.database.NotifyCommentProvider;
import com.welvetor.database.NotifyCommunityProvider;
import com.welvetor.database.NotifyPraiseProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AllEventsAndNotifyTest extends BackendTestBase {

	@Test
	public void allEventsPageOpenReloadAfterDeleteAndCreate() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		// Enough new events fill the first page, so the seeded Tech meetup is expected only after
		// the next page is loaded.
		for (int i = 0; i < 10; i++) {
			addEvent("10001", "Page event " + i, 0);
		}
		Activity aa = Robolectric.buildActivity(ActivityActivity.class).setup().get();
		assertTrue(waitUntil(() -> names(aa).contains("Page event 9\n")));
		assertTrue(!names(aa).contains("Tech meetup\n"));
		// pull with true asks for the next page; the second such pull finds nothing more, and the
		// screen answers with the no_more_content toast.
		pull(aa.findViewById(R.id.activity_hot_grid), true);
		assertTrue(waitUntil(() -> names(aa).contains("Tech meetup\n") && names(aa).contains("Page event 9\n")));
		pull(aa.findViewById(R.id.activity_hot_grid), true);
		// Idling the main looper for a second lets delayed reply handling run before the latest
		// toast is read.
		shadowOf(aa.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(aa.getString(R.string.no_more_content), ShadowToast.getTextOfLatestToast());

		tapRow(list(aa, R.id.activity_hot_grid), "Page event 5");
		// The detail screen is started for a result with request code 102. Activities built
		// separately by Robolectric do not pass results to each other, so the result code is
		// handed back by hand below.
		ShadowActivity.IntentForResult detail = shadowOf(aa).getNextStartedActivityForResult();
		assertEquals(102, detail.requestCode);
		Activity ada = start(ActivityDetailActivity.class, detail.intent);
		assertTrue(shown(ada, R.id.delete_layout));
		ada.findViewById(R.id.delete_txt).performClick();
		assertTrue(waitUntil(ada::isFinishing));
		// The deleted detail's own result code is passed back, and the list must then reload
		// without Page event 5 while its neighbour Page event 4 stays.
		shadowOf(aa).receiveResult(detail.intent, shadowOf(ada).getResultCode(), null);
		assertTrue(waitUntil(() -> !names(aa).contains("Page event 5\n") && names(aa).contains("Page event 4\n")));

		aa.findViewById(R.id.add_activity_img).performClick();
		// Only the class targeted by the started intent is checked; the create screen itself is
		// not run.
		assertEquals(CreateActivityActivity.class.getName(), next(aa).getComponent().getClassName());
	}

	/**
	 * Builds a chat command message for to, with action as its command body, and sends it through
	 * the chat manager's instance. attributes is read as name/value pairs: even indexes are names,
	 * an Integer value is set as an int attribute and any other value is cast to String. An
	 * odd-length array therefore throws an index error, and a value of another type throws a cast
	 * error. to_user is set after the pairs.
	 */
	static void send(String action, String to, Object... attributes) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
		message.setReceipt(to);
		for (int i = 0; i < attributes.length; i += 2) {
			if (attributes[i + 1] instanceof Integer) {
				message.setAttribute((String) attributes[i], (Integer) attributes[i + 1]);
			} else {
				message.setAttribute((String) attributes[i], (String) attributes[i + 1]);
			}
		}
		message.setAttribute("to_user", to);
		message.addBody(new CmdMessageBody(action));
		EMChatManager.getInstance().sendMessage(message, NO_CALLBACK);
	}

	/**
	 * Reads a row's text without the row being on screen: the adapter builds a fresh view for that
	 * position with no view to reuse, and the text of its child viewId is returned.
	 */
	static String text(Activity a, int listId, int row, int viewId) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(viewId)).getText().toString();
	}

	@Test
	public void commandMessagesBecomeNotificationsThatOpenTheirPostOrCommunity() throws Exception {
		// earlier tests leave main tab screens alive, each listening: only this test's screen is to receive
		Field listeners = EMChatManager.class.getDeclaredField("listeners");
		// listeners is a private field of the chat manager's shared instance, so it is reached by
		// reflection. Its list outlives each test, which is why it is cleared here.
		listeners.setAccessible(true);
		((List<?>) listeners.get(EMChatManager.getInstance())).clear();
		logIn(ACCOUNT, PASSWORD);
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		// what other tests sent this account came in with the screen: start from none
		for (Uri uri : new Uri[] { NotifyCommentProvider.WELVETOR_NOTIFY_COMMENT_URI, NotifyPraiseProvider.WELVETOR_NOTIFY_PRAISE_URI,
				NotifyCommunityProvider.WELVETOR_NOTIFY_COMMUNITY_URI }) {
			main.get().getContentResolver().delete(uri, null, null);
		}
		// All three messages are addressed to the logged-in account itself. The main tab screen,
		// built after login, turns each one into one notification row.
		send(MainTabActivity.ACTION_NOTIFY_COMMENT, ACCOUNT, "post_id", 1, "user_name", "Li Na", "user_head_icon", "/h.png", "comment", "Nice post");
		send(MainTabActivity.ACTION_NOTIFY_PRAISE, ACCOUNT, "post_id", 2, "post_name", "My run", "post_cover", "/c.png",
				"user_name", "Wang Fang", "user_head_icon", "/h.png", "user_id", "10003", "user_account", "13800000003");
		send(MainTabActivity.ACTION_NOTIFY_COMMUNITY, ACCOUNT, "community_id", 101, "community_user_name", "Chen Jie",
				"community_user_head_icon", "/h.png", "community_name", "Runners");
		// A comment row for another account is inserted directly into the provider; the badge must
		// leave it out.
		ContentValues other = new ContentValues();
		other.put("Comment_name", "for someone else");
		other.put("current_user_account", "13800000002");
		main.get().getContentResolver().insert(NotifyCommentProvider.WELVETOR_NOTIFY_COMMENT_URI, other);

		Activity aa = Robolectric.buildActivity(ActivityActivity.class).setup().get();
		TextView badge = (TextView) aa.findViewById(R.id.notify_btn);
		// 3 is one comment, one praise and one community row for this account; the inserted row
		// for 13800000002 would have made it 4.
		assertEquals("3", badge.getText().toString());
		badge.performClick();
		Activity all = start(NotifyAllActivity.class, next(aa));

		all.findViewById(R.id.notify_comment_layout).performClick();
		// The comment screen is built from the intent that the overview screen started, so it gets
		// whatever extras that screen set.
		ActivityController<NotifyCommentActivity> comments = Robolectric.buildActivity(NotifyCommentActivity.class, next(all)).setup();
		assertEquals("Nice post", text(comments.get(), R.id.notify_comment_listview, 0, R.id.notification_text));
		AdapterView<?> list = (AdapterView<?>) comments.get().findViewById(R.id.notify_comment_listview);
		// Two comment rows are in the table, but only this account's row is listed.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult post = shadowOf(comments.get()).getNextStartedActivityForResult();
		// The row's tap opens its post for a result with request code 101, carrying post_id 1 from
		// the sent message as postid.
		assertEquals(101, post.requestCode);
		assertEquals(1, post.intent.getIntExtra("postid", 0));
		assertTrue(waitUntil(() -> list.getChildCount() > 0));
		// The list has to be laid out before a child can be long-pressed for its context menu. The
		// delete item is then fed straight to onContextItemSelected.
		list.getChildAt(0).performLongClick();
		comments.get().onContextItemSelected(new RoboMenuItem(R.id.delete));
		assertTrue(waitUntil(() -> comments.get().findViewById(R.id.no_layout).getVisibility() == View.VISIBLE));
		// With its only row deleted, the comment screen shows no_layout, and the badge drops from
		// 3 to 2.
		assertTrue(waitUntil(() -> "2".equals(badge.getText().toString())));

		all.findViewById(R.id.notify_praise_layout).performClick();
		ActivityController<NotifyPraiseActivity> praise = Robolectric.buildActivity(NotifyPraiseActivity.class, next(all)).setup();
		assertEquals("My run", text(praise.get(), R.id.notify_praise_listview, 0, R.id.praise_content));
		((AdapterView<?>) praise.get().findViewById(R.id.notify_praise_listview)).performItemClick(null, 0, 0);
		assertEquals(2, next(praise.get()).getIntExtra("postid", 0));
		// The badge drops to 1 only once the praise screen is destroyed, so leaving that screen is
		// what counts its row as read.
		praise.destroy();
		assertTrue(waitUntil(() -> "1".equals(badge.getText().toString())));

		all.findViewById(R.id.notify_community_layout).performClick();
		Activity community = start(NotifyCommunityActivity.class, next(all));
		((AdapterView<?>) community.findViewById(R.id.notify_community_listview)).performItemClick(null, 0, 0);
		// The community row opens community 101, the id given in the sent message.
		assertEquals(101, next(community).getIntExtra("communityid", 0));
		main.destroy();
	}

	@Test
	public void badgeCountsOnlyMyUnreadAndShowsNPastNine() throws Exception {
		// my account, without a chat login: no message comes in during this test
		RuntimeEnvironment.getApplication().getSharedPreferences("adminInfo", 0).edit().putString("user_account", ACCOUNT).commit();
		Activity aa = Robolectric.buildActivity(ActivityActivity.class).setup().get();
		TextView badge = (TextView) aa.findViewById(R.id.notify_btn);
		// With no row stored for this account, the badge starts at 0.
		assertEquals("0", badge.getText().toString());
		ContentValues row = new ContentValues();
		row.put("current_user_account", "13800000002");
		// One praise row and one comment row are inserted for another account; the badge must
		// never count them.
		aa.getContentResolver().insert(NotifyPraiseProvider.WELVETOR_NOTIFY_PRAISE_URI, row);
		aa.getContentResolver().insert(NotifyCommentProvider.WELVETOR_NOTIFY_COMMENT_URI, row);
		row.put("current_user_account", ACCOUNT);
		// Nine unread comment rows for this account make the largest count still shown as a
		// number.
		for (int i = 0; i < 9; i++) {
			aa.getContentResolver().insert(NotifyCommentProvider.WELVETOR_NOTIFY_COMMENT_URI, row);
		}
		assertTrue(waitUntil(() -> "9".equals(badge.getText().toString())));
		// A tenth row, this time a praise, turns the badge into N, so comment and praise rows add
		// up to one count.
		aa.getContentResolver().insert(NotifyPraiseProvider.WELVETOR_NOTIFY_PRAISE_URI, row);
		assertTrue(waitUntil(() -> "N".equals(badge.getText().toString())));

		// reading my comments marks only mine read
		Robolectric.buildActivity(NotifyCommentActivity.class).setup().destroy();
		// Only the praise row is still unread, so the badge falls from N to 1.
		assertTrue(waitUntil(() -> "1".equals(badge.getText().toString())));
		// has_unread = 0 is the value unread rows keep. Of the ten comment rows, only the other
		// account's row still has it after this account's nine were read.
		Cursor c = aa.getContentResolver().query(NotifyCommentProvider.WELVETOR_NOTIFY_COMMENT_URI, null, "has_unread = 0", null, null);
		assertEquals(1, c.getCount());
		c.close();
	}
}
