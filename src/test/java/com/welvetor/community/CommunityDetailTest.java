/*
 * Runs the community detail screens against the backend under Robolectric. Each test logs in as a
 * seeded account, starts an activity with an Intent, clicks views and then checks widgets, toasts,
 * started Intents or a fresh backend query. Robolectric does not launch a screen that another asks
 * for, so the test takes the Intent that was asked for and starts the target itself, and feeds
 * results back with receiveResult. Clicks are answered asynchronously, so checks go through
 * waitUntil or an idle of the main looper before asserting. Canned answers set by a test are
 * removed in a finally block.
 */
package com.welvetor.community;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.welvetor.BackendTestBase;
import com.welvetor.R;
import com.welvetor.activity.AddPostActivity;
import com.welvetor.activity.CommunityAdminActivity;
import com.welvetor.activity.CommunityDetailActivity;
import com.welvetor.activity.CommunityEditDesActivity;
import com.welvetor.activity.CommunityInfoActivity;
import com.welvetor.activity.CommunityReportActivity;
import com.welvetor.activity.MainTabActivity;
import com.welvetor.activity.OtherInfoActivity;
import com.welvetor.activity.PostDetailActivity;
import com.welvetor.databean.CommunityData;
import com.welvetor.databean.PostData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** A normal community: its posts, praise, join and quit, adding a post, its info and the owner's admin pages. */
public class CommunityDetailTest extends BackendTestBase {

	/**
	 * Starts the detail screen for the id passed as the communityid extra. It returns only once
	 * the post list has an adapter, because the posts arrive after the activity starts; the assert
	 * fails the test if waitUntil gives up first.
	 */
	private static CommunityDetailActivity detail(int communityId) throws Exception {
		CommunityDetailActivity detail = start(CommunityDetailActivity.class, new Intent().putExtra("communityid", communityId));
		assertTrue(waitUntil(() -> list(detail, R.id.community_post_listview).getAdapter() != null));
		return detail;
	}

	/**
	 * Finds the row whose text holds the post title and reads its praise count. The same view is
	 * clicked to praise, and its count is compared as a string such as "0" or "1".
	 */
	private static String praises(ListView list, String post) {
		return ((TextView) item(list, post).findViewById(R.id.content_praise_count)).getText().toString();
	}

	@Test
	public void theDetailShowsItsPostsAndAPostCanBePraised() throws Exception {
		logIn("13800000004", "pass04");
		ListView list = list(detail(1), R.id.community_post_listview);
		// row gives positions, so this checks only that the flats post is listed above the hiking
		// post, not where either one sits.
		assertTrue(row(list, "Cheap flats near the metro?") < row(list, "Anyone up for hiking this weekend?"));
		assertEquals("0", praises(list, "Welcome to Shenzhen Grads"));
		// Clicking the count view itself is the praise action. The new count shows only after the
		// request returns, hence the wait for "1" below.
		item(list, "Welcome to Shenzhen Grads").findViewById(R.id.content_praise_count).performClick();
		assertTrue(waitUntil(() -> "1".equals(praises(list, "Welcome to Shenzhen Grads"))));
		// Confirms the praise on the backend as well as on screen, with a fresh
		// getnormalpostdetail query as user 10004 for post 2.
		assertTrue(askBackend("{'op':'getnormalpostdetail','user_id':'10004','post_id':2}").get("post_praise_able").getAsBoolean());
	}

	@Test
	public void aPraiseAnsweredWithAnEmptyBodyOrARefusalCountsNothing() throws Exception {
		logIn("13800000003", "pass03");
		ListView list = list(detail(1), R.id.community_post_listview);
		assertEquals("0", praises(list, "Cheap flats near the metro?"));
		// The praisepost op is overridden with an empty body and then with a result of false.
		// After each click the main looper idles for one second so that the reply is handled
		// before the next step.
		server.replies.put("praisepost", "");
		try {
			item(list, "Cheap flats near the metro?").findViewById(R.id.content_praise_count).performClick();
			ShadowLooper.idleMainLooper(1, SECONDS);
			server.replies.put("praisepost", "{\"result\":false}");
			item(list, "Cheap flats near the metro?").findViewById(R.id.content_praise_count).performClick();
			ShadowLooper.idleMainLooper(1, SECONDS);
		} finally {
			// Removed in finally so the override does not outlive this test, even when a click
			// throws.
			server.replies.remove("praisepost");
		}
		// Neither answer may raise the count, so it must still read 0.
		assertEquals("0", praises(list, "Cheap flats near the metro?"));
	}

