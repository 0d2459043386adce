/*
 * Shows a community's profile (publisher, avatar, name, description) from the "communitydata"
 * extra, with a paged, pull-to-refresh list of its members from the read endpoint.
 * getCommunityUser is the only loader. The first load and pull-down reset to page 1, while pull-up
 * advances pageno until it reaches the server-reported page_size. The listeners and the network
 * callbacks share communityUsers, pageno and page_size, and each success hands the list to
 * initListView. Only the publisher, whose account matches the stored "user_account", gets the
 * admin entry that opens CommunityAdminActivity.
 */
package com.welvetor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.adapter.CommunityUserAdapter;
import com.welvetor.common.Common;
import com.welvetor.databean.CommunityData;
import com.welvetor.databean.CommunityUser;
import com.welvetor.response.PublicCommunityUserResponData;
import com.welvetor.widgets.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class CommunityInfoActivity extends BaseActivity {// 圈子资料页面

	private ImageView backImageView;
	private TextView community_admin_txt; // 管理员显示
	private TextView community_administrator_name; // 创建者
	private TextView community_name; // 圈子名字
	private TextView community_des;// 圈子简述
	private RoundedImageView user_head_icon_img; // 创建者头像
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout loading_layout;

	private CommunityData communityData; // 由intent传递过来
	private DisplayImageOptions headOptions;

	private String user_account;
	private SharedPreferences sp;

	private FinalHttp finalHttp;

	/**
	 * Holds the members loaded so far across pages. A fresh load replaces this object with a new
	 * list.
	 */
	private ArrayList<CommunityUser> communityUsers = new ArrayList<CommunityUser>();
	private CommunityUserAdapter adapter;
	/**
	 * pageno is the 1-based page last requested. page_size is the page count from the last
	 * successful response. It starts at 1, so a pull-up before any response ends with "no more
	 * content".
	 */
	private int pageno = 1;
	private int page_size = 1;
	
	public static final String COMMUNITY_DATA_CHANGE_ACTION = "community_data_change_acion"; // 圈子数据修改广播

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_info);
		finalHttp = new FinalHttp();
		sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		user_account = sp.getString("user_account", "");
		communityData = (CommunityData) getIntent().getExtras().getSerializable("communitydata");
		if (communityData != null) {
			// Every avatar state (loading, empty URL, failure) shows the default avatar. RGB_565
			// stores 2 bytes per pixel instead of 4.
			headOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_avatar)
					.showImageForEmptyUri(R.drawable.default_avatar)
					.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			initView();
			// The first load shows the full-screen loading layout and starts from an empty list.
			getCommunityUser(true, true);
		}
	}

	private void initView() {
		backImageView = (ImageView)findViewById(R.id.back_img);
		community_admin_txt = (TextView)findViewById(R.id.community_admin_txt);
		community_administrator_name = (TextView)findViewById(R.id.community_administrator_name);
		community_name = (TextView)findViewById(R.id.community_name);
		community_des = (TextView)findViewById(R.id.community_des);
		user_head_icon_img = (RoundedImageView)findViewById(R.id.user_head_icon_img);

		// The stored avatar value is a path, joined to the server host. Without one, the image
		// view is removed from the layout.
		if (!TextUtils.isEmpty(communityData.community_publisher_head_icon_url)) {
			ImageLoader.getInstance().displayImage("http://www.app-server.example" + communityData.community_publisher_head_icon_url, user_head_icon_img, headOptions);
			user_head_icon_img.setVisibility(View.VISIBLE);
		} else {
			user_head_icon_img.setVisibility(View.GONE);
		}

		backImageView.setOnClickListener(onClickListener);
		community_admin_txt.setOnClickListener(onClickListener);
		community_administrator_name.setText(communityData.community_publisher_name);
		community_name.setText(communityData.community_name);
		community_des.setText(communityData.community_des);

		loading_layout = (LinearLayout)findViewById(R.id.loading_layout);
		// Starts hidden; getCommunityUser shows it only when asked to, which happens for the
		// initial load and not for pull-down.
		loading_layout.setVisibility(View.GONE);

		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.community_user_listview);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(CommunityInfoActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getCommunityUser(false, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(CommunityInfoActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Example: with page_size 3, pulls request pages 2 and 3. On the next pull pageno
				// is 3, so message 100 goes to mHandler, which closes the indicator after 1000 ms
				// and shows a toast.
				if (pageno >= page_size) {
					Message msg = new Message();
					msg.what = 100;
					mHandler.sendMessageDelayed(msg, 1000L);
				}
				else{
					// Incremented before the request so page_no asks for the next page; onFailure
					// steps it back.
					pageno++;
					getCommunityUser(false, false);
				}
			}

		});

		// Hides the admin entry for anyone but the publisher. The click handler checks the same
		// condition again.
		if (communityData.community_publisher_account.equals(user_account)) { // 若用户存在管理员权限
			community_admin_txt.setVisibility(View.VISIBLE);
		} else {
			community_admin_txt.setVisibility(View.GONE);
		}
	}

	// 获取圈子内部用户
	private void getCommunityUser(boolean hasloading, boolean isfresh) {
		// On a fresh load the list is emptied and the adapter notified at once, so old rows
		// disappear while the request runs. Paging then restarts at 1.
		if (isfresh) {
			communityUsers.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			pageno = 1;
			if (loading_layout != null && hasloading) {
				loading_layout.setVisibility(View.VISIBLE);
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getuserinfowithcommunityid");
		map.put("community_id", communityData.community_id);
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
							PublicCommunityUserResponData publicCommunityUserResponData = new Gson()
									.fromJson(result,
											PublicCommunityUserResponData.class);
							// When result is false, the list and page_size keep their current
							// values.
							if (publicCommunityUserResponData.result) {
								// Overwritten on each success, so the pull-up limit follows the
								// server's latest count.
								page_size = publicCommunityUserResponData.userinfo_page_size;
								Type listType = new TypeToken<ArrayList<CommunityUser>>() {
								}.getType();
								// A fresh load swaps in a new list object, which the adapter only
								// sees through changeData in initListView. A paged load appends to
								// the existing list.
								if (isfresh) {
									communityUsers = new Gson().fromJson(publicCommunityUserResponData.data, listType);
								} else {
									ArrayList<CommunityUser> users = new Gson().fromJson(publicCommunityUserResponData.data, listType);
									communityUsers.addAll(users);
								}
								initListView();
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

	/**
	 * The first call creates the adapter over communityUsers, attaches it to the inner ListView
	 * and registers item clicks. Later calls pass the current list to changeData, which also picks
	 * up a list object replaced by a fresh load.
	 */
	private void initListView() {
		if (adapter == null) {
			adapter = new CommunityUserAdapter(CommunityInfoActivity.this, communityUsers);
			ListView actualListView = mPullRefreshListView.getRefreshableView();
			actualListView.setAdapter(adapter);
			mPullRefreshListView.setOnItemClickListener(onItemClickListener);
		} else {
			adapter.changeData(communityUsers);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img: {
				finish();
			}
				break;
			case R.id.community_admin_txt: {
				// Only the publisher reaches the admin screen, which receives the same community
				// data. Anyone else gets a toast.
				if (communityData.community_publisher_account.equals(user_account)) { // 若用户存在管理员权限
					Intent intent = new Intent();
					intent.setClass(CommunityInfoActivity.this, CommunityAdminActivity.class);
					intent.putExtra("communitydata", communityData);
					startActivity(intent);
				} else {
					Common.showToast(CommunityInfoActivity.this, R.string.not_community_admin, Gravity.CENTER);
				}
			}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles message 100 from pull-up once no pages remain: it closes the refresh indicator and
	 * tells the user nothing more is available.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				if (mPullRefreshListView != null) {
					mPullRefreshListView.onRefreshComplete();
				}
				Common.showToast(CommunityInfoActivity.this, R.string.no_more_content, Gravity.BOTTOM);
			}
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is skipped and position p maps to entry p-1, so the first member sits at
			// position 1.
			if (position - 1 >= 0) {
				CommunityUser data = communityUsers.get(position - 1);
				if (data != null) {
					Intent intent = new Intent();
					intent.setClass(CommunityInfoActivity.this, OtherInfoActivity.class);
					// The member screen receives both the id and the account of the tapped user.
					intent.putExtra("user_id", data.user_id);
					intent.putExtra("user_account", data.user_account);
					startActivity(intent);
				}
			}
		}

	};
}
