/*
 * Tests the stranger and vote kinds of community against the backend. Each test logs in, fetches
 * or builds the community data, starts the screen, and checks its list, the screens it asks to
 * open and how it handles failed requests. Any screen that is asked for is started by the test
 * from the Intent it receives.
 */
package com.welvetor.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvetor.BackendTestBase;
import com.welvetor.R;
import com.welvetor.activity.AddPostActivity;
import com.welvetor.activity.CommunityStrangerActivity;
import com.welvetor.activity.CommunityVoteActivity;
import com.welvetor.activity.StrangerPostDetailActivity;
import com.welvetor.activity.VotePostDetailActivity;
import com.welvetor.databean.CommunityData;
import com.welvetor.databean.PostData;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The stranger community and the vote community. */
public class CommunityKindsTest extends BackendTestBase {

	@Test
	public void aStrangerCommunityShowsItsPostsAndOpensThem() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		// Stranger communities are fetched with getcommunitywithid, not getcommunitydatawithid,
		// and handed to the screen as communitydata.
		CommunityData stranger = new Gson().fromJson(askBackend("{'op':'getcommunitywithid','user_id':'10001','community_id':4}"), CommunityData.class);
		CommunityStrangerActivity community = start(CommunityStrangerActivity.class, new Intent().putExtra("communitydata", stranger));
		ListView list = list(community, R.id.community_post_listview);
		assertTrue(shows(list, "What would you tell your younger self?"));
		assertEquals("Be Your Best Self", text(community, R.id.community_name));
		tapRow(list, "What would you tell your younger self?");
		StrangerPostDetailActivity post = start(StrangerPostDetailActivity.class, next(community));
		assertEquals("What would you tell your younger self?", text(post, R.id.content));
		community.findViewById(R.id.add_community_stranger_post_img).performClick();
		Intent add = next(community);
		assertEquals(AddPostActivity.class.getName(), add.getComponent().getClassName());
		// The add-post Intent carries community_id 4 and community_type 3.
		assertEquals(4, add.getIntExtra("community_id", 0));
		assertEquals(3, add.getIntExtra("community_type", 0));
	}

	@Test
	public void aStrangerCommunityEndsItsRefreshWhenARequestFails() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		CommunityData stranger = new Gson().fromJson(askBackend("{'op':'getcommunitywithid','user_id':'10001','community_id':4}"), CommunityData.class);
		CommunityStrangerActivity community = start(CommunityStrangerActivity.class, new Intent().putExtra("communitydata", stranger));
		// Waits for the first load to show its post, so that the refreshes below start from a
		// loaded list.
		assertTrue(shows(list(community, R.id.community_post_listview), "What would you tell your younger self?"));
		PullToRefreshListView list = (PullToRefreshListView) community.findViewById(R.id.community_post_listview);
		// the community itself can't be had, then only its posts
		whileUnreachable(() -> {
			// In this library, setRefreshing(false) puts the view into its refreshing state
			// without scrolling. Each step passes only if the screen ends the refresh after the
			// failed request, turning isRefreshing false.
			list.setRefreshing(false);
			pull(list, false);
			return waitUntil(() -> !list.isRefreshing());
		});
		// Next only getstrangercommunitydetail fails, so the posts can still be loaded. The entry
		// is removed in finally so later tests are not affected.
		server.failing.add("getstrangercommunitydetail");
		try {
			list.setRefreshing(false);
			pull(list, false);
			assertTrue(waitUntil(() -> !list.isRefreshing()));
		} finally {
			server.failing.remove("getstrangercommunitydetail");
		}
	}

	@Test
	public void aVoteCommunityVotesFromTheListAndOpensAVotePost() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		// Started with communityid alone; the second start below uses communitydata only.
		CommunityVoteActivity votes = start(CommunityVoteActivity.class, new Intent().putExtra("communityid", 170));
		ListView list = list(votes, R.id.community_post_listview);
		assertTrue(shows(list, "Shenzhen"));
		View row = item(list, "Shenzhen");
		// Before voting, the option's result area is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.vote_option1_result_layout).getVisibility());
		row.findViewById(R.id.vote_option1_txt).performClick();
		// Once the vote is answered, the row's text must come to contain a 66% share.
		assertTrue(waitUntil(() -> text(item(list, "Shenzhen")).contains("66%")));
		// The vote must also be stored on the backend: getvotepostdetail for post 4 reports
		// vote_post_isvoted as true.
		assertTrue(askBackend("{'op':'getvotepostdetail','user_id':'10001','post_id':4}").get("vote_post_isvoted").getAsBoolean());
		tapRow(list, "Which city is best to start a career?");
		ShadowActivity.IntentForResult forResult = shadowOf(votes).getNextStartedActivityForResult();
		assertEquals(VotePostDetailActivity.class.getName(), forResult.intent.getComponent().getClassName());
		assertEquals(4, ((PostData) forResult.intent.getSerializableExtra("postdata")).post_id);

		// A CommunityData built by hand with only an id and a name must be enough. The title is
		// taken from that name, and the posts are still loaded.
		CommunityData community = new CommunityData();
		community.community_id = 170;
		community.community_name = "Votes";
		votes = start(CommunityVoteActivity.class, new Intent().putExtra("communitydata", community));
		assertEquals("Votes", text(votes, R.id.community_name));
		assertTrue(shows(list(votes, R.id.community_post_listview), "Which city is best to start a career?"));
	}
}
