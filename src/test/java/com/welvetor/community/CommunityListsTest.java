/*
 * Tests the lists that lead into communities: the community tab of the main screen, the
 * per-section list with paging, creating a community, and the user's own communities. Each test
 * logs in, opens a screen, waits on the list contents, and then checks row order, the Intent a tap
 * asks for and the toasts shown. Row order is checked by comparing positions, not exact indexes.
 */
package com.welvetor.community;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvetor.BackendTestBase;
import com.welvetor.R;
import com.welvetor.activity.ActivityActivity;
import com.welvetor.activity.CommunityDetailActivity;
import com.welvetor.activity.CommunityStrangerActivity;
import com.welvetor.activity.CommunityVoteActivity;
import com.welvetor.activity.CreateCommunityActivity;
import com.welvetor.activity.MainTabActivity;
import com.welvetor.activity.MoreCommunityActivity;
import com.welvetor.activity.MyCommunityActivity;
import com.welvetor.databean.BeanCommunityData;
import com.welvetor.databean.CommunityData;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The community tab, more communities of a section, creating a community, my communities. */
public class CommunityListsTest extends BackendTestBase {

	/**
	 * Logs in, opens the main tabs on the community tab and idles the main looper so the grid can
	 * fill. It returns the grid only once a known community shows.
	 */
	private ListView openTab() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		MainTabActivity main = mainTabs(R.string.tab_community).get();
		ShadowLooper.idleMainLooper();
		ListView list = list(main, R.id.community_grid);
		assertTrue(shows(list, "Campus Photography"));
		return list;
	}

	@Test
	public void theTabShowsTheSectionsUnderACoverBannerThatChangesByItself() throws Exception {
		ListView list = openTab();
		// The list's context is the MainTabActivity, so the grid view is found through it for the
		// pull-down refresh.
		pullDown(((MainTabActivity) list.getContext()).findViewById(R.id.community_grid));
		assertTrue(shows(list, "Campus Photography"));
		// After the refresh, headers and communities must keep this order: the first header,
		// Events, the second header, Beijing Grads, the third header, then Campus Photography.
		assertTrue(row(list, "推荐") < row(list, "Events"));
		assertTrue(row(list, "Events") < row(list, "优秀"));
		assertTrue(row(list, "优秀") < row(list, "Beijing Grads"));
		assertTrue(row(list, "Beijing Grads") < row(list, "最新"));
		assertTrue(row(list, "最新") < row(list, "Campus Photography"));
		// The name view of the row at position 1 is kept and read again after each idle.
		TextView banner = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.community_name);
		assertEquals("Shenzhen Grads", banner.getText().toString());
		// Each five-second idle of the looper must move the banner on: Shenzhen Grads, then Votes,
		// then Events.
		ShadowLooper.idleMainLooper(5, SECONDS);
		assertEquals("Votes", banner.getText().toString());
		ShadowLooper.idleMainLooper(5, SECONDS);
		assertEquals("Events", banner.getText().toString());
	}

	@Test
	public void aCommunityOpensTheScreenOfItsKindAndAHeaderOpensItsSection() throws Exception {
		ListView list = openTab();
		MainTabActivity main = (MainTabActivity) list.getContext();
		// Each kind of community opens its own screen. A normal one opens the detail screen with
		// communityid, the vote one opens CommunityVoteActivity with its id, and the stranger one
		// opens CommunityStrangerActivity with communitydata.
		tapRow(list, "Beijing Grads");
		Intent intent = next(main);
		assertEquals(CommunityDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("communityid", 0));
		tapRow(list, "Votes");
		intent = next(main);
		assertEquals(CommunityVoteActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(170, intent.getIntExtra("communityid", 0));
		tapRow(list, "Be Your Best Self");
		intent = next(main);
		assertEquals(CommunityStrangerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, ((CommunityData) intent.getSerializableExtra("communitydata")).community_id);
		tapRow(list, "Events");
		assertEquals(ActivityActivity.class.getName(), next(main).getComponent().getClassName());
		tapRow(list, "Campus Photography");
		// Tapping Campus Photography must start nothing, so next gives null.
		assertNull(next(main));
		// A section header opens MoreCommunityActivity with its community_type, here the newest
		// type.
		tapRow(list, "最新");
		intent = next(main);
		assertEquals(MoreCommunityActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(BeanCommunityData.COMMUNITY_TYPE_NEWEST, intent.getIntExtra("community_type", 0));
	}

	@Test
	public void moreCommunitiesShowsASectionPageByPage() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		// Adds five communities first so that the newest section runs past one page; nanoTime
		// keeps their names unique.
		for (int i = 0; i < 5; i++)
			askBackend("{'op':'addcommunity','user_id':'10001','community_name':'Club " + System.nanoTime() + "'}");
		// Total size of the section according to page 1 of newgetcommunitywithcategory with
		// commutity_category 2. The test expects every row after the first page to arrive with one
		// more page.
		int all = askBackend("{'op':'newgetcommunitywithcategory','user_id':'10001','commutity_category':2,'page_no':1}").get("community_count").getAsInt();
		MoreCommunityActivity more = start(MoreCommunityActivity.class, new Intent().putExtra("community_type", BeanCommunityData.COMMUNITY_TYPE_NEWEST));
		assertEquals("最新社区", text(more, R.id.community_more_txt));
		ListView list = list(more, R.id.community_grid);
		// The first page shows 10 rows.
		assertTrue(waitUntil(() -> rows(list) == 10));
		pull(more.findViewById(R.id.community_grid), true);
		assertTrue(waitUntil(() -> rows(list) == all));
		// Pulling once more past the last row loads nothing and must give the no_more_content
		// toast after a one-second idle.
		pull(more.findViewById(R.id.community_grid), true);
		ShadowLooper.idleMainLooper(1, SECONDS);
		assertTrue(toast(R.string.no_more_content));
		tapRow(list, "Beijing Grads");
		assertEquals(2, next(more).getIntExtra("communityid", 0));
		more.findViewById(R.id.create_community_txt).performClick();
		assertEquals(CreateCommunityActivity.class.getName(), next(more).getComponent().getClassName());
	}

	@Test
	public void aCommunityCreatedFromTheTabOpensAndShowsInTheNewestSection() throws Exception {
		ListView list = openTab();
		MainTabActivity main = (MainTabActivity) list.getContext();
		main.findViewById(R.id.create_community_txt).performClick();
		CreateCommunityActivity create = start(CreateCommunityActivity.class, next(main));
		// Committing without a name gives the community_name_null toast.
		create.findViewById(R.id.commit).performClick();
		assertTrue(toast(R.string.community_name_null));
		// nanoTime keeps the name unique, so the title check can't match a community left by an
		// earlier run.
		String name = "Hikers " + System.nanoTime();
		((EditText) create.findViewById(R.id.create_community_name_edittext)).setText(name);
		((EditText) create.findViewById(R.id.create_community_content_edittext)).setText("Weekend walks");
		create.findViewById(R.id.commit).performClick();
		// A successful create finishes the screen and asks to open the new community's detail. The
		// test starts that detail from the Intent and waits for its title to read the chosen name.
		assertTrue(waitUntil(create::isFinishing));
		CommunityDetailActivity detail = start(CommunityDetailActivity.class, next(create));
		assertTrue(waitUntil(() -> name.equals(text(detail, R.id.community_name))));
		MoreCommunityActivity more = start(MoreCommunityActivity.class, new Intent().putExtra("community_type", BeanCommunityData.COMMUNITY_TYPE_NEWEST));
		// The newest section must then list the new community, found by its description text.
		assertTrue(shows(list(more, R.id.community_grid), "Weekend walks"));
	}

	@Test
	public void myCommunitiesListsTheCreatedThenTheJoinedOnes() throws Exception {
		logIn("13800000002", "abc123");
		MyCommunityActivity my = start(MyCommunityActivity.class, new Intent());
		ListView list = (ListView) my.findViewById(R.id.favorite_listview);
		assertTrue(shows(list, "Votes"));
		// Created communities come under the my_create_community header and joined ones under
		// my_enter_community. The created block ends before the joined header, and Shenzhen Grads
		// follows it.
		assertTrue(row(list, my.getString(R.string.my_create_community)) < row(list, "Beijing Grads"));
		assertTrue(row(list, "Be Your Best Self") < row(list, my.getString(R.string.my_enter_community)));
		assertTrue(row(list, my.getString(R.string.my_enter_community)) < row(list, "Shenzhen Grads"));
		tapRow(list, "Shenzhen Grads");
		// Tapping a joined community passes its CommunityData, here with id 1.
		assertEquals(1, ((CommunityData) next(my).getSerializableExtra("communitydata")).community_id);
	}
}
