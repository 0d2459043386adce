/*
 * Shows a paged, pull-to-refresh list of communities for the one category passed in the launching
 * intent. onCreate reads the user id from shared preferences and the category, builds the views
 * and requests page 1. Each request posts a JSON body with an operation name, user id, category
 * and page number. Pulling down reloads from page 1 and replaces the list. Pulling up fetches the
 * next page and appends it, until pageno reaches the page count from the last response.
 * communityDatas, pageno and page_size are shared by the refresh listener, the request callback
 * and the item-click handler.
 */
package com.welvetor.activity;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.adapter.CommunityMoreAllAdapter;
import com.welvetor.common.Common;
import com.welvetor.databean.BeanCommunityData;
import com.welvetor.databean.CommunityData;
import com.welvetor.response.PublicCommunityMoreDataResponData;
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

public class MoreCommunityActivity extends Activity {
	
	/**
	 * Category from the "community_type" extra; initView compares it with the BeanCommunityData
	 * constants to pick the title, and getCommunityDatas subtracts one to get the request's
	 * category.
	 */
	private int community_type;	
	
	private FinalHttp finalHttp;
	private TextView community_more_txt;
	private TextView create_community_txt;
	private PullToRefreshListView mPullToRefreshListView;
	private SharedPreferences sp;
	private CommunityMoreAllAdapter adapter;
	private String user_id;
	private ArrayList<CommunityData> communityDatas;
	private LinearLayout loading_layout;
	
	/**
	 * 1-based number of the page last requested; a fresh load resets it to 1 and each pull-up that
	 * fetches another page adds one.
	 */
	private int pageno = 1;
	/**
	 * Page count from the last successful response; it starts at 1, so pull-up reports no more
	 * content until a response raises it.
	 */
	private int page_size = 1;
	
