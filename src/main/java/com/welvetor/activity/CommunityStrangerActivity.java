/*
 * Shows the post list of a community for the current user, loading the community first and then
 * its posts into a pull-to-refresh list. onCreate resolves the community id from the launch
 * intent, reads user_id from the "adminInfo" preferences and calls getCommunityData. A successful
 * community load binds the views through initView, then getListData fetches posts and initListView
 * builds or refreshes the adapter. A pull-down reruns that same chain with isRefresh set. Both
 * requests post a JSON map to one endpoint and differ only in the "op" value and the fields sent.
 */
package com.welvetor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.adapter.CommunityStrangerAdapter;
import com.welvetor.databean.CommunityData;
import com.welvetor.databean.PostStrangerData;
import com.welvetor.response.PublicDataResponData;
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

public class CommunityStrangerActivity extends BaseActivity {
	private ImageView backImageView;
	private TextView community_name;
	private ImageView add_community_post_img;
	private SharedPreferences sp;
	private String user_id;
	private PullToRefreshListView mPullRefreshListView;
	private CommunityStrangerAdapter adapter;
	private ArrayList<PostStrangerData> postDatas = new ArrayList<PostStrangerData>();
	private FinalHttp finalHttp;
	private int communityid = -1;
	private CommunityData communityData;
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_stranger);
		// back works even when the community can't be loaded
		findViewById(R.id.back_img).setOnClickListener(onClickListener);
		// The caller passes either a serialized CommunityData or a string "communityid"; either
		// way communityData is later replaced by the server's reply.
		communityData = (CommunityData) getIntent().getExtras()
				.getSerializable("communitydata");
		if (communityData != null) {
			communityid = communityData.community_id;
		}else {
			communityid = Integer.valueOf(getIntent().getExtras()
					.getString("communityid"));
		}
		// With an id of -1 no request is made and no other view gets a listener, so the screen
		// stays empty.
		if (communityid != -1) {
			finalHttp = new FinalHttp();
			sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
			user_id = sp.getString("user_id", "");
			getCommunityData();
		}

	}

	private void getCommunityData() {
		// During a pull-down the list header already shows progress, so the modal dialog is opened
		// only on the first load.
		if (!isRefresh) {
			startProgressDialog(this, getString(R.string.loading));
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getcommunitywithid");
		map.put("user_id", user_id);
		map.put("community_id", communityid);
		Log.e("water", "json = " + new Gson().toJson(map));
		try {
			finalHttp.post("http://www.community-app.example/Home/OpenRead",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// The flag is cleared on every outcome so that a later call outside a
							// pull shows the dialog again.
							isRefresh = false;
							stopProgressDialog();
							String result = t.toString();
							Log.e("water", "result = " + result);
							communityData = new Gson().fromJson(result,
									CommunityData.class);
							// initView runs after each successful load, so views and listeners are
							// re-bound on every refresh before the posts are fetched again. On a
							// false result only the pull animation is ended and the current list
							// stays.
							if (communityData.result) {
								initView();
								getListData();
							} else if (mPullRefreshListView != null) {
								mPullRefreshListView.onRefreshComplete();
							}
						}

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							isRefresh = false;
							stopProgressDialog();
							if (mPullRefreshListView != null) {
								mPullRefreshListView.onRefreshComplete();
							}
							Log.e("water", "获取社区 失败" + errorNo);
						}

					});
		} catch (UnsupportedEncodingException e1) {
			// StringEntity throws this before any request is sent, so the flag and dialog are
			// reset here instead of in a callback.
			isRefresh = false;
			stopProgressDialog();
			e1.printStackTrace();
		}
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.back_img);
		community_name = (TextView) findViewById(R.id.community_name);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.community_post_listview);
		add_community_post_img = (ImageView) findViewById(R.id.add_community_stranger_post_img);
		community_name.setText(communityData.community_name);
		backImageView.setOnClickListener(onClickListener);
		add_community_post_img.setOnClickListener(onClickListener);
	}

	/**
	 * 获取社区动态
	 */
	private void getListData() {
		// Old posts are cleared and the adapter notified before the request, so stale rows
		// disappear while loading.
		postDatas.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getstrangercommunitydetail");
		map.put("user_id", user_id);
		map.put("community_id", communityData.community_id);
		map.put("community_type", communityData.community_type);
		Log.e("water", "json = " + new Gson().toJson(map));
		try {
			finalHttp.post("http://www.community-app.example/Home/OpenRead",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {
						public void onSuccess(Object t) {
							super.onSuccess(t);
							if (mPullRefreshListView != null) {
								mPullRefreshListView.onRefreshComplete();
							}
							stopProgressDialog();
							String result = t.toString();
							Log.e("water", "result = " + result);
							PublicDataResponData publicDataResponData = new Gson()
									.fromJson(result,
											PublicDataResponData.class);
							if (publicDataResponData.result) {
								// A TypeToken keeps the element type, which erasure would
								// otherwise drop, so Gson builds PostStrangerData objects from the
								// data field.
								Type listType = new TypeToken<ArrayList<PostStrangerData>>() {
								}.getType();
								// This assigns a new list, so the adapter, which holds the first
								// list, only sees it through changeData below.
								postDatas = new Gson().fromJson(
										publicDataResponData.data, listType);
								initListView();
							}
						}

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (mPullRefreshListView != null) {
								mPullRefreshListView.onRefreshComplete();
							}
							stopProgressDialog();
							Log.e("water", "获取hot post 失败" + errorNo);
						}

					});
		} catch (UnsupportedEncodingException e1) {
			stopProgressDialog();
			e1.printStackTrace();
		}
	}

	/**
	 * 设置列表的listView 状态
	 */
	private void initListView() {
		// The adapter and both listeners are set up once, on the first successful post load; later
		// loads just swap the data.
		if (adapter == null) {
			adapter = new CommunityStrangerAdapter(this, postDatas,
					communityData);
			ListView actualListView = mPullRefreshListView.getRefreshableView();
			actualListView.setAdapter(adapter);
			mPullRefreshListView.setOnItemClickListener(onItemClickListener);
			mPullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							String label = DateUtils.formatDateTime(
									CommunityStrangerActivity.this,
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// A pull-down reloads the community and then its posts, skipping the
							// progress dialog.
							isRefresh = true;
							getCommunityData();
						}

						// Pulling up does nothing, so there is no paging.
						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
						}
					});
		} else {
			adapter.changeData(postDatas);
		}

	}

	/**
	 * 列表的点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
				long id) {
			// The listener gets list positions with two leading rows, so position 2 opens
			// postDatas[0] and, for example, position 5 opens postDatas[3]. Positions 0 and 1 open
			// nothing.
			int position = itemPosition - 2;
			if (position >= 0) {
				PostStrangerData postData = postDatas.get(position);
				if (postData != null) {
					Intent intent = new Intent();
					intent.setClass(CommunityStrangerActivity.this,
							StrangerPostDetailActivity.class);
					intent.putExtra("postStrangerData", postData);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * 监听事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The back icon gets this listener in onCreate and again in initView.
			case R.id.back_img:
				finish();
				break;
			// This icon gets its listener only in initView, so communityData holds the server's
			// reply by the time it is tapped.
			case R.id.add_community_stranger_post_img:
				Intent intent = new Intent();
				intent.setClass(CommunityStrangerActivity.this,
						AddPostActivity.class);
				intent.putExtra("community_id", communityData.community_id);
				intent.putExtra("community_type", communityData.community_type);
				startActivity(intent);
				break;
			}
		}
	};
}
