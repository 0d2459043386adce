package com.welvetor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvetor.R;
import com.welvetor.adapter.ActivityAdapter;
import com.welvetor.common.Common;
import com.welvetor.database.NotifyCommentProvider;
import com.welvetor.database.NotifyCommunityProvider;
import com.welvetor.database.NotifyPraiseProvider;
import com.welvetor.databean.ActivityData;
import com.welvetor.response.PublicActivityDataResponData;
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

public class ActivityActivity extends BaseActivity {

	private LinearLayout loading_layout;
	private FinalHttp finalHttp;
	private PullToRefreshListView mPullRefreshGridView;
	/** ListView适配器 **/
	private ActivityAdapter activityAdapter;
	private String user_id;
	private SharedPreferences sp;

	private int notify_activity_count = 0;
	private int notify_community_count = 0;
	private int notify_comment_count = 0;
	private int notify_praise_count = 0;
	private String user_account;
	private NotifyPraiseChangeObserver notifyPraiseChangeObserver;
	private NotifyCommunityChangeObserver notifyCommunityChangeObserver;
	private NotifyCommentChangeObserver notifyCommentChangeObserver;

	/*** 请求页数 **/
	private int pageno = 1;
	/*** 返回总页数 **/
	private int page_size = 1;
	private ArrayList<ActivityData> activityDatas;
	private Button notify_btn;
	private ImageView back_img, add_activity_img;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				if (mPullRefreshGridView != null) {
					mPullRefreshGridView.onRefreshComplete();
				}
				Common.showToast(ActivityActivity.this, R.string.no_more_content, Gravity.BOTTOM);
			}
		};
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.notify_btn) {
				Intent intent = new Intent();
				intent.setClass(ActivityActivity.this, NotifyAllActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.back_img) {
				finish();
			} else if (v.getId() == R.id.add_activity_img) {
				Intent intent = new Intent();
				intent.setClass(ActivityActivity.this, CreateActivityActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout);
		finalHttp = new FinalHttp();
		sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
		user_id = sp.getString("user_id", "");
		user_account = sp.getString("user_account", "");
		activityDatas = new ArrayList<ActivityData>();
		initView();
		getActivityDatas(true, true);
		notifyPraiseChangeObserver = new NotifyPraiseChangeObserver(new Handler());
		notifyCommunityChangeObserver = new NotifyCommunityChangeObserver(new Handler());
		notifyCommentChangeObserver = new NotifyCommentChangeObserver(new Handler());
		getContentResolver().registerContentObserver(NotifyPraiseProvider.WELVETOR_NOTIFY_PRAISE_URI, false,
				notifyPraiseChangeObserver);
		getContentResolver().registerContentObserver(NotifyCommunityProvider.WELVETOR_NOTIFY_COMMUNITY_URI, false,
				notifyCommunityChangeObserver);
		getContentResolver().registerContentObserver(NotifyCommentProvider.WELVETOR_NOTIFY_COMMENT_URI, false,
				notifyCommentChangeObserver);
		notify_btn = (Button) findViewById(R.id.notify_btn);
		notify_btn.setOnClickListener(onClickListener);
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(onClickListener);
		String selection = "current_user_account = ? AND has_unread = 0";
		String[] selectionArgs = new String[] { user_account };
		try {
			Cursor praisecursor = getContentResolver().query(NotifyPraiseProvider.WELVETOR_NOTIFY_PRAISE_URI, null,
					selection, selectionArgs, null);
			if (praisecursor != null) {
				notify_praise_count = praisecursor.getCount();
				praisecursor.close();
			}
			Cursor communitycursor = getContentResolver().query(NotifyCommunityProvider.WELVETOR_NOTIFY_COMMUNITY_URI,
					null, selection, selectionArgs, null);
			if (communitycursor != null) {
				notify_community_count = communitycursor.getCount();
				communitycursor.close();
			}
			Cursor commentcursor = getContentResolver().query(NotifyCommentProvider.WELVETOR_NOTIFY_COMMENT_URI, null,
					selection, selectionArgs, null);
			if (commentcursor != null) {
				notify_comment_count = commentcursor.getCount();
				commentcursor.close();
			}
		} catch (Exception e) {

		}
		updateNotifyCount();
	}

	private void initView() {
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		loading_layout.setVisibility(View.GONE);
		add_activity_img = (ImageView) findViewById(R.id.add_activity_img);
		add_activity_img.setOnClickListener(onClickListener);
		mPullRefreshGridView = (PullToRefreshListView) findViewById(R.id.activity_hot_grid);
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ActivityActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getActivityDatas(false, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ActivityActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (pageno >= page_size) {
					Message msg = new Message();
					msg.what = 100;
					mHandler.sendMessageDelayed(msg, 1000);
				} else {
					pageno++;
					getActivityDatas(false, false);
				}
			}
		});
	}

	public void getActivityDatas(boolean hasloading, final boolean isfresh) {

		if (isfresh) {
			pageno = 1;
			activityDatas.clear();
			if (loading_layout != null && hasloading)
				loading_layout.setVisibility(View.VISIBLE);
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getactivity");
		map.put("user_id", user_id);
		map.put("activity_category", 0);
		map.put("page_no", pageno);
		Log.e("water", "json = " + new Gson().toJson(map));
		try {
			finalHttp.post("http://www.app-server.example/Home/OpenRead", new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							if (mPullRefreshGridView != null) {
								mPullRefreshGridView.onRefreshComplete();
							}
							if (loading_layout != null)
								loading_layout.setVisibility(View.GONE);
							String result = t.toString();
							Log.e("water", "result = " + result);
							PublicActivityDataResponData publicActivityDataResponData = Common.fromReply(result, PublicActivityDataResponData.class);
							// An empty or non-JSON body leaves the list as a false result does.
							if (publicActivityDataResponData != null && publicActivityDataResponData.result) {
								page_size = publicActivityDataResponData.activity_page_size;
								Type listType = new TypeToken<ArrayList<ActivityData>>() {
								}.getType();
								if (isfresh) {
									activityDatas = new Gson().fromJson(publicActivityDataResponData.data, listType);
								} else {
									ArrayList<ActivityData> arrayList = new Gson().fromJson(publicActivityDataResponData.data,
											listType);
									activityDatas.addAll(arrayList);
								}
								initListView();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// the page that failed is asked for again by the next pull-up
							if (!isfresh) {
								pageno--;
							}
							if (mPullRefreshGridView != null) {
								mPullRefreshGridView.onRefreshComplete();
							}
							if (loading_layout != null)
								loading_layout.setVisibility(View.GONE);
						}
					});
		} catch (UnsupportedEncodingException e1) {
			if (mPullRefreshGridView != null) {
				mPullRefreshGridView.onRefreshComplete();
			}
			if (loading_layout != null)
				loading_layout.setVisibility(View.GONE);
		}
	}

	protected void initListView() {
		if (activityAdapter == null) {
			activityAdapter = new ActivityAdapter(ActivityActivity.this, activityDatas);
			if (mPullRefreshGridView != null) {
				ListView actualListView = mPullRefreshGridView.getRefreshableView();
				actualListView.setAdapter(activityAdapter);
				mPullRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ActivityData activityData = (ActivityData) parent.getAdapter().getItem(position);
						Intent intent = new Intent();
						intent.setClass(ActivityActivity.this, ActivityDetailActivity.class);
						intent.putExtra("activity_data", activityData);
						startActivityForResult(intent, ActivityDetailActivity.ACTIVITY_DELETE_REQUEST_CODE);
					}
				});
			}
		} else {
			activityAdapter.changeData(activityDatas);
		}
	}

	private class NotifyPraiseChangeObserver extends ContentObserver {

		public NotifyPraiseChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			try {
				String selection = "current_user_account = ? AND has_unread = 0";
				Cursor praisecursor = getContentResolver().query(NotifyPraiseProvider.WELVETOR_NOTIFY_PRAISE_URI, null,
						selection, new String[] { user_account }, null);
				if (praisecursor != null) {
					notify_praise_count = praisecursor.getCount();
					praisecursor.close();
				}
				updateNotifyCount();
			} catch (Exception e) {

			}
		}

	}

	private class NotifyCommunityChangeObserver extends ContentObserver {

		public NotifyCommunityChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			try {
				String selection = "current_user_account = ? AND has_unread = 0";
				Cursor communitycursor = getContentResolver().query(
						NotifyCommunityProvider.WELVETOR_NOTIFY_COMMUNITY_URI, null, selection, new String[] { user_account }, null);
				if (communitycursor != null) {
					notify_community_count = communitycursor.getCount();
					communitycursor.close();
				}
				updateNotifyCount();
			} catch (Exception e) {

			}
		}
	}

	private class NotifyCommentChangeObserver extends ContentObserver {

		public NotifyCommentChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			try {
				String selection = "current_user_account = ? AND has_unread = 0";
				Cursor commentcursor = getContentResolver().query(NotifyCommentProvider.WELVETOR_NOTIFY_COMMENT_URI,
						null, selection, new String[] { user_account }, null);
				if (commentcursor != null) {
					notify_comment_count = commentcursor.getCount();
					commentcursor.close();
				}
				updateNotifyCount();
			} catch (Exception e) {

			}
		}

	}

	private void updateNotifyCount() {
		if (notify_activity_count + notify_comment_count + notify_community_count + notify_praise_count > 0) {
			if (notify_activity_count + notify_comment_count + notify_community_count + notify_praise_count > 9) {
				if (notify_btn != null)
					notify_btn.setText("N");
			} else {
				if (notify_btn != null)
					notify_btn.setText("" + (notify_activity_count + notify_comment_count + notify_community_count + notify_praise_count));
			}
		} else {
			notify_btn.setText("0");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the event was deleted in its detail screen
		if (requestCode == ActivityDetailActivity.ACTIVITY_DELETE_REQUEST_CODE && resultCode == RESULT_OK) {
			getActivityDatas(false, true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		Log.e("water", "communtiy onDestroy");
		try {
			getContentResolver().unregisterContentObserver(notifyCommentChangeObserver);
			getContentResolver().unregisterContentObserver(notifyCommunityChangeObserver);
			getContentResolver().unregisterContentObserver(notifyPraiseChangeObserver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}
}
