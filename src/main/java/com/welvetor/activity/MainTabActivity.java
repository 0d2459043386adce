package com.welvetor.activity;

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

import com.welvetor.R;

/**
 * 主页面：底部页签首页、社区、活动、我的
 */
public class MainTabActivity extends FragmentActivity {

	/** 聊天服务器透传消息（CMD）的action：评论、赞、加入社区 */
	public static final String ACTION_NOTIFY_COMMENT = "action_notify_comment";
	public static final String ACTION_NOTIFY_PRAISE = "action_notify_praise";
	public static final String ACTION_NOTIFY_COMMUNITY = "action_notify_community";

	private static final Class<?>[] TAB_FRAGMENTS = {};
	private static final int[] TAB_ICONS = {};
	private static final int[] TAB_TEXTS = {};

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
			tabHost.addTab(tabHost.newTabSpec(getString(TAB_TEXTS[i])).setIndicator(tab), TAB_FRAGMENTS[i], null);
		}
	}
}
