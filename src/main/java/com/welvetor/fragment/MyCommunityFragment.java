/*
 * Shows the user's communities in a pull-to-refresh list: first the ones the user created, then a
 * paged list of the ones the user joined. A full load chains two POST requests. The created-list
 * request finishes by success, failure or encoding error, and each outcome starts the joined-list
 * request. That request then ends the refresh animation, hides the loading view and renders the
 * list. Both requests append to the shared communityDatas, each group headed by a marker row, and
 * the adapter and item-click handler index into that same list. Pull-down reruns the whole chain
 * from page 1, while pull-up fetches only further pages of joined communities.
 */
package com.welvetor.fragment;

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
import com.welvetor.activity.ActivityActivity;
import com.welvetor.activity.CommunityDetailActivity;
import com.welvetor.activity.CommunityStrangerActivity;
import com.welvetor.activity.CommunityVoteActivity;
import com.welvetor.adapter.MyCommunityAdapter;
import com.welvetor.common.Common;
import com.welvetor.databean.BeanCommunityData;
import com.welvetor.databean.CommunityData;
import com.welvetor.response.PublicCommunityMoreDataResponData;
import com.welvetor.response.PublicDataResponData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class MyCommunityFragment extends Fragment {

	/**
	 * Sent with every request; set by the one-argument constructor and read back from the
	 * arguments in onCreate.
	 */
	private String user_id;
	/**
	 * False until initMyCommunityList has built an adapter for the current view; reset in
	 * onCreateView so a new view gets its own adapter bound to its own list view.
	 */
	private boolean updateCategory;
	private LinearLayout loading_layout;
	private FinalHttp finalHttp;
	private PullToRefreshListView my_community_listview;
	/**
	 * Flat row list: marker rows (type MYCREATE or MYENTER, no communityData) and data rows,
	 * created ones first, then joined ones with later pages appended at the end.
	 */
	private ArrayList<BeanCommunityData> communityDatas;
	private MyCommunityAdapter communityAdapter;

	/**
	 * Current page of joined communities; the created list has no paging.
	 */
	private int my_community_pageno = 1;
	/**
	 * Page count from the last successful joined reply; it starts at 1, so before any reply a
	 * pull-up finds no more pages.
	 */
	private int my_community_page_size = 1;
	/**
	 * Handles only what 1001, which pull-up posts one second later when no page is left: it ends
	 * the refresh animation and shows a "no more content" toast.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1001:
				if(my_community_listview != null){
					my_community_listview.onRefreshComplete();
				}
				Common.showToast(getActivity(), R.string.no_more_content, Gravity.BOTTOM);
				break;
			}
		}
	};

	/**
	 * The framework needs a no-argument constructor to recreate the fragment; user_id then comes
	 * only from the arguments.
	 */
	public MyCommunityFragment() {
	}

	public MyCommunityFragment(String userid){
		this.user_id = userid;
		// also kept as an argument, which the system hands back when it rebuilds the fragment
		Bundle args = new Bundle();
		args.putString("user_id", userid);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the fragment to have arguments; getArguments() is null for a fragment built
		// with the empty constructor alone.
		user_id = getArguments().getString("user_id");
		finalHttp = new FinalHttp();
		// Starts loading before any view exists; communityDatas is created synchronously here,
		// which decides the branch taken in onCreateView.
		getMyCreateCommunityData(true, true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mycenter_community_layout, container, false);
		// Forces initMyCommunityList to create a fresh adapter for this new view instead of
		// updating the one bound to an old view.
		updateCategory = false;
		loading_layout = (LinearLayout)view.findViewById(R.id.loading_layout);

		my_community_listview = (PullToRefreshListView)view.findViewById(R.id.my_community_listview);
		my_community_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), (DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | 
						DateUtils.FORMAT_ABBREV_ALL));
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reloads both lists from page 1 without the full-screen loading view.
				getMyCreateCommunityData(false, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), (DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | 
						DateUtils.FORMAT_ABBREV_ALL));
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// get more data
				if(my_community_pageno >= my_community_page_size){
					Message msg = new Message();
					msg.what = 1001;
					myHandler.sendMessageDelayed(msg, 1000);
				}else{
					my_community_pageno++;
					getEnterCommunityData(false, false);
				}
			}
		});
		// On first creation onCreate has already set communityDatas to an empty list, so the else
		// branch binds an adapter to the list still being filled; the callbacks fill it and call
		// initMyCommunityList again. When a view is recreated, cached rows are shown with no
		// request.
		if(communityDatas == null){
			getMyCreateCommunityData(true, true);
		}else{
			initMyCommunityList();
		}
		return view;
	}

	private void getMyCreateCommunityData(boolean hasloading, boolean isfresh){
		if(isfresh){
			if(communityDatas == null){
				communityDatas = new ArrayList<BeanCommunityData>();
			}else{
				// Cleared in place because the adapter holds this same list object; changeData
				// makes it redraw empty at once.
				communityDatas.clear();
				if (communityAdapter != null) {
					communityAdapter.changeData(communityDatas);
				}
			}
			my_community_pageno = 1;
			if(loading_layout != null && hasloading){
				loading_layout.setVisibility(View.VISIBLE);
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getpersonalcreatecommunity");
		map.put("user_id", user_id);
		Gson gson = new Gson();
		String json = gson.toJson(map);
		Log.e("water", "json = " + json);
		try {
			// The body is the map as JSON with op and user_id only, so the whole created list
			// comes in one reply.
			finalHttp.post("http://www.campus-app.example/Home/OpenRead", new StringEntity(gson.toJson(map), "UTF-8"), null, new AjaxCallBack<Object>(){
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					Log.e("water", "result = " + result);
					PublicDataResponData publicDataResponData = Common.fromReply(result, PublicDataResponData.class);
					// an error page or other non-JSON body is taken as a false result
					if(publicDataResponData != null && publicDataResponData.result){
						Type type = new TypeToken<ArrayList<CommunityData>>() {}.getType();
						ArrayList<CommunityData> createCommunityDatas = gson.fromJson(publicDataResponData.data, type);
						// Rows are shown in the reverse of the order the server sent.
						Collections.reverse(createCommunityDatas);
						// An empty created list adds no marker, so that section does not appear at
						// all.
						if(createCommunityDatas.size() > 0){
							BeanCommunityData beanCommunityData = new BeanCommunityData();
							beanCommunityData.type = BeanCommunityData.COMMUNITY_TYPE_MYCREATE;
							communityDatas.add(beanCommunityData);
							for (int i = 0; i < createCommunityDatas.size(); i++) {
								BeanCommunityData beandata = new BeanCommunityData();
								beandata.type = BeanCommunityData.COMMUNITY_TYPE_DATA;
								beandata.communityData = createCommunityDatas.get(i);
								communityDatas.add(beandata);
							}
						}
					}
					// Chaining here keeps created rows ahead of joined rows in communityDatas, and
					// the joined section and rendering still happen even when this request fails.
					getEnterCommunityData(hasloading, isfresh);
				}
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					getEnterCommunityData(hasloading, isfresh);
				}
			});
		} catch (UnsupportedEncodingException e) {
			getEnterCommunityData(hasloading, isfresh);
		}
	}

	private void getEnterCommunityData(boolean hasloading, boolean isfresh){
		if(isfresh){
			// Resets the page again, because this method is also reached directly from pull-up
			// with isfresh false.
			my_community_pageno = 1;
			if(loading_layout != null && hasloading){
				loading_layout.setVisibility(View.VISIBLE);
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getpersonalentercommunity");
		map.put("user_id", user_id);
		// Only the joined list is paged.
		map.put("page_no", my_community_pageno);
		Gson gson = new Gson();
		String json = gson.toJson(map);
		Log.e("water", "json = " + json);
		try {
			finalHttp.post("http://www.campus-app.example/Home/OpenRead", new StringEntity(gson.toJson(map), "UTF-8"), null, new AjaxCallBack<Object>(){
				public void onSuccess(Object t) {
					super.onSuccess(t);
					if(my_community_listview != null){
						my_community_listview.onRefreshComplete();
					}
					if(loading_layout != null){
						loading_layout.setVisibility(View.GONE);
					}
					String result = t.toString();
					PublicCommunityMoreDataResponData publicCommunityMoreDataResponData = Common.fromReply(result, PublicCommunityMoreDataResponData.class);
					if(publicCommunityMoreDataResponData != null && publicCommunityMoreDataResponData.result){
						// Refreshed from every successful reply; it is the limit pull-up checks
						// before asking for another page.
						my_community_page_size = publicCommunityMoreDataResponData.community_page_size;
						Type type = new TypeToken<ArrayList<CommunityData>>() {}.getType();
						ArrayList<CommunityData> enterCommunityDatas = gson.fromJson(publicCommunityMoreDataResponData.data, type);
						if(enterCommunityDatas.size() > 0){
							// The MYENTER marker is added only on a fresh load whose first page is
							// non-empty; later pages go under it.
							if(isfresh){
								BeanCommunityData beanCommunityData = new BeanCommunityData();
								beanCommunityData.type = BeanCommunityData.COMMUNITY_TYPE_MYENTER;
								communityDatas.add(beanCommunityData);
							}
							for (int i = 0; i < enterCommunityDatas.size(); i++) {
								BeanCommunityData beandata = new BeanCommunityData();
								beandata.type = BeanCommunityData.COMMUNITY_TYPE_DATA;
								beandata.communityData = enterCommunityDatas.get(i);
								communityDatas.add(beandata);
							}
						}
					}
					// Runs even when the reply's result is false, so rows the created request
					// already added still show.
					initMyCommunityList();
				}
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// the page that failed is asked for again by the next pull-up
					if (!isfresh) {
						my_community_pageno--;
					}
					if(my_community_listview != null){
						my_community_listview.onRefreshComplete();
					}
					if(loading_layout != null){
						loading_layout.setVisibility(View.GONE);
					}
					// Still renders so created rows appear when only the joined request failed.
					initMyCommunityList();
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} catch (UnsupportedEncodingException e) {
			if(my_community_listview != null){
				my_community_listview.onRefreshComplete();
			}
			if(loading_layout != null){
				loading_layout.setVisibility(View.GONE);
			}
			initMyCommunityList();
			e.printStackTrace();
		}
	}
	/**
	 * Reuses the adapter bound to the current view when there is one; otherwise, if attached to an
	 * activity and the list exists, creates one, binds it and installs the click handler. With no
	 * activity it does nothing.
	 */
	protected void initMyCommunityList() {
		if(communityAdapter != null && updateCategory){
			communityAdapter.changeData(communityDatas);
		}else if(getActivity() != null && communityDatas != null){
			updateCategory = true;
			communityAdapter = new MyCommunityAdapter(getActivity(), communityDatas);
			if(my_community_listview != null){
				ListView actualListView = my_community_listview.getRefreshableView();
				actualListView.setAdapter(communityAdapter);
				my_community_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Positions count one row before the first list item: position 1 maps to
						// communityDatas[0], and a tap on position 0 is ignored.
						int index = position - 1;
						if(index >= 0){
							BeanCommunityData beanCommunityData = communityDatas.get(index);
							CommunityData data = beanCommunityData.communityData;
							// Marker rows have no communityData and open nothing.
							if(beanCommunityData.type == BeanCommunityData.COMMUNITY_TYPE_DATA && data != null){
								// Vote communities get both the id and the whole data object;
								// stranger communities get only the object.
								if(data.community_type == CommunityData.COMMUNITY_TYPE_VOTE){
									Intent intent = new Intent();
									intent.putExtra("communityid", data.community_id);
									intent.putExtra("communitydata", data);
									intent.setClass(getActivity(), CommunityVoteActivity.class);
									startActivity(intent);
								}else if(data.community_type == CommunityData.COMMUNITY_TYPE_STRANGER){
									Intent intent = new Intent();
									intent.putExtra("communitydata", data);
									intent.setClass(getActivity(), CommunityStrangerActivity.class);
									startActivity(intent);
								}else if(data.community_type != 1){
									if(data.community_type == 100){
										Intent intent = new Intent();
										intent.setClass(getActivity(), ActivityActivity.class);
										startActivity(intent);
									}else{
										Intent intent = new Intent();
										intent.putExtra("communityid", data.community_id);
										intent.setClass(getActivity(), CommunityDetailActivity.class);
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

}
