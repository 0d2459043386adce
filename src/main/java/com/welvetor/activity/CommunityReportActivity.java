/*
 * Lists the posts reported within one community, loading them a page at a time from the read
 * endpoint with op "getcommunityreportpost" and the stored user id. getReportPost resets to page 1
 * on the first load and on pull-down, and pull-up increments pageno until it reaches page_size.
 * Each success goes through updateListView, which switches between the empty layout and the list.
 * Tapping a post opens PostDetailActivity with deletion disabled.
 */
package com.welvetor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvetor.R;
import com.welvetor.adapter.CommunityReportAdapter;
import com.welvetor.common.Common;
import com.welvetor.databean.PostData;
import com.welvetor.response.PublicPostDataResponData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

// 圈子举报页面
public class CommunityReportActivity extends Activity {
	private ImageView backImageView;
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout emptyLayout;
	private LinearLayout loading_layout;
	private FinalHttp finalHttp;
	private SharedPreferences sp;
	private String user_id;
	/**
	 * Starts at -1, and onCreate sets nothing up unless the extra differs from -1.
	 */
	private int communityid = -1;

	private ArrayList<PostData> postDatas;
	private CommunityReportAdapter adapter;
	private int pageno = 1;
	/**
	 * pageno is the 1-based page last requested, and page_size is the page count last reported.
	 * Starting page_size at 1 means a pull-up before any response shows "no more content".
	 */
	private int page_size = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_report);
		communityid = getIntent().getExtras().getInt("community_id");
		if (communityid != -1) {
			// Created first because getReportPost clears it and updateListView reads its size.
			postDatas = new ArrayList<PostData>();
			initView();
			// Set up before getReportPost, whose request body needs finalHttp and user_id.
			finalHttp = new FinalHttp();
			sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
			user_id = sp.getString("user_id", "");
			getReportPost(true, true);
			// The request is asynchronous, so this call sees an empty list and shows the empty
			// layout until the first success.
			updateListView();
		}
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.back_img);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.community_report_listview);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		loading_layout.setVisibility(View.GONE);

		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								CommunityReportActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						getReportPost(false, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								CommunityReportActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Example: with page_size 2, one pull fetches page 2. The next pull finds
						// pageno equal to 2 and only posts message 100, which closes the indicator
						// after 1000 ms.
						if (pageno >= page_size) {
							Message msg = new Message();
							msg.what = 100;
							mHandler.sendMessageDelayed(msg, 1000L);
						} else {
							// Incremented before the request so page_no names the next page;
							// onFailure undoes it.
							pageno++;
							getReportPost(false, false);
						}
					}

				});
	}

	// 获取圈子内被举报的帖子
	private void getReportPost(boolean hasloading, boolean isfresh) {
		// Clearing and notifying first removes stale rows at once, and pageno restarts at 1.
		if (isfresh) {
			postDatas.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			pageno = 1;
			if (loading_layout != null && hasloading) {
				loading_layout.setVisibility(View.VISIBLE);
			}
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getcommunityreportpost");
		map.put("user_id", user_id);
		map.put("community_id", communityid);
		map.put("page_no", pageno);

		Log.e("water", "json = " + new Gson().toJson(map));

		try {
			finalHttp.post("http://www.app-server.example/Home/OpenRead",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							if (mPullRefreshListView != null) {
								mPullRefreshListView.onRefreshComplete();
							}
							if (loading_layout != null) {
								loading_layout.setVisibility(View.GONE);
							}
							String result = t.toString();
							Log.e("water", "result = " + result);
							PublicPostDataResponData publicPostDataResponData = new Gson()
									.fromJson(result,
											PublicPostDataResponData.class);
							// A false result leaves the list, page_size and the visible layout as
							// they were.
							if (publicPostDataResponData.result) {
								page_size = publicPostDataResponData.post_page_size;
								Type listType = new TypeToken<ArrayList<PostData>>() {
								}.getType();
								// A fresh load replaces the list object, and the adapter receives
								// the new one through changeData. A paged load appends.
								if (isfresh) {
									postDatas = new Gson()
											.fromJson(
													publicPostDataResponData.data,
													listType);
								} else {
									ArrayList<PostData> arrayList = new Gson()
											.fromJson(
													publicPostDataResponData.data,
													listType);
									postDatas.addAll(arrayList);
								}
								updateListView();
							}

						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// the page that failed is asked for again by the next pull-up
							if (!isfresh) {
								pageno--;
							}
							if (mPullRefreshListView != null) {
								mPullRefreshListView.onRefreshComplete();
							}
							if (loading_layout != null) {
								loading_layout.setVisibility(View.GONE);
							}
						}
					});
		} catch (UnsupportedEncodingException e1) {
			if (mPullRefreshListView != null) {
				mPullRefreshListView.onRefreshComplete();
			}
			if (loading_layout != null) {
				loading_layout.setVisibility(View.GONE);
			}
		}
	}

	// 更新界面
	private void updateListView() {
		// Zero posts hide the list and show the empty layout. Any posts reverse this.
		if (postDatas.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			// The adapter and click listener are set up once. Later updates pass the current list,
			// which may be a new object after a fresh load.
			if (adapter == null) {
				adapter = new CommunityReportAdapter(CommunityReportActivity.this,
						postDatas);
				ListView actualListView = mPullRefreshListView
						.getRefreshableView();
				actualListView.setAdapter(adapter);
				mPullRefreshListView.setOnItemClickListener(onItemClickListener);
			} else {
				adapter.changeData(postDatas);
			}
		}
	}

	/**
	 * Handles message 100, sent when pull-up finds no more pages: it closes the indicator and
	 * shows a toast at the bottom.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				if (mPullRefreshListView != null) {
					mPullRefreshListView.onRefreshComplete();
				}
				Common.showToast(CommunityReportActivity.this,
						R.string.no_more_content, Gravity.BOTTOM);
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {// 进入帖子详情页面

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is not a post, and position p maps to entry p-1.
			if (position - 1 >= 0) {
				PostData postData = postDatas.get(position - 1);
				if (postData != null) {
					Intent intent = new Intent();
					intent.setClass(CommunityReportActivity.this,
							PostDetailActivity.class);
					intent.putExtra("no_deleteable", true); // 禁止删除帖子或评论
					// The detail screen is given the post id under the key "postid".
					intent.putExtra("postid", postData.post_id);
					startActivity(intent);
				}
			}
		}
	};
}
