/*
 * Fills a pull-to-refresh grid with activities of category 2 and opens a detail screen for a
 * tapped item. The user id comes from preferences in onCreate. onResume fetches only until an
 * adapter exists, after which only a pull-down reloads. getActivityDatas posts a JSON request, and
 * its callback parses the list, builds the adapter on the first success and passes new lists to it
 * later. The grid reuses the hot fragment's layout and ids, and onCreateView reattaches a
 * surviving adapter when the view is rebuilt.
 */
package com.welvetor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.activity.ActivityDetailActivity;
import com.welvetor.adapter.ActivityAdapter;
import com.welvetor.databean.ActivityData;
import com.welvetor.response.PublicDataResponData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class ActivityIndoorFragment extends ActivityBaseFragment {
	private SharedPreferences sp;

	private FinalHttp finalHttp;

	/**
	 * Empty string when preferences hold no id; it is still sent in every request.
	 */
	private String user_id;

	private PullToRefreshGridView mPullRefreshGridView;

	private ArrayList<ActivityData> activityDatas;

	/**
	 * Marks a load started by pull-down; every outcome of the request sets it back to false.
	 */
	private boolean isRefresh = false;

	/**
	 * Its presence is what stops onResume from loading again.
	 */
	private ActivityAdapter activityAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finalHttp = new FinalHttp();
		sp = getActivity().getSharedPreferences("adminInfo",
				Context.MODE_PRIVATE);
		user_id = sp.getString("user_id", "");
		activityDatas = new ArrayList<ActivityData>();
	}

	@Override
	public void onResume() {

		super.onResume();
		Log.e("water", "onResume");
		// Only the first resume loads, so returning from the detail screen does not reload.
		if (activityAdapter == null) {
			getActivityDatas();
		}
	}

	@Override
	public void getActivityDatas() {
		// the progress dialog is only shown when not pulled to refresh
		if (!isRefresh) {
			startProgressDialog();
		}
		// The list is empty from here on; a successful reply assigns a freshly parsed list, while
		// any other outcome leaves it empty.
		activityDatas.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getactivity");
		map.put("user_id", user_id);
		// Category 2 selects this tab's activities; the request is otherwise the same as the hot
		// tab's.
		map.put("activity_category", 2);

		// Gson writes the map as one JSON object with the number unquoted, e.g.
		// "activity_category":2, in no fixed key order.
		String json = new Gson().toJson(map);
		Log.e("water", "json = " + json);
		try {
			// Asynchronous: the method returns before any reply, and all result handling happens
			// in the callback.
			finalHttp.post("http://www.app-host.example/Home/Open/index",
					new StringEntity(json, "UTF-8"), null,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("water", "获取hot post 失败" + errorNo);
							// Cleared so that a later non-pull load shows the dialog again.
							isRefresh = false;
							stopProgressDialog();
							if (mPullRefreshGridView != null) {
								mPullRefreshGridView.onRefreshComplete();
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							isRefresh = false;
							if (mPullRefreshGridView != null) {
								mPullRefreshGridView.onRefreshComplete();
							}
							stopProgressDialog();
							String result = t.toString();
							Log.e("water", "result = " + result);
							PublicDataResponData publicDataResponData = Common.fromReply(result, PublicDataResponData.class);
							// An empty or non-JSON body leaves the list as a false result does.
							if (publicDataResponData != null && publicDataResponData.result) {
								// Gson needs this TypeToken to keep the ArrayList<ActivityData>
								// element type at runtime.
								Type type = new TypeToken<ArrayList<ActivityData>>() {
								}.getType();
								activityDatas = new Gson()
										.fromJson(publicDataResponData.data,
												type);
								// On the first success the adapter is created; if the grid is not
								// set yet, onCreateView attaches it later.
								if (activityAdapter == null) {
									activityAdapter = new ActivityAdapter(
											getActivity(), activityDatas);
									if (mPullRefreshGridView != null) {
										GridView actualListView = mPullRefreshGridView
												.getRefreshableView();
										actualListView
												.setAdapter(activityAdapter);
									}
								} else {
									activityAdapter.changeData(activityDatas);
								}
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			isRefresh = false;
			stopProgressDialog();
			if (mPullRefreshGridView != null) {
				mPullRefreshGridView.onRefreshComplete();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Shares the hot tab's layout and grid id.
		View view = inflater.inflate(R.layout.activity_hot_fragment, container,
				false);
		mPullRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.activity_hot_grid);
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Must precede the call, because getActivityDatas checks it to skip the
						// dialog while the pull header shows progress.
						isRefresh = true;
						getActivityDatas();
					}

					// Left empty, so pulling up loads nothing more.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {

					}

				});
		// Needed because a rebuilt view gets no fresh fetch once the adapter exists.
		if (activityAdapter != null) {
			GridView actualListView = mPullRefreshGridView.getRefreshableView();
			actualListView.setAdapter(activityAdapter);
		}
		mPullRefreshGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						ActivityData activityData = (ActivityData) parent
								.getAdapter().getItem(position);
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								ActivityDetailActivity.class);
						intent.putExtra("activity_data", activityData);
						// The request code comes back to the host activity's onActivityResult,
						// because the activity starts the detail screen.
						getActivity().startActivityForResult(intent, ActivityDetailActivity.ACTIVITY_DELETE_REQUEST_CODE);
					}
				});
		return view;
	}

}
