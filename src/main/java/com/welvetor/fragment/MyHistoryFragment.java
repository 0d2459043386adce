/*
 * Shows the user's history in a paged pull-to-refresh list. getHistoryData posts a request for one
 * page, and a successful reply ends the refresh, hides the loading view and either replaces
 * myHistoryDatas (fresh load) or appends to it before initHistoryListView updates or builds the
 * adapter. Pull-down reloads from page 1; pull-up fetches the next page until my_history_pageno
 * reaches my_history_page_size. Tapping a row opens a post, community or activity screen chosen by
 * history_type, and a post screen that returns RESULT_OK triggers a reload from page 1.
 */
package com.welvetor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvetor.R;
import com.welvetor.activity.ActivityDetailActivity;
import com.welvetor.activity.CommunityDetailActivity;
import com.welvetor.activity.PostDetailActivity;
import com.welvetor.adapter.MyHistoryAdapter;
import com.welvetor.common.Common;
import com.welvetor.databean.MyHistoryData;
import com.welvetor.response.PublicHistoryDataResponData;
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

public class MyHistoryFragment extends Fragment {

	/**
	 * False until initHistoryListView has built an adapter for the current view; onCreateView
	 * resets it.
	 */
	private boolean updateCategory;
	private String user_id;
	private LinearLayout loading_layout;
	private FinalHttp finalHttp; 
	private PullToRefreshListView my_history_listview;
	private ArrayList<MyHistoryData> myHistoryDatas;
	private MyHistoryAdapter historyAdapter;
	
