/*
 * Checks the main tab screen under Robolectric. A kept login must pass from WelcomeActivity
 * straight to it, each of its four tabs must load rows, and the events tab must page by category.
 * The history list inside the personal tab must reload when a post opened from it returns a
 * result. The tests lean on BackendTestBase helpers such as tab, list and waitUntil; post adds a
 * community post through askBackend.
 */
package com.welvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvetor.BackendTestBase;
import com.welvetor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The start: a kept login goes from the launcher straight to the main tabs, and each tab loads from the stand-in. */
public class MainTabTest extends BackendTestBase {

	@Test
	public void keptLoginLandsOnTheMainTabsAndEachTabLoads() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// With a login kept, WelcomeActivity finishes during setup, and its next started intent
		// opens the main tabs.
		assertTrue(welcome.isFinishing());
		MainTabActivity main = start(MainTabActivity.class, next(welcome));
		ViewGroup tabs = (ViewGroup) main.findViewById(android.R.id.tabs);
		assertEquals(4, tabs.getChildCount());
		// These are the list ids of the four tabs, in tab order.
		int[] lists = { R.id.pull_refresh_list, R.id.community_grid, R.id.activity_hot_grid, R.id.my_community_listview };
		for (int i = 0; i < lists.length; i++) {
			tabs.getChildAt(i).performClick();
			View view = tab(main).getView();
			// The id is copied into a local so the lambda can capture it, since i changes on each
			// pass.
			int id = lists[i];
			assertTrue(waitUntil(() -> rows(list(view.findViewById(id))) > 0));
		}

		// the events tab: one page per category, titled by the indicator
		tabs.getChildAt(2).performClick();
		View events = tab(main).getView();
		// The indicator's first child holds one title per category page, five here; title 1 is the
		// outdoor category.
		ViewGroup titles = (ViewGroup) ((ViewGroup) events.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(5, titles.getChildCount());
		assertEquals(main.getString(R.string.activity_outdoor), ((TextView) titles.getChildAt(1)).getText().toString());
		titles.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) events.findViewById(R.id.pager)).getCurrentItem());
		AbsListView outdoor = list(tab(main).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView().findViewById(R.id.activity_hot_grid));
		assertTrue(waitUntil(() -> names(outdoor.getAdapter()).contains("Hiking Wutong Mountain\n")));
		// The outdoor page lists only its own category, so Tech meetup is absent.
		assertFalse(names(outdoor.getAdapter()).contains("Tech meetup\n"));
		assertTrue(titles.getChildAt(1).isSelected());
	}

	@Test
	public void myHistoryReloadsWhenAPostOpenedFromItComesBackChanged() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		post("History open");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
		View centre = tab(main).getView();
		((ViewPager) centre.findViewById(R.id.pager)).setCurrentItem(0);
		// The history list exists only once its page is built, so the wait checks for it before
		// looking for the row.
		assertTrue(waitUntil(() -> centre.findViewById(R.id.my_history_listview) != null
				&& row(list(centre.findViewById(R.id.my_history_listview)), "History open") > 0));
		ListView history = list(centre.findViewById(R.id.my_history_listview));
		// the history page sits inside my centre: its request code is one of a nested fragment
		tapRow(history, "History open");
		ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PostDetailActivity.class.getName(), detail.intent.getComponent().getClassName());

		post("History reload");
		// A post added while the detail is open appears in the history only after the passed-back
		// RESULT_OK reloads it.
		shadowOf(main).receiveResult(detail.intent, Activity.RESULT_OK, null);
		assertTrue(waitUntil(() -> row(history, "History reload") > 0));
	}

	/**
	 * Adds a post as user 10001 in community 1. content goes into the JSON unescaped, so it must
	 * hold no double quote or backslash.
	 */
	private static void post(String content) throws Exception {
		askBackend("{\"op\":\"addcommunitypost\",\"user_id\":\"10001\",\"community_id\":1,\"post_content\":\"" + content + "\"}");
	}
}