	@Test
	public void joiningTellsTheOwnerAndQuittingOffersToJoinAgain() throws Exception {
		logIn("13800000004", "pass04");
		// Community 2 is fetched as this user and passed in as communitydata, together with the
		// id, so the screen starts from the backend's current state.
		CommunityData beijing = new Gson().fromJson(askBackend("{'op':'getcommunitydatawithid','user_id':'10004','community_id':2}"), CommunityData.class);
		CommunityDetailActivity detail = start(CommunityDetailActivity.class, new Intent().putExtra("communityid", 2).putExtra("communitydata", beijing));
		View enter = detail.findViewById(R.id.community_enter), exit = detail.findViewById(R.id.community_exist);
		// The user is not a member yet, so the quit button is hidden.
		assertEquals(View.GONE, exit.getVisibility());
		enter.performClick();
		assertTrue(toast(R.string.enter_communitypost_success));
		assertEquals(View.GONE, enter.getVisibility());
		// Collects chat messages while the owner's account logs in. The listener is registered
		// just before the second logIn and removed right after it, so only messages delivered
		// during that login are kept.
		List<EMMessage> got = new ArrayList<EMMessage>();
		EMEventListener listener = got::add;
		EMChatManager.getInstance().registerEventListener(listener);
		logIn("13800000002", "abc123");
		EMChatManager.getInstance().unregisterEventListener(listener);
		// The first message must carry the community notice action, community_id 2 and the joining
		// user's name as community_user_name.
		assertEquals(MainTabActivity.ACTION_NOTIFY_COMMUNITY, got.get(0).getBody().getAction());
		assertEquals(2, got.get(0).getIntAttribute("community_id"));
		assertEquals("Chen Jie", got.get(0).getStringAttribute("community_user_name"));
		exit.performClick();
		assertTrue(toast(R.string.quiet_communitypost_success));
		// After quitting, join is offered again and quit is hidden.
		assertEquals(View.VISIBLE, enter.getVisibility());
		assertEquals(View.GONE, exit.getVisibility());
	}

	@Test
	public void aRefusedJoinLeavesTheJoinButtonUsable() throws Exception {
		logIn("13800000003", "pass03");
		CommunityData beijing = new Gson().fromJson(askBackend("{'op':'getcommunitydatawithid','user_id':'10003','community_id':2}"), CommunityData.class);
		beijing.community_enter_enable = false; // the data the screen was given predates the join
		// Only communitydata is passed here, with no communityid extra.
		View enter = start(CommunityDetailActivity.class, new Intent().putExtra("communitydata", beijing)).findViewById(R.id.community_enter);
		enter.performClick();
		// The test passes once the join button is enabled again after the refused answer; a button
		// left disabled makes waitUntil fail.
		assertTrue(waitUntil(enter::isEnabled));
	}