	/**
	 * Current history page, sent as page_no; 1 on every fresh load.
	 */
	private int my_history_pageno = 1;
	/**
	 * Page count from the last successful reply; starting at 1, pull-up shows "no more content"
	 * until a reply says otherwise.
	 */
	private int my_history_page_size = 1;
	/**
	 * Handles only what 1000, posted one second after a pull-up with no page left: ends the
	 * refresh and shows a toast.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1000:
				if(my_history_listview != null){
					my_history_listview.onRefreshComplete();
				}
				Common.showToast(getActivity(), R.string.no_more_content, Gravity.BOTTOM);
				break;
			}
		}
	};
	
	public MyHistoryFragment() {
	}

	public MyHistoryFragment(String userid){
		this.user_id = userid;
		// also kept as an argument, which the system hands back when it rebuilds the fragment
		Bundle args = new Bundle();
		args.putString("user_id", userid);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments to be set; unlike the community fragment, no data is requested here.
		user_id = getArguments().getString("user_id");
		finalHttp = new FinalHttp();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mycenter_history_layout, container, false);
		updateCategory = false;
		loading_layout = (LinearLayout)view.findViewById(R.id.loading_layout);
		my_history_listview = (PullToRefreshListView)view.findViewById(R.id.my_history_listview);
		my_history_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), (DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | 
						DateUtils.FORMAT_ABBREV_ALL));
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getHistoryData(false, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), (DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | 
						DateUtils.FORMAT_ABBREV_ALL));
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if(my_history_pageno >= my_history_page_size){
					Message msg = new Message();
					msg.what = 1000;
					myHandler.sendMessageDelayed(msg, 1000);
				}else{
					my_history_pageno++;
					getHistoryData(false, false);
				}
			}
		});
		// The first view triggers the load; a recreated view reuses the cached rows without a
		// request.
		if(myHistoryDatas == null){
			getHistoryData(true, true);
		}else{
			// Passing true makes an existing adapter run clearHeap before it takes the data.
			initHistoryListView(true);
		}
		return view;
	}
	
	private void getHistoryData(boolean hasloading, boolean isfresh){
		if(isfresh){
			if(myHistoryDatas == null){
				myHistoryDatas = new ArrayList<MyHistoryData>();
			}else{
				// Cleared in place so the adapter, which holds this list, redraws empty right
				// away.
				myHistoryDatas.clear();
				if (historyAdapter != null) {
					historyAdapter.changeData(myHistoryDatas);
				}
			}
			my_history_pageno = 1;
			if(loading_layout != null && hasloading){
				loading_layout.setVisibility(View.VISIBLE);
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getpersonalhistory");
		map.put("user_id", user_id);
		// Example: a pull-up from page 2 with page_size 4 sends page_no 3.
		map.put("page_no", my_history_pageno);
		Gson gson = new Gson();
		String json = gson.toJson(map);
		Log.e("water", "json = " + json);
		try {
			finalHttp.post("http://www.campus-app.example/Home/OpenRead", new StringEntity(gson.toJson(map), "UTF-8"), null, new AjaxCallBack<Object>(){
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					if(my_history_listview != null){
						my_history_listview.onRefreshComplete();
					}
					if(loading_layout != null){
						loading_layout.setVisibility(View.GONE);
					}
					Log.e("water", "result = " + result);
					PublicHistoryDataResponData publicHistoryDataResponData = gson.fromJson(result, PublicHistoryDataResponData.class);
					if(publicHistoryDataResponData.result){
						my_history_page_size = publicHistoryDataResponData.history_page_size;
						Type type = new TypeToken<ArrayList<MyHistoryData>>() {}.getType();
						if(isfresh){
							// A fresh load swaps in a new list object; the adapter gets it through
							// changeData in initHistoryListView, and the click handler sees it
							// because it reads the field.
							myHistoryDatas = gson.fromJson(publicHistoryDataResponData.data, type);
						}else{
							ArrayList<MyHistoryData> historyDatas = gson.fromJson(publicHistoryDataResponData.data, type);
							// Later pages extend the list the adapter already holds.
							myHistoryDatas.addAll(historyDatas);
						}
						// Rendering happens only when result is true; otherwise the list stays as
						// it was, which after a fresh load means empty.
						initHistoryListView(isfresh);
					}
				}
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// the page that failed is asked for again by the next pull-up
					if (!isfresh) {
						my_history_pageno--;
					}
					if(my_history_listview != null){
						my_history_listview.onRefreshComplete();
					}
					if(loading_layout != null){
						loading_layout.setVisibility(View.GONE);
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			if(my_history_listview != null){
				my_history_listview.onRefreshComplete();
			}
			if(loading_layout != null){
				loading_layout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * isfresh only matters when an adapter for this view already exists.
	 */
	protected void initHistoryListView(boolean isfresh) {
		if(historyAdapter != null && updateCategory){
			if(isfresh) historyAdapter.clearHeap();
			historyAdapter.changeData(myHistoryDatas);
		}else if(getActivity() != null && myHistoryDatas != null){
			updateCategory = true;
			historyAdapter = new MyHistoryAdapter(getActivity(), myHistoryDatas);
			if(my_history_listview != null){
				ListView actualListView = my_history_listview.getRefreshableView();
				actualListView.setAdapter(historyAdapter);
				my_history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Position 0 is not a data row; position n maps to myHistoryDatas[n - 1].
						int index = position - 1;
						if(index >= 0){
							MyHistoryData myHistoryData = myHistoryDatas.get(index);
							// Rows with no id open nothing.
							if(myHistoryData == null || myHistoryData.history_id == 0){
								return;
							}else{
								if(myHistoryData.history_type == 0){
									Intent intent = new Intent();
									intent.setClass(getActivity(), PostDetailActivity.class);
									intent.putExtra("postid", myHistoryData.history_id);
									// Started from the fragment so this fragment's
									// onActivityResult gets the reply under this request code.
									startActivityForResult(intent, PostDetailActivity.POST_DELETE_REQUEST_CODE);
								}else if(myHistoryData.history_type == 1){
									Intent intent = new Intent();
									intent.putExtra("communityid", myHistoryData.history_id);
									intent.setClass(getActivity(), CommunityDetailActivity.class);
									startActivity(intent);
								}else if(myHistoryData.history_type == 2){
									// Type 2 rows open the activity screen only when
									// history_status is neither 0 nor 2; any other history_type
									// opens nothing.
									if(myHistoryData.history_status != 0 && myHistoryData.history_status != 2){
										Intent intent = new Intent();
										intent.setClass(getActivity(), ActivityDetailActivity.class);
										intent.putExtra("activity_id", myHistoryData.history_id);
										startActivity(intent);
									}
								}
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("water", "myhistoryfragment onActivityResult");
		// Only a RESULT_OK from a post screen opened above reloads the whole history from page 1
		// with the loading view.
		if(requestCode == PostDetailActivity.POST_DELETE_REQUEST_CODE && resultCode == Activity.RESULT_OK){
			getHistoryData(true, true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
