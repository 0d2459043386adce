/*
 * Shows one community's post list with pull-down refresh and pull-up paging, and lets the user
 * join or leave that community. The community arrives either whole in "communitydata" or as an id
 * in "communityid". With only an id, getCommunityInfo fetches the community first, and initView,
 * updateEnterButton and the first getCommunityPost run only after that fetch reports success.
 * Paging state sits in pageno and page_size, which the pull listeners and the post-list response
 * callback both read and write. Each server call posts a JSON map with an "op" field through
 * FinalHttp. A successful join also sends a chat command message to the community's publisher
 * through EMChatManager.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.adapter.CommunityPostAdapter;
import com.welvetor.common.Common;
import com.welvetor.databean.CommunityData;
import com.welvetor.databean.PostData;
import com.welvetor.response.PublicDataResponData;
import com.welvetor.response.PublicPostDataResponData;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class CommunityDetailActivity extends BaseActivity {

	private ImageView backImageView;
	private FinalHttp finalHttp;
	private CommunityData communityData;
	private TextView community_name;
	private ArrayList<PostData> communitypostDatas = new ArrayList<PostData>();
	private PullToRefreshListView mPullRefreshListView;
	private CommunityPostAdapter adapter;
	private ImageView detail_more_img, community_enter, community_exist, add_community_post_img;
	/**
	 * -1 means no community was identified; onCreate does no further setup while it stays -1.
	 */
	private int communityid = -1;
	private SharedPreferences sp;
	private String user_id, user_name, user_account, user_headicon;
	/**
	 * pageno is the 1-based page last requested and page_size the page count from the last
	 * successful response. With both starting at 1, a pull-up before the first response reports
	 * that there is no more content.
	 */
	private int pageno = 1, page_size = 1;
	public static final int COMMUNITY_ACTIVITY_TYPE = 100;
	private LinearLayout loading_layout;
	
	/**
	 * Runs 1000 ms after a pull-up past the last page. No request is made in that case, so this is
	 * what ends the refresh animation, and it also shows the "no more content" toast.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			case COMMUNITY_ACTIVITY_TYPE:
				if (mPullRefreshListView != null)
					mPullRefreshListView.onRefreshComplete();
				Common.showToast(CommunityDetailActivity.this, R.string.no_more_content, Gravity.BOTTOM);
				break;
			}
		}
	};
	
	private OnItemClickListener onItemClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent,View view,int position,long id)
		{
			// the pull-to-refresh header takes the first list position
			int index = position - 1;
			
			if (index >= 0)
			{
				PostData postData = communitypostDatas.get(index);
				if (postData != null)
				{
					Intent intent = new Intent();
					intent.setClass(CommunityDetailActivity.this, PostDetailActivity.class);
					intent.putExtra("postdata", postData);
					// Started for a result, so onActivityResult reloads the list from page 1 when
					// PostDetailActivity returns RESULT_OK.
					startActivityForResult(intent, PostDetailActivity.POST_DELETE_REQUEST_CODE);
				}
			}
		}
	};
	
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.detail_more_img:
				Intent intent = new Intent();
				intent.setClass(CommunityDetailActivity.this, CommunityInfoActivity.class);
				intent.putExtra("communitydata", communityData);
				startActivity(intent);
				break;
			case R.id.community_enter:
				enterCommunity();
				break;
			case R.id.community_exist:
				quitCommunity();
				break;
			case R.id.add_community_post_img:
			{
				Intent intent2 = new Intent();
				intent2.setClass(CommunityDetailActivity.this, AddPostActivity.class);
				intent2.putExtra("community_id", communityid);
				// Request code 103 is matched in onActivityResult, which reloads the list when
				// AddPostActivity returns RESULT_OK.
				startActivityForResult(intent2, 103);
			}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_detail);
		
		// getSerializable gives null when "communitydata" is absent, which selects the id-only
		// path below.
		communityData = (CommunityData) getIntent().getExtras().getSerializable("communitydata");
		
		if (communityData != null)
			communityid = communityData.community_id;
		else 
			communityid = getIntent().getExtras().getInt("communityid");
		
		if (communityid != -1)
		{
			finalHttp = new FinalHttp();
			
			// The signed-in user's fields come from the "adminInfo" preferences. user_account is
			// compared with the publisher account in updateEnterButton, and user_name and
			// user_headicon travel in the join command message.
			sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
			user_id = sp.getString("user_id", "");
			user_name = sp.getString("user_name", "");
			user_account = sp.getString("user_account", "");
			user_headicon = sp.getString("user_head_icon", "");
			
			loading_layout = (LinearLayout)findViewById(R.id.loading_layout);
			// Hidden at first; getCommunityInfo and getCommunityPost show it while their requests
			// run and hide it when they finish.
			loading_layout.setVisibility(View.GONE);
			
			// With the full object already present, the screen is built at once; otherwise the
			// same three steps run inside getCommunityInfo's success callback.
			if (communityData != null)
			{
				initView();
				
				community_name.setText(communityData.community_name);
				updateEnterButton();
				getCommunityPost(true, true);
			}
			else
			{
				getCommunityInfo();
			}
		}
	}
	
	/**
	 * Fetches the community by id from the read endpoint. On a true result it builds the screen as
	 * onCreate's direct path does. On a false result, a failure or an encoding error it only hides
	 * the overlay, and the screen stays without views or listeners.
	 */
	private void getCommunityInfo()
	{
		if (loading_layout != null) {
			loading_layout.setVisibility(View.VISIBLE);
		}
		
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("op", "getcommunitydatawithid");
		map.put("user_id", user_id);
		map.put("community_id", communityid);
		
		Log.e("water", "json = "+new Gson().toJson(map));

		try {
			finalHttp.post("http://www.app-server.example/Home/OpenRead", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					Log.e("water", "result = "+result);
					// The parsed object replaces communityData even when result is false, but the
					// views are built only when result is true.
					communityData = new Gson().fromJson(result, CommunityData.class);
					if (communityData != null && communityData.result)
					{
						initView();
						
						community_name.setText(communityData.community_name);
						updateEnterButton();
						getCommunityPost(true, true);
					}
					else
					{
						if (loading_layout != null) {
							loading_layout.setVisibility(View.GONE);
						}
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (loading_layout != null) {
						loading_layout.setVisibility(View.GONE);
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			if (loading_layout != null) {
				loading_layout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Must run before updateEnterButton, which uses community_enter and community_exist without a
	 * null check. The five clickable views share onClickListener, which dispatches on the view id.
	 */
	private void initView()
	{
		backImageView = (ImageView) findViewById(R.id.back_img);
		community_name = (TextView) findViewById(R.id.community_name);
		detail_more_img = (ImageView) findViewById(R.id.detail_more_img);
		community_enter = (ImageView) findViewById(R.id.community_enter);
		community_exist = (ImageView) findViewById(R.id.community_exist);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.community_post_listview);
		add_community_post_img = (ImageView) findViewById(R.id.add_community_post_img);
		
		backImageView.setOnClickListener(onClickListener);
		detail_more_img.setOnClickListener(onClickListener);
		add_community_post_img.setOnClickListener(onClickListener);
		community_enter.setOnClickListener(onClickListener);
		community_exist.setOnClickListener(onClickListener);

		// Pull-down reloads from page 1 without the full-screen overlay. Pull-up either asks for
		// the next page or, at the last page, posts the delayed handler message.
		mPullRefreshListView.setOnRefreshListener(
				new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(CommunityDetailActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

						getCommunityPost(false, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(CommunityDetailActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

						// Example: the first load reports page_size 3. Two pull-ups fetch pages 2
						// and 3, and the third sees 3 >= 3 and only shows "no more content".
						if (pageno >= page_size)
						{
							Message msg = new Message();
							msg.what = COMMUNITY_ACTIVITY_TYPE;
							mHandler.sendMessageDelayed(msg, 1000);
						}
						else
						{
							// Incremented before the request so the new page number goes into the
							// map; onFailure steps it back for appended loads.
							pageno++;
							getCommunityPost(false, false);
						}
					}

				});
	}
	
	/**
	 * The publisher sees neither button. For anyone else, community_enter_enable true means
	 * already joined and shows the exit button, while false shows the join button. enterCommunity
	 * and quitCommunity set that flag to true and false before calling here.
	 */
	private void updateEnterButton()
	{
		if (communityData.community_publisher_account.equals(user_account))
		{
			community_enter.setVisibility(View.GONE);
			community_exist.setVisibility(View.GONE);
		}
		else
		{
			if (communityData.community_enter_enable)
			{
				community_enter.setVisibility(View.GONE);
				community_exist.setVisibility(View.VISIBLE);
			}
			else
			{
				community_enter.setVisibility(View.VISIBLE);
				community_exist.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * hasloading decides whether the overlay appears, and only for fresh loads. isfresh empties
	 * the list and resets pageno to 1 before requesting; otherwise the current pageno is fetched
	 * and appended.
	 */
	private void getCommunityPost(final boolean hasloading, final boolean isfresh)
	{
		if (isfresh)
		{
			// Clearing and notifying before the request empties the visible list at once, while
			// the new first page is still loading.
			communitypostDatas.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			pageno = 1;
			if (loading_layout != null && hasloading) {
				loading_layout.setVisibility(View.VISIBLE);
			}
		}
		
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("op", "getnormalcommunityallpost");
		map.put("user_id", user_id);
		map.put("community_id", communityid);
		map.put("page_no", pageno);
		
		Log.e("water", "json = "+new Gson().toJson(map));

		try {
			finalHttp.post("http://www.app-server.example/Home/OpenRead", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// The refresh animation and overlay end on any response, before result is
					// checked, so a false result does not leave them running.
					if (mPullRefreshListView != null)
						mPullRefreshListView.onRefreshComplete();

					if (loading_layout != null) {
						loading_layout.setVisibility(View.GONE);
					}
					
					String result = t.toString();
					Log.e("water", "result = "+result);
					PublicPostDataResponData publicPostDataResponData = new Gson().fromJson(result, PublicPostDataResponData.class);
					if (publicPostDataResponData.result)
					{
						// page_size is refreshed on every successful page, so the next pull-up
						// compares pageno with the server's latest count.
						page_size = publicPostDataResponData.post_page_size;
						
						Type listType = new TypeToken<ArrayList<PostData>>(){}.getType();
						if (isfresh)
							communitypostDatas = new Gson().fromJson(publicPostDataResponData.data, listType);
						else
						{
							ArrayList<PostData> postDatas = new Gson().fromJson(publicPostDataResponData.data, listType);
							communitypostDatas.addAll(postDatas);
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
					if (mPullRefreshListView != null)
						mPullRefreshListView.onRefreshComplete();

					if (loading_layout != null) {
						loading_layout.setVisibility(View.GONE);
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			if (mPullRefreshListView != null)
				mPullRefreshListView.onRefreshComplete();

			if (loading_layout != null) {
				loading_layout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The first call creates the adapter over communitypostDatas and attaches the item click
	 * listener, so that listener is set only once. Later calls pass the current list to
	 * changeData.
	 */
	private void initListView() {
		if (adapter == null)
		{
			adapter = new CommunityPostAdapter(CommunityDetailActivity.this, communitypostDatas, finalHttp);
			
			ListView actualListView = mPullRefreshListView.getRefreshableView();
			actualListView.setAdapter(adapter);
			mPullRefreshListView.setOnItemClickListener(onItemClickListener);
		}
		else
		{
			adapter.changeData(communitypostDatas);
		}
	}
	
	/**
	 * Disables the join button and shows a progress dialog until the write request answers. On a
	 * true result it marks the user as joined, swaps the buttons and sends a command message to
	 * the publisher. On a false result it only closes the dialog and re-enables the button,
	 * without a toast.
	 */
	private void enterCommunity()
	{
		startProgressDialog(this, getString(R.string.waitting));
		community_enter.setEnabled(false);
		
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("op", "enternormalcommunity");
		map.put("user_id", user_id);
		map.put("community_id", communityid);
		
		Log.e("water", "json = "+new Gson().toJson(map));

		try {
			finalHttp.post("http://www.app-server.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					stopProgressDialog();
					community_enter.setEnabled(true);
					
					String result = t.toString();
					Log.e("water", "result = "+result);
					PublicDataResponData publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
					if (publicDataResponData.result)
					{
						// The command carries the MainTabActivity.ACTION_NOTIFY_COMMUNITY action
						// and is addressed to the publisher's account. The attributes carry the
						// community id and name and the joining user's name and head icon.
						EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
				        String action = MainTabActivity.ACTION_NOTIFY_COMMUNITY;
				        CmdMessageBody cmdBody = new CmdMessageBody(action);
				        //接收方username
				        String toUsername = communityData.community_publisher_account;
				        cmdMsg.setReceipt(toUsername);
				        cmdMsg.setAttribute("community_id", communityid);
				        cmdMsg.setAttribute("community_user_name", user_name);
				        cmdMsg.setAttribute("community_user_head_icon", user_headicon);
				        cmdMsg.setAttribute("community_name", communityData.community_name);
				        cmdMsg.setAttribute("to_user", toUsername);
				        cmdMsg.addBody(cmdBody);
				        
						Common.showToast(CommunityDetailActivity.this, R.string.enter_communitypost_success, Gravity.CENTER);
						// Local state and buttons change before the command is sent, so whether
						// the send succeeds or fails does not alter what the screen shows.
						communityData.community_enter_enable = true;
						updateEnterButton();
						
						EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
							@Override
							public void onSuccess() {
								
							}
							
							@Override
							public void onProgress(int progress, String status) {
							}
							
							@Override
							public void onError(int code, String message) {
								community_enter.setEnabled(true);
							}
						});
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					stopProgressDialog();
					community_enter.setEnabled(true);
					Log.e("water", "http strMsg = "+strMsg);
					Common.showToast(CommunityDetailActivity.this, R.string.enter_communitypost_fail, Gravity.CENTER);
				}
			});
		} catch (UnsupportedEncodingException e) {
			stopProgressDialog();
			community_enter.setEnabled(true);
			Log.e("water", "http e = "+e.getMessage().toString());
			e.printStackTrace();
			Common.showToast(CommunityDetailActivity.this, R.string.enter_communitypost_fail, Gravity.CENTER);
		}
	}
	
	/**
	 * Mirrors enterCommunity for leaving, with the exit button disabled during the request. A true
	 * result marks the user as not joined and swaps the buttons back. No command message is sent.
	 */
	private void quitCommunity()
	{
		startProgressDialog(this, getString(R.string.waitting));
		community_exist.setEnabled(false);
		
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("op", "quitnormalcommunity");
		map.put("user_id", user_id);
		map.put("community_id", communityData.community_id);
		
		Log.e("water", "json = "+new Gson().toJson(map));

		try {
			finalHttp.post("http://www.app-server.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					stopProgressDialog();
					community_exist.setEnabled(true);
					
					String result = t.toString();
					Log.e("water", "result = "+result);
					PublicDataResponData publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
					if (publicDataResponData.result)
					{
						Common.showToast(CommunityDetailActivity.this, R.string.quiet_communitypost_success, Gravity.CENTER);
						communityData.community_enter_enable = false;
						updateEnterButton();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					stopProgressDialog();
					community_exist.setEnabled(true);
					Log.e("water", "http strMsg = "+strMsg);
					Common.showToast(CommunityDetailActivity.this, R.string.quiet_communitypost_fail, Gravity.CENTER);
				}
			});
		} catch (UnsupportedEncodingException e) {
			stopProgressDialog();
			community_exist.setEnabled(true);
			Log.e("water", "http e = "+e.getMessage().toString());
			e.printStackTrace();
			Common.showToast(CommunityDetailActivity.this, R.string.quiet_communitypost_fail, Gravity.CENTER);
		}
	}

	/**
	 * Both codes lead to a full reload from page 1 with the overlay, because a deleted or added
	 * post shifts every later page. Any other request code or a non-OK result leaves the list
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PostDetailActivity.POST_DELETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			
			getCommunityPost(true, true);
			
		}
		else if (requestCode == 103 && resultCode == Activity.RESULT_OK)
		{
			getCommunityPost(true, true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
