/*
 * Main screen built on a FragmentTabHost whose tabs come from three parallel arrays. The activity
 * tab is the nested ActivityTabFragment, which holds a ViewPager over five category pages. While
 * this activity exists, it listens for chat CMD messages and stores each comment, praise or
 * community message as a row in the matching notification content provider. onActivityResult
 * routes reload requests to whichever tab fragment is currently shown.
 */
package com.welvetor.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.welvetor.R;
import com.welvetor.database.NotifyCommentProvider;
import com.welvetor.database.NotifyCommunityProvider;
import com.welvetor.database.NotifyPraiseProvider;
import com.welvetor.fragment.ActivityBaseFragment;
import com.welvetor.fragment.ActivityHotFragment;
import com.welvetor.fragment.ActivityIndoorFragment;
import com.welvetor.fragment.ActivityOtherFragment;
import com.welvetor.fragment.ActivityOutdoorFragment;
import com.welvetor.fragment.ActivityRecruitmentFragment;
import com.welvetor.fragment.BaseFragment;
import com.welvetor.fragment.CommunityFragment;
import com.welvetor.fragment.HomeAllFragment;
import com.welvetor.fragment.MyCenterFragment;
import com.welvetor.widgets.tab.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 主页面：底部页签首页、社区、活动、我的
 */
public class MainTabActivity extends FragmentActivity {

	/** 聊天服务器透传消息（CMD）的action：评论、赞、加入社区 */
	public static final String ACTION_NOTIFY_COMMENT = "action_notify_comment";
	public static final String ACTION_NOTIFY_PRAISE = "action_notify_praise";
	public static final String ACTION_NOTIFY_COMMUNITY = "action_notify_community";

	/**
	 * The three TAB arrays are parallel: index i gives the fragment class, icon and label of tab
	 * i, so they must keep the same length and order.
	 */
	private static final Class<?>[] TAB_FRAGMENTS = { HomeAllFragment.class, CommunityFragment.class, ActivityTabFragment.class, MyCenterFragment.class };
	private static final int[] TAB_ICONS = { R.drawable.tab_home_btn, R.drawable.tab_community_btn, R.drawable.tab_activity_btn, R.drawable.tab_mycenter_btn };
	private static final int[] TAB_TEXTS = { R.string.tab_home, R.string.tab_community, R.string.tab_activity, R.string.tab_mycenter };

