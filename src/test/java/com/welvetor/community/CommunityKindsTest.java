package com.welvetor.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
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
public class CommunityKindsTest extends CommunityTestBase {

	@Test
	public void aStrangerCommunityShowsItsPostsAndOpensThem() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		CommunityData stranger = new Gson().fromJson(backend("{'op':'getcommunitywithid','user_id':'10001','community_id':4}"), CommunityData.class);
		CommunityStrangerActivity community = start(CommunityStrangerActivity.class, new Intent().putExtra("communitydata", stranger));
		ListView list = list(community, R.id.community_post_listview);
		assertTrue(shows(list, "What would you tell your younger self?"));
		assertEquals("Be Your Best Self", ((TextView) community.findViewById(R.id.community_name)).getText().toString());
		tapRow(list, "What would you tell your younger self?");
		StrangerPostDetailActivity post = start(StrangerPostDetailActivity.class, next(community));
		assertEquals("What would you tell your younger self?", ((TextView) post.findViewById(R.id.content)).getText().toString());
		community.findViewById(R.id.add_community_stranger_post_img).performClick();
		Intent add = next(community);
		assertEquals(AddPostActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(4, add.getIntExtra("community_id", 0));
		assertEquals(3, add.getIntExtra("community_type", 0));
	}

	@Test
	public void aVoteCommunityVotesFromTheListAndOpensAVotePost() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		CommunityVoteActivity votes = start(CommunityVoteActivity.class, new Intent().putExtra("communityid", 170));
		ListView list = list(votes, R.id.community_post_listview);
		assertTrue(shows(list, "Shenzhen"));
		View row = list.getAdapter().getView(row(list, "Shenzhen"), null, list);
		assertEquals(View.GONE, row.findViewById(R.id.vote_option1_result_layout).getVisibility());
		row.findViewById(R.id.vote_option1_txt).performClick();
		assertTrue(waitUntil(() -> text(list.getAdapter().getView(row(list, "Shenzhen"), null, list)).contains("66%")));
		assertTrue(backend("{'op':'getvotepostdetail','user_id':'10001','post_id':4}").get("vote_post_isvoted").getAsBoolean());
		tapRow(list, "Which city is best to start a career?");
		ShadowActivity.IntentForResult forResult = shadowOf(votes).getNextStartedActivityForResult();
		assertEquals(VotePostDetailActivity.class.getName(), forResult.intent.getComponent().getClassName());
		assertEquals(4, ((PostData) forResult.intent.getSerializableExtra("postdata")).post_id);

		CommunityData community = new CommunityData();
		community.community_id = 170;
		community.community_name = "Votes";
		votes = start(CommunityVoteActivity.class, new Intent().putExtra("communitydata", community));
		assertEquals("Votes", ((TextView) votes.findViewById(R.id.community_name)).getText().toString());
		assertTrue(shows(list(votes, R.id.community_post_listview), "Which city is best to start a career?"));
	}
}
