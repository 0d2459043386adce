package com.welvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.welvetor.BackendTestBase;
import com.welvetor.R;
import com.welvetor.databean.ActivityData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: a kept login goes from the launcher straight to the main tabs, and each tab loads from the stand-in. */
public class MainTabTest extends BackendTestBase {

	@Test
	public void keptLoginLandsOnTheMainTabsAndEachTabLoads() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(welcome.isFinishing());
		MainTabActivity main = Robolectric
				.buildActivity(MainTabActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		int[] lists = { R.id.pull_refresh_list, R.id.community_grid, R.id.activity_hot_grid };
		for (int i = 0; i < lists.length; i++) {
			tabs.setCurrentTab(i);
			View view = tab(main).getView();
			int list = lists[i];
			assertTrue(waitUntil(() -> rows(view.findViewById(list)) > 0));
		}

		// the events tab: one page per category, titled by the indicator
		ViewGroup titles = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(5, titles.getChildCount());
		assertEquals(main.getString(R.string.activity_outdoor), ((TextView) titles.getChildAt(1)).getText().toString());
		titles.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		AbsListView outdoor = ((PullToRefreshAdapterViewBase<?>) tab(main).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView().findViewById(R.id.activity_hot_grid))
				.getRefreshableView();
		assertTrue(waitUntil(() -> names(outdoor).contains("Hiking Wutong Mountain")));
		assertFalse(names(outdoor).contains("Tech meetup"));
		assertTrue(titles.getChildAt(1).isSelected());
	}

	private static Fragment tab(MainTabActivity main) {
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private static List<String> names(AbsListView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			names.add(((ActivityData) grid.getItemAtPosition(i)).activity_name);
		}
		return names;
	}

	/** Rows of a pull-to-refresh list or grid, without its own header and footer. */
	private static int rows(View view) {
		AbsListView list = ((PullToRefreshAdapterViewBase<?>) view).getRefreshableView();
		if (list instanceof ListView) {
			return list.getCount() - ((ListView) list).getHeaderViewsCount() - ((ListView) list).getFooterViewsCount();
		}
		return list.getCount();
	}
}