	/** 收到的透传消息（评论、赞、加入社区）存为通知，供通知页面和活动页的角标读取 */
	private EMEventListener cmdMessageListener = new EMEventListener() {
		@Override
		public void onEvent(EMMessage message) {
			// Every row gets the local receive time and the to_user attribute as its account. The
			// action then picks the table and the columns; any other action inserts nothing.
			String action = ((CmdMessageBody) message.getBody()).getAction();
			ContentValues values = new ContentValues();
			values.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			values.put("current_user_account", message.getStringAttribute("to_user"));
			if (ACTION_NOTIFY_COMMENT.equals(action)) {
				// In a comment notification, the id column holds the post_id attribute.
				values.put("Comment_id", message.getIntAttribute("post_id"));
				values.put("Comment_user_name", message.getStringAttribute("user_name"));
				values.put("Comment_user_head_icon", message.getStringAttribute("user_head_icon"));
				values.put("Comment_name", message.getStringAttribute("comment"));
				getContentResolver().insert(NotifyCommentProvider.WELVETOR_NOTIFY_COMMENT_URI, values);
			} else if (ACTION_NOTIFY_PRAISE.equals(action)) {
				values.put("praise_post_id", message.getIntAttribute("post_id"));
				values.put("praise_name", message.getStringAttribute("post_name"));
				values.put("praise_cover", message.getStringAttribute("post_cover"));
				values.put("praise_user_name", message.getStringAttribute("user_name"));
				values.put("praise_user_head_icon", message.getStringAttribute("user_head_icon"));
				values.put("praise_user_id", message.getStringAttribute("user_id"));
				values.put("praise_user_account", message.getStringAttribute("user_account"));
				getContentResolver().insert(NotifyPraiseProvider.WELVETOR_NOTIFY_PRAISE_URI, values);
			} else if (ACTION_NOTIFY_COMMUNITY.equals(action)) {
				values.put("Community_id", message.getIntAttribute("community_id"));
				values.put("Community_user_name", message.getStringAttribute("community_user_name"));
				values.put("Community_user_head_icon", message.getStringAttribute("community_user_head_icon"));
				values.put("Community_name", message.getStringAttribute("community_name"));
				getContentResolver().insert(NotifyCommunityProvider.WELVETOR_NOTIFY_COMMUNITY_URI, values);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			View tab = getLayoutInflater().inflate(R.layout.tab_item_view, null);
			((ImageView) tab.findViewById(R.id.imageview)).setImageResource(TAB_ICONS[i]);
			((TextView) tab.findViewById(R.id.textview)).setText(TAB_TEXTS[i]);
			// Each tab's tag is its label text. The tab host creates the fragment class when the
			// tab is first shown.
			tabHost.addTab(tabHost.newTabSpec(getString(TAB_TEXTS[i])).setIndicator(tab), TAB_FRAGMENTS[i], null);
		}
		// The listener is registered here and removed in onDestroy, so it stops receiving messages
		// once the activity is destroyed.
		EMChatManager.getInstance().registerEventListener(cmdMessageListener);
	}

	@Override
	protected void onDestroy() {
		EMChatManager.getInstance().unregisterEventListener(cmdMessageListener);
		super.onDestroy();
	}

	/**
	 * 详情页删除活动（102）后返回RESULT_OK：重新加载当前活动分类。
	 * 帖子详情页删除帖子或投票后（101）返回RESULT_OK：重新加载首页。fragment发出的请求码高位带有它的序号。
	 * 我的-历史页是嵌套的fragment，它的序号指不到它：101交给我的页签转交给历史页。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the fragment currently attached to the tab container is considered.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		// The 101 tests mask to the low 16 bits: a code such as 0x20065 from a fragment gives
		// 0x65, which is 101. The delete code in the first test is compared unmasked.
		if (requestCode == ActivityDetailActivity.ACTIVITY_DELETE_REQUEST_CODE && resultCode == RESULT_OK && fragment instanceof ActivityTabFragment) {
			((ActivityTabFragment) fragment).getActivityDatas();
		} else if ((requestCode & 0xffff) == 101 && resultCode == RESULT_OK && fragment instanceof HomeAllFragment) {
			((HomeAllFragment) fragment).getHotPost(true, true);
		} else if ((requestCode & 0xffff) == 101 && fragment instanceof MyCenterFragment) {
			// Passes the plain code 101 along with whatever resultCode came back.
			fragment.onActivityResult(101, resultCode, data);
		} else {
			// Any other result takes the normal route, which delivers fragment requests by their
			// index bits.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 活动页签：五个分类的活动，页签条切换
	 */
	public static class ActivityTabFragment extends BaseFragment {

		/**
		 * Same labels in the same order as the category labels on the create-activity form.
		 */
		private static final int[] TITLES = { R.string.activity_hot, R.string.activity_outdoor,
				R.string.activity_indoor, R.string.activity_recruitment, R.string.activity_other };

		/**
		 * One instance per category page, in the same order as TITLES; the adapter returns these
		 * instances instead of creating new ones.
		 */
		private final ActivityBaseFragment[] mFragments = { new ActivityHotFragment(), new ActivityOutdoorFragment(),
				new ActivityIndoorFragment(), new ActivityRecruitmentFragment(), new ActivityOtherFragment() };

		private ViewPager mPager;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.bottom_tab_activity_fragment, container, false);
			mPager = (ViewPager) view.findViewById(R.id.pager);
			// The child fragment manager is used because the pager lives inside this tab fragment.
			mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					return mFragments[position];
				}

				@Override
				public CharSequence getPageTitle(int position) {
					return getString(TITLES[position]);
				}

				@Override
				public int getCount() {
					return mFragments.length;
				}
			});
			((TabPageIndicator) view.findViewById(R.id.indicator)).setViewPager(mPager);
			return view;
		}

		/** 重新加载当前分类 */
		public void getActivityDatas() {
			// Reloads only the page now shown; onCreateView must have run first to set mPager.
			mFragments[mPager.getCurrentItem()].getActivityDatas();
		}
	}
}