	@Test
	public void aPostAddedFromTheDetailShowsWhenItReturns() throws Exception {
		logIn("13800000003", "pass03");
		CommunityDetailActivity detail = detail(1);
		detail.findViewById(R.id.add_community_post_img).performClick();
		// Tapping the add image must open the add-post screen for a result with request code 103.
		ShadowActivity.IntentForResult forResult = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(103, forResult.requestCode);
		AddPostActivity add = start(AddPostActivity.class, forResult.intent);
		add.findViewById(R.id.send).performClick();
		// Sending with empty content must only raise the post_content_null toast.
		assertTrue(toast(R.string.post_content_null));
		// nanoTime makes the text unique, so the list check below can't match a post left by an
		// earlier run.
		String text = "Lunch at noon " + System.nanoTime();
		((EditText) add.findViewById(R.id.post_content_edittext)).setText(text);
		add.findViewById(R.id.send).performClick();
		// A successful send finishes the add screen with RESULT_OK.
		assertTrue(waitUntil(add::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The result has to be delivered by hand with receiveResult, using the Intent that started
		// the add screen and no data. Only then must the list show the new text.
		shadowOf(detail).receiveResult(forResult.intent, Activity.RESULT_OK, null);
		assertTrue(shows(list(detail, R.id.community_post_listview), text));
	}

	@Test
	public void aPostHoldingVoteOptionsOpensItsDetail() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		// Community 170 holds the post with vote options.
		CommunityDetailActivity detail = detail(170);
		tapRow(list(detail, R.id.community_post_listview), "Which city is best to start a career?");
		ShadowActivity.IntentForResult forResult = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(PostDetailActivity.class.getName(), forResult.intent.getComponent().getClassName());
		// Opening a post asks for a result with request code 101.
		assertEquals(101, forResult.requestCode);
		// The Intent is written to a Parcel and read back, so postdata goes through the same
		// serialization as a real activity start. A PostData that can't be serialized fails here.
		Parcel parcel = Parcel.obtain();
		forResult.intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		PostData post = (PostData) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("postdata");
		// Post 4 and its three vote options must survive the round trip.
		assertEquals(4, post.post_id);
		assertEquals(3, post.vote_post_item_data.size());
	}

	@Test
	public void theInfoShowsTheOwnerAndTheMembersAndOnlyTheOwnerSeesAdmin() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		CommunityDetailActivity detail = detail(1);
		detail.findViewById(R.id.detail_more_img).performClick();
		// next gives the Intent the detail screen asked for; the info screen is started with it
		// directly.
		Intent intent = next(detail);
		CommunityInfoActivity info = start(CommunityInfoActivity.class, intent);
		assertEquals("Zhang Wei", text(info, R.id.community_administrator_name));
		// The description shown must equal community_des of the CommunityData carried in that
		// Intent.
		assertEquals(((CommunityData) intent.getSerializableExtra("communitydata")).community_des, text(info, R.id.community_des));
		ListView members = list(info, R.id.community_user_listview);
		assertTrue(shows(members, "Wang Fang"));
		// Tapping a member opens OtherInfoActivity with user_id and user_account as String extras.
		tapRow(members, "Li Na");
		Intent other = next(info);
		assertEquals(OtherInfoActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("10002", other.getStringExtra("user_id"));
		assertEquals("13800000002", other.getStringExtra("user_account"));
		info.findViewById(R.id.community_admin_txt).performClick();
		assertEquals(CommunityAdminActivity.class.getName(), next(info).getComponent().getClassName());
		// The same Intent is started again after logging in as a non-owner. The admin entry must
		// then be hidden, so its visibility follows who is logged in, not the Intent.
		logIn("13800000003", "pass03");
		info = start(CommunityInfoActivity.class, intent);
		assertEquals(View.GONE, info.findViewById(R.id.community_admin_txt).getVisibility());
	}

	@Test
	public void theOwnerSeesReportedPostsAndEditsTheDescription() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		CommunityData shenzhen = new Gson().fromJson(askBackend("{'op':'getcommunitydatawithid','user_id':'10001','community_id':1}"), CommunityData.class);
		CommunityAdminActivity admin = start(CommunityAdminActivity.class, new Intent().putExtra("communitydata", shenzhen));
		// The member count from the backend must match the text of all_add_txt.
		assertEquals(shenzhen.community_people_count, text(admin, R.id.all_add_txt));
		admin.findViewById(R.id.report_layout).performClick();
		CommunityReportActivity reports = start(CommunityReportActivity.class, next(admin));
		ListView list = list(reports, R.id.community_report_listview);
		assertTrue(shows(list, "Cheap flats near the metro?"));
		// A pull-down refresh must keep the reported post in the list.
		pullDown(reports.findViewById(R.id.community_report_listview));
		assertTrue(shows(list, "Cheap flats near the metro?"));
		// The reported row must also show the reason label given in the check.
		assertTrue(text(item(list, "Cheap flats")).contains("垃圾信息"));
		tapRow(list, "Cheap flats");
		Intent post = next(reports);
		// A reported post opens with postid 6 and no_deleteable set to true.
		assertEquals(6, post.getIntExtra("postid", 0));
		assertTrue(post.getBooleanExtra("no_deleteable", false));

		admin.findViewById(R.id.edit_community_layout).performClick();
		CommunityEditDesActivity edit = start(CommunityEditDesActivity.class, next(admin));
		EditText des = (EditText) edit.findViewById(R.id.edit_community_content_edittext);
		// Committing an empty description gives the community_des_null toast.
		edit.findViewById(R.id.commit).performClick();
		assertTrue(toast(R.string.community_des_null));
		// Sixteen characters are refused as too long (community_des_tolong), while the
		// fourteen-character text below is accepted, so the limit lies between them.
		des.setText("0123456789abcdef");
		edit.findViewById(R.id.commit).performClick();
		assertTrue(toast(R.string.community_des_tolong));
		des.setText("Jobs and flats");
		edit.findViewById(R.id.commit).performClick();
		assertTrue(toast(R.string.edit_community_des_success));
		// The new description must be stored, as shown by reading it back with a fresh backend
		// query.
		assertEquals("Jobs and flats", askBackend("{'op':'getcommunitydatawithid','user_id':'10001','community_id':1}").get("community_des").getAsString());
	}
}