	/**
	 * Handles message 100, which pull-up posts when no page is left: it closes the refresh
	 * indicator and shows a "no more content" toast at the bottom.
	 */
	private Handler mHandler = new Handler(){ 
    	public void handleMessage(android.os.Message msg) { 
    	    super.handleMessage(msg);
    	    if(msg.what == 100){
    	    	if(mPullToRefreshListView != null)
    	    		mPullToRefreshListView.onRefreshComplete();
    	    	Common.showToast(MoreCommunityActivity.this, R.string.no_more_content, Gravity.BOTTOM);
    	    }
    	}
    };
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_community);
		finalHttp = new FinalHttp();
		sp = getSharedPreferences("adminInfo", MODE_PRIVATE); 
		user_id = sp.getString("user_id", "");
		// Bundle.getInt returns 0 when the key is missing, so the category becomes -1 and
		// getCommunityDatas sends nothing.
		community_type = getIntent().getExtras().getInt("community_type");
		
		communityDatas = new ArrayList<CommunityData>();
		
		// initView must run first so that loading_layout and the list exist when the first request
		// shows the loading layout and its callback closes the refresh.
		initView();
		getCommunityDatas(true,true);
	}

	private void initView() {
		loading_layout = (LinearLayout)findViewById(R.id.loading_layout);
		// Kept hidden until a fresh load that asks for it with hasloading.
		loading_layout.setVisibility(View.GONE);
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.community_grid);
		create_community_txt = (TextView)findViewById(R.id.create_community_txt);
		create_community_txt.setOnClickListener(onClickListener);
		community_more_txt = (TextView)findViewById(R.id.community_more_txt);
		// If the type matches none of the three constants, the title keeps whatever text the
		// layout gives it.
		if(community_type == BeanCommunityData.COMMUNITY_TYPE_NEWEST)
			community_more_txt.setText(R.string.newest);
		else if(community_type == BeanCommunityData.COMMUNITY_TYPE_GOOD)
			community_more_txt.setText(R.string.good);
		else if(community_type == BeanCommunityData.COMMUNITY_TYPE_RECOMMEND)
			community_more_txt.setText(R.string.recommend);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						MoreCommunityActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				
				// Fresh reload of page 1 without the loading layout, because the list's own pull
				// indicator is already showing.
				getCommunityDatas(false,true);
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						MoreCommunityActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);	
				
				// With page_size 3, the first two pulls request pages 2 and 3; on the third pull 3
				// >= 3, so only the delayed message is posted.
				if(pageno >= page_size){
					Message msg = new Message();
					msg.what = 100;
					mHandler.sendMessageDelayed(msg, 1000);
				}else{
					pageno = pageno + 1;
					getCommunityDatas(false,false);
				}
				
			}
			
		});
	}
	
	/**
	 * hasloading shows the loading layout, but only when isfresh is also true; isfresh clears the
	 * list, resets pageno to 1 and makes the callback replace the list instead of appending to it.
	 */
	private void getCommunityDatas(boolean hasloading,boolean isfresh) {
		// the server's categories are zero-based, community types start at 1
		int community_category = community_type - 1;
		// No request is sent for a negative category; the refresh indicator and loading layout are
		// left as they are.
		if(community_category < 0)
			return;
		if(isfresh){
			communityDatas.clear();
			pageno = 1;
			if(loading_layout != null && hasloading){
				loading_layout.setVisibility(View.VISIBLE);
			}
		}
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("op", "newgetcommunitywithcategory");
		map.put("user_id", user_id);
		map.put("commutity_category", community_category);
		map.put("page_no", pageno);
		Log.e("water", "json = " +  new Gson().toJson(map));
		try {
			// Building the UTF-8 StringEntity declares UnsupportedEncodingException; the catch
			// below releases the refresh indicator and loading layout in that case.
			finalHttp.post("http://www.service.example/Home/OpenRead", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>(){

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					
					// The indicator and loading layout are released before parsing, so they close
					// even when the server reports result false.
					if(mPullToRefreshListView != null)
						mPullToRefreshListView.onRefreshComplete();
					if(loading_layout != null)
						loading_layout.setVisibility(View.GONE);
					
					String result = t.toString();
					Log.e("water", "result = " +  result);	
					PublicCommunityMoreDataResponData pCommunityMoreDataResponData = new Gson().fromJson(result, PublicCommunityMoreDataResponData.class);
					// On result false the list and page_size stay unchanged and the adapter is not
					// updated.
					if(pCommunityMoreDataResponData.result){
						// Updated on every successful page, so the next pull-up compares against
						// the latest count.
						page_size  = pCommunityMoreDataResponData.community_page_size;
						Type listType = new TypeToken<ArrayList<CommunityData>>(){}.getType();	
						if(isfresh){
							// A fresh load replaces the list object, so initListView must hand the
							// new reference to the adapter.
							communityDatas = new Gson().fromJson(pCommunityMoreDataResponData.data, listType);
						}else{
							ArrayList<CommunityData> tempCommunityDatas = new Gson().fromJson(pCommunityMoreDataResponData.data, listType);
							// A pull-up load adds the new page after the rows already shown.
							communityDatas.addAll(tempCommunityDatas);
						}
						initListView();
					}
				}



				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(mPullToRefreshListView != null)
						mPullToRefreshListView.onRefreshComplete();
					if(loading_layout != null)
						loading_layout.setVisibility(View.GONE);
					Log.e("water", "获取社区 失败" + errorNo);				
				}
				
			});
		} catch (UnsupportedEncodingException e) {
			if(mPullToRefreshListView != null)
				mPullToRefreshListView.onRefreshComplete();
			if(loading_layout != null)
				loading_layout.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}
	
    /**
     * The first successful load creates the adapter, attaches it to the inner ListView and sets
     * the item click handler. Later loads pass the current list, which may be a new object after a
     * fresh load.
     */
    private void initListView() {
		if(adapter == null){
			adapter = new CommunityMoreAllAdapter(MoreCommunityActivity.this,communityDatas);
			ListView actualListView = mPullToRefreshListView.getRefreshableView();
			actualListView.setAdapter(adapter);
			mPullToRefreshListView.setOnItemClickListener(onItemClickListener);
		}else{
			adapter.changeData(communityDatas);
		}		
	}

	/**
	 * Only the create-community text is registered with this listener; it opens the create screen.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){
    	@Override
    	public void onClick(View v) {
    		if(v.getId() == R.id.create_community_txt){
    			Intent intent = new Intent();
    			intent.setClass(MoreCommunityActivity.this, CreateCommunityActivity.class);
    			startActivity(intent);
    		}
    	}
    };
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// the first row of the list is the pull-to-refresh header
			int index = position - 1;
			if(index < 0)
				return;
			// index maps the row position to communityDatas, which must match the list the adapter
			// shows.
			CommunityData communityData = communityDatas.get(index);
			if(communityData == null)
				return;
			
			// Type 100 opens ActivityActivity with no extras; any other type opens
			// CommunityDetailActivity with the community id.
			if(communityData.community_type == 100){
				Intent intent = new Intent();
				intent.setClass(MoreCommunityActivity.this, ActivityActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.putExtra("communityid", communityData.community_id);
				intent.setClass(MoreCommunityActivity.this, CommunityDetailActivity.class);
				startActivity(intent);
			}
			
		}
    	
    };

}
