/*
 * Drives the post screens under Robolectric as a logged-in user. It covers the home feed, the post
 * and vote detail screens, comments with replies and faces, comment paging, the detail menu, and
 * the favourites list. Each test starts a screen, waits for its asynchronous load with waitUntil,
 * acts on views, and checks the result against askBackend replies or the chat messages a comment
 * sends. Some tests delete, at their end, the comments they added on seeded posts 1 and 2. The
 * private helpers unwrap the list's HeaderViewListAdapter, read its post list by reflection, and
 * find rows by post id or by shown text.
 */
package com.welvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvetor.BackendTestBase;
import com.welvetor.R;
import com.welvetor.adapter.FaceVPAdapter;
import com.welvetor.databean.PostData;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The post jobs, as a logged-in user does them, against the backend stand-in. */
public class PostJobsTest extends BackendTestBase {

	@Test
	public void homeFeedShowsHotPostsPraisesOpensDetailsAndDropsAPostDeletedThere() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		// The new post goes to community 170, and its id is used from here on to find its row.
		int mine = askBackend("{op:'addcommunitypost',user_id:'10001',community_id:170,post_content:'Feed test'}").get("post_id").getAsInt();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) tab(main).getView().findViewById(R.id.pull_refresh_list);
		assertTrue(waitUntil(() -> row(list, mine) >= 0));
		// Refreshing from the top keeps the new post listed.
		pullDown(list);
		assertTrue(waitUntil(() -> row(list, mine) >= 0));
		// row(list, 1) finds post 1 by id, and getView builds that row afresh to read its texts.
		View first = adapter(list).getView(row(list, 1), null, list.getRefreshableView());
		assertEquals("Anyone up for hiking this weekend?", ((TextView) first.findViewById(R.id.content)).getText().toString());
		assertEquals("Shenzhen Grads", ((TextView) first.findViewById(R.id.content_source)).getText().toString());

		// praise from the list
		View item = adapter(list).getView(row(list, mine), null, list.getRefreshableView());
		TextView praise = (TextView) item.findViewById(R.id.content_praise_count);
		assertEquals("0", praise.getText().toString());
		praise.performClick();
		// Praising flips post_praise_able in the adapter's own list, read by reflection. The shown
		// count then goes from 0 to 1, and the server counts 1 too.
		assertTrue(waitUntil(() -> ((PostData) postAt(list, row(list, mine))).post_praise_able));
		assertEquals("1", ((TextView) adapter(list).getView(row(list, mine), null, list.getRefreshableView())
				.findViewById(R.id.content_praise_count)).getText().toString());
		assertEquals(1, askBackend("{op:'getnormalpostdetail',user_id:'10001',post_id:" + mine + "}").get("post_praise_count").getAsInt());

		// a post opens its detail; the vote community's posts open the vote detail by id
		list.getRefreshableView().performItemClick(null, row(list, 1) + 1, 0);
		Intent detail = next(main);
		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, ((PostData) detail.getSerializableExtra("postdata")).post_id);
		list.getRefreshableView().performItemClick(null, row(list, mine) + 1, 0);
		Intent vote = next(main);
		assertEquals(VotePostDetailActivity.class.getName(), vote.getComponent().getClassName());
		assertEquals(mine, vote.getIntExtra("postid", 0));

		// deleting the post there reloads the feed on return
		VotePostDetailActivity voteDetail = start(VotePostDetailActivity.class, vote);
		assertTrue(shown(voteDetail, R.id.delete_layout));
		voteDetail.findViewById(R.id.delete_txt).performClick();
		assertTrue(waitUntil(voteDetail::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(voteDetail).getResultCode());
		// Passing RESULT_OK back to the feed reloads it; post 1 stays and the deleted post is
		// gone.
		shadowOf(main).receiveResult(vote, Activity.RESULT_OK, null);
		assertTrue(waitUntil(() -> row(list, 1) >= 0 && row(list, mine) < 0));

		// one page only: pulling up says so
		pull(list, true);
		// Idling a second lets the delayed toast be shown before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(getString(R.string.no_more_content), toast());
	}

	@Test
	public void postDetailShowsCommentsSendsRepliesAndDeletesMyComment() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		PostDetailActivity detail = start(PostDetailActivity.class, new Intent().putExtra("postid", 1));
		PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.post_detail_comment_listview);
		assertTrue(waitUntil(() -> contents(list).contains("Where to?")));
		// Row 0 is the post itself; comments follow it.
		assertEquals("Anyone up for hiking this weekend?", contents(list).get(0));
		adapter(list).getView(0, null, list.getRefreshableView()).findViewById(R.id.content_item_img).performClick();
		Intent pictures = next(detail);
		// The image tap passes both of post 1's image paths, in order, and the picture screen
		// pages one image each.
		assertEquals(Arrays.asList("/Public/pic/post/1a.png", "/Public/pic/post/1b.png"), pictures.getSerializableExtra("imageurls"));
		PicShowActivity show = start(PicShowActivity.class, pictures);
		assertEquals(2, ((ViewPager) show.findViewById(R.id.vPager)).getAdapter().getCount());
		EditText edit = (EditText) detail.findViewById(R.id.send_comment_edit);

		edit.setText("Nice plan");
		detail.findViewById(R.id.send_btn).performClick();
		assertTrue(waitUntil(() -> contents(list).contains("Nice plan")));

		// Tapping a comment's text turns the next send into a reply. The hint names that comment's
		// author, and the shown text gets the replay prefix.
		row(list, "Where to?").findViewById(R.id.content).performClick();
		assertEquals(getString(R.string.replay) + "Wang Fang:", edit.getHint().toString());
		edit.setText("Shekou");
		detail.findViewById(R.id.send_btn).performClick();
		String reply = getString(R.string.replay) + "Wang Fang:Shekou";
		assertTrue(waitUntil(() -> contents(list).contains(reply)));
		// Each send also sends a notify-comment chat message: the plain comment to 13800000002,
		// and the reply to 13800000003 with post_id 1.
		assertEquals("Nice plan", commentTo("13800000002", "Nice plan").getStringAttribute("comment"));
		assertEquals(1, commentTo("13800000003", "Shekou").getIntAttribute("post_id"));

		row(list, "Nice plan").findViewById(R.id.content_layout).performClick();
		// Tapping my own comment's layout asks to delete it; confirming removes only that comment,
		// and the reply stays.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitUntil(() -> !contents(list).contains("Nice plan")));
		assertEquals(getString(R.string.delete_comment_success), toast());
		assertTrue(contents(list).contains(reply));
		// The loop checks that the server dropped the deleted comment, and it deletes the reply so
		// post 1 is left without the comments added here.
		for (JsonElement c : askBackend("{op:'getnormalpostcomment',user_id:'10001',post_id:1}").getAsJsonArray("data")) {
			assertFalse(c.getAsJsonObject().get("comment_content").getAsString().equals("Nice plan"));
			if (c.getAsJsonObject().get("comment_content").getAsString().equals(reply)) {
				askBackend("{op:'deletecomment',user_id:'10001',post_id:1,comment_id:" + c.getAsJsonObject().get("comment_id") + "}");
			}
		}
	}

	@Test
	public void aCommentTheServerRefusesKeepsItsText() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		int gone = askBackend("{op:'addcommunitypost',user_id:'10001',community_id:3,post_content:'Soon gone'}").get("post_id").getAsInt();
		PostDetailActivity detail = start(PostDetailActivity.class, new Intent().putExtra("postid", gone));
		PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.post_detail_comment_listview);
		assertTrue(waitUntil(() -> contents(list).contains("Soon gone")));
		// The post is deleted on the server while the screen still shows it, so the next comment
		// is refused.
		askBackend("{op:'deletepost',user_id:'10001',post_id:" + gone + "}");
		EditText edit = (EditText) detail.findViewById(R.id.send_comment_edit);
		edit.setText("Too late");
		detail.findViewById(R.id.send_btn).performClick();
		assertTrue(toast(R.string.send_comment_fail));
		// A refused send keeps the typed text in the edit box.
		assertEquals("Too late", edit.getText().toString());
	}

	@Test
	public void detailMenuFavouritesSharesReportsAndDeletesMyPostWithPagedComments() throws Exception {
		logIn("13800000004", "pass04");
		String content = "A post to favourite, share, report and delete";
		int mine = askBackend("{op:'addcommunitypost',user_id:'10004',community_id:3,post_content:'" + content + "'}").get("post_id").getAsInt();
		// The post gets eleven comments from user 10003. The first page shows the post plus ten
		// comments, 11 rows; the next page adds the last one, 12 rows; a third pull toasts
		// no_more_content.
		for (int i = 1; i <= 11; i++) {
			askBackend("{op:'sendcomment',user_id:'10003',post_id:" + mine + ",comment_content:'c" + i + "'}");
		}
		PostDetailActivity detail = start(PostDetailActivity.class, new Intent().putExtra("postid", mine));
		PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.post_detail_comment_listview);
		assertTrue(waitUntil(() -> contents(list).size() == 11));
		pull(list, true);
		assertTrue(waitUntil(() -> contents(list).size() == 12));
		pull(list, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(getString(R.string.no_more_content), toast());

		detail.findViewById(R.id.detail_more_img).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.more_layout).getVisibility());
		detail.findViewById(R.id.favorite_txt).performClick();
		assertTrue(toast(R.string.favorite_post_success));
		detail.findViewById(R.id.favorite_txt).performClick();
		assertTrue(toast(R.string.favorite_post_fail));

		detail.findViewById(R.id.share_txt).performClick();
		// The content has 45 characters, so the share dialog's title is its first 29 followed by
		// "...".
		assertEquals(content.substring(0, 29) + "...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		detail.findViewById(R.id.report_txt).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		((RadioButton) report.findViewById(R.id.select_report_spam)).setChecked(true);
		report.findViewById(R.id.btn_sure).performClick();
		assertTrue(toast(R.string.report_post_success));
		// The report is read back as user 10003. It names this post, and spam is stored as report
		// type 3.
		JsonObject reported = askBackend("{op:'getcommunityreportpost',user_id:'10003',community_id:3}").getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals(mine, reported.get("post_id").getAsInt());
		assertEquals(3, reported.get("post_report_type").getAsInt());

		detail.findViewById(R.id.delete_txt).performClick();
		assertTrue(waitUntil(detail::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// After the post is deleted, the server's detail call answers with result false.
		assertFalse(askBackend("{op:'getnormalpostdetail',user_id:'10004',post_id:" + mine + "}").get("result").getAsBoolean());
	}

	@Test
	public void emojiPanelWritesFacesIntoACommentThatShowsThemAsImages() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		PostDetailActivity detail = start(PostDetailActivity.class, new Intent().putExtra("postid", 2));
		PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.post_detail_comment_listview);
		// Post 2 starts with no comments, so the post row is the only one.
		assertTrue(waitUntil(() -> contents(list).size() == 1));
		detail.findViewById(R.id.face_img).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.chat_face_container).getVisibility());
		// instantiateItem builds the face pager's page 0 into a throwaway parent, which gives the
		// faces' GridView without scrolling the pager.
		GridView grid = (GridView) ((FaceVPAdapter) ((ViewPager) detail.findViewById(R.id.face_viewpager)).getAdapter()).instantiateItem(new FrameLayout(detail), 0);
		EditText edit = (EditText) detail.findViewById(R.id.send_comment_edit);
		// A face is written into the text as this code and shown by an ImageSpan laid over it.
		String face = "#[face/png/f_static_000.png]#";
		tap(grid, 0);
		edit.append("!");
		assertEquals(face + "!", edit.getText().toString());
		assertEquals(1, edit.getText().getSpans(0, face.length(), ImageSpan.class).length);
		// Cell 1 deletes backwards. With face code plus "!", the first tap removes the "!", and
		// the second removes the whole face code at once, leaving the box empty.
		tap(grid, 1);
		assertEquals(face, edit.getText().toString());
		tap(grid, 1);
		assertEquals("", edit.getText().toString());

		tap(grid, 0);
		detail.findViewById(R.id.send_btn).performClick();
		// The sent comment keeps the code as text. The server stores the raw code, and the list
		// row shows it as one ImageSpan.
		assertTrue(waitUntil(() -> contents(list).contains(face)));
		TextView shown = (TextView) row(list, face).findViewById(R.id.content);
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, face.length(), ImageSpan.class).length);
		JsonObject comment = askBackend("{op:'getnormalpostcomment',user_id:'10001',post_id:2}").getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals(face, comment.get("comment_content").getAsString());
		// The comment is deleted so post 2 is left with none.
		askBackend("{op:'deletecomment',user_id:'10001',post_id:2,comment_id:" + comment.get("comment_id") + "}");
	}

	@Test
	public void votePostDetailVotesOnceThenShowsTheResults() throws Exception {
		logIn("13800000004", "pass04");
		VotePostDetailActivity detail = start(VotePostDetailActivity.class, new Intent().putExtra("postid", 4));
		PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.post_detail_comment_listview);
		assertTrue(waitUntil(() -> contents(list).contains("Beijing of course")));
		View top = adapter(list).getView(0, null, list.getRefreshableView());
		assertEquals("Shenzhen", ((TextView) top.findViewById(R.id.vote_option1_txt)).getText().toString());
		// Before a vote, the results are hidden and option 4's row is gone.
		assertEquals(View.GONE, top.findViewById(R.id.vote_option1_result_layout).getVisibility());
		assertEquals(View.GONE, top.findViewById(R.id.vote_option4_all_layout).getVisibility());

		top.findViewById(R.id.vote_option1_txt).performClick();
		// A vote's result is seen only on a freshly built header row; once it shows, the option
		// buttons are hidden.
		assertTrue(waitUntil(() -> adapter(list).getView(0, null, list.getRefreshableView()).findViewById(R.id.vote_option1_result_layout).getVisibility() == View.VISIBLE));
		top = adapter(list).getView(0, null, list.getRefreshableView());
		assertEquals(View.GONE, top.findViewById(R.id.vote_option1_layout).getVisibility());
		JsonObject held = askBackend("{op:'getvotepostdetail',user_id:'10004',post_id:4}");
		assertTrue(held.get("vote_post_isvoted").getAsBoolean());
		int[] votes = new int[3];
		for (int i = 0; i < 3; i++) {
			votes[i] = held.getAsJsonArray("vote_post_item_data").get(i).getAsJsonObject().get("vote_post_item_votecount").getAsInt();
		}
		// The expected percent truncates, as a float, the first option's share times 100 to an
		// int. For example, 1 vote of 3 gives 33, checked as 33% and as the bar's progress.
		int percent = (int) ((float) votes[0] / (votes[0] + votes[1] + votes[2]) * 100);
		assertEquals(percent + "%", ((TextView) top.findViewById(R.id.vote_option1_progress_txt)).getText().toString());
		assertEquals(percent, ((ProgressBar) top.findViewById(R.id.vote_option1_result_bar)).getProgress());

		detail.onBackPressed();
		// Going back after a vote leaves RESULT_OK for the screen that opened the detail.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void myFavouritesListsMyFavouritePostsAndDropsOneDeletedInItsDetail() throws Exception {
		logIn("13800000003", "pass03");
		int mine = askBackend("{op:'addcommunitypost',user_id:'10003',community_id:3,post_content:'Favourite me'}").get("post_id").getAsInt();
		// Two posts are favourited as user 10003: the new post and seeded post 4.
		askBackend("{op:'favoritepost',user_id:'10003',post_id:" + mine + "}");
		askBackend("{op:'favoritepost',user_id:'10003',post_id:4}");
		MyFavoriteActivity favorites = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) favorites.findViewById(R.id.pull_refresh_list);
		assertTrue(waitUntil(() -> row(list, mine) >= 0 && row(list, 4) >= 0));
		View item = adapter(list).getView(row(list, mine), null, list.getRefreshableView());
		assertEquals("Favourite me", ((TextView) item.findViewById(R.id.content)).getText().toString());
		// Both favourites fit on one page, so pulling up toasts no_more_content.
		pull(list, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(getString(R.string.no_more_content), toast());

		list.getRefreshableView().performItemClick(null, row(list, mine) + 1, 0);
		Intent open = next(favorites);
		PostDetailActivity detail = start(PostDetailActivity.class, open);
		// The logged-in user wrote this post, so the delete control is shown.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.delete_layout).getVisibility());
		detail.findViewById(R.id.delete_txt).performClick();
		assertTrue(waitUntil(detail::isFinishing));
		// The detail's own result code is passed back, and the favourites list reloads without the
		// deleted post while post 4 stays.
		shadowOf(favorites).receiveResult(open, shadowOf(detail).getResultCode(), null);
		assertTrue(waitUntil(() -> row(list, 4) >= 0 && row(list, mine) < 0));
	}

	/**
	 * performItemClick needs the cell's view, so a fresh one is built from the adapter. The cell
	 * index is passed as both position and id.
	 */
	private static void tap(GridView grid, int cell) {
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
	}

	/**
	 * The refreshable ListView wraps its adapter in a HeaderViewListAdapter, and the unwrapped
	 * adapter is returned; the result is null until an adapter is set.
	 */
	private static ListAdapter adapter(PullToRefreshListView list) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		return adapter == null ? null : ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	private static Object postAt(PullToRefreshListView list, int index) throws Exception {
		// Reads the adapter's private dataLinkedList by reflection; index is an adapter index, not
		// a click position.
		Field f = adapter(list).getClass().getDeclaredField("dataLinkedList");
		f.setAccessible(true);
		return ((java.util.List<?>) f.get(adapter(list))).get(index);
	}

	/** Index in the list of the post with this id, or -1. */
	private static int row(PullToRefreshListView list, int postId) throws Exception {
		// Returning -1 before an adapter exists lets waitUntil poll this from the first moment.
		if (adapter(list) == null) {
			return -1;
		}
		for (int i = 0; i < adapter(list).getCount(); i++) {
			if (((PostData) postAt(list, i)).post_id == postId) {
				return i;
			}
		}
		return -1;
	}

	/** The header's and comments' texts, as the detail list shows them. */
	private static java.util.List<String> contents(PullToRefreshListView list) {
		java.util.List<String> texts = new java.util.ArrayList<String>();
		// The adapter is checked again on each pass. Each row is built fresh and its content text
		// read, so the post and its comments come out in list order.
		for (int i = 0; adapter(list) != null && i < adapter(list).getCount(); i++) {
			texts.add(((TextView) adapter(list).getView(i, null, list.getRefreshableView()).findViewById(R.id.content)).getText().toString());
		}
		return texts;
	}

	private static View row(PullToRefreshListView list, String content) {
		// The text must be present; for absent text indexOf gives -1, and that is what getView
		// would be asked for.
		return adapter(list).getView(contents(list).indexOf(content), null, list.getRefreshableView());
	}

	/** The comment message the chat stand-in holds for this account, read as that user. */
	private static EMMessage commentTo(String account, String comment) {
		// Collects what the chat client delivers while logged in as account. The listener is
		// registered only around that login, and the test account then logs back in so later steps
		// run as it. Returns the first notify-comment message whose comment attribute matches, or
		// null if there is none.
		java.util.List<EMMessage> got = new java.util.ArrayList<EMMessage>();
		EMEventListener listener = got::add;
		EMChatManager.getInstance().registerEventListener(listener);
		EMChatManager.getInstance().login(account, "", NO_CALLBACK);
		EMChatManager.getInstance().unregisterEventListener(listener);
		EMChatManager.getInstance().login(ACCOUNT, PASSWORD, NO_CALLBACK);
		for (EMMessage m : got) {
			if (MainTabActivity.ACTION_NOTIFY_COMMENT.equals(m.getBody().getAction()) && comment.equals(m.getStringAttribute("comment"))) {
				return m;
			}
		}
		return null;
	}
}
