/*
 * Shows the user's favorite posts as a paged, pull-to-refresh list built from a JSON POST request
 * with an operation name, user id and page number. Pulling down reloads page 1 and replaces the
 * list; pulling up appends the next page until pageno reaches the page count from the server.
 * Tapping a post opens its detail screen for a result, and a RESULT_OK reply triggers a fresh
 * reload. favoritePostDatas, pageno and page_size are shared by the refresh listener, the request
 * callback, the click handler and onActivityResult.
 */
package com.welvetor.activity;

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
import com.welvetor.adapter.MyFavoriteAdapter;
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

public class MyFavoriteActivity extends BaseActivity {

	private FinalHttp finalHttp;
	private SharedPreferences sp;
	private ImageView backImageView;
	private PullToRefreshListView mPullRefreshListView;
	private MyFavoriteAdapter myFavoriteAdapter;
	private String user_id;
	private ArrayList<PostData> favoritePostDatas = new ArrayList<PostData>();
	private LinearLayout loading_layout;
	/**
	 * 1-based number of the page last requested; a fresh load resets it to 1.
	 */
	private int pageno = 1;
	/**
	 * Page count from the last successful response; it starts at 1, so pull-up reports no more
	 * content until a response raises it.
	 */
	private int page_size = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favorite);
		finalHttp = new FinalHttp();
		sp = getSharedPreferences("adminInfo", MODE_PRIVATE); 
		user_id = sp.getString("user_id", "");
		initView();
		// initView has already run, so loading_layout exists and the first load can show it.
		getFavoritePost(true,true);
	}
	
	/**
	 * Handles message 100, which pull-up posts when no page is left: it closes the refresh
	 * indicator and shows a "no more content" toast.
	 */
	private Handler mHandler = new Handler(){ 
    	public void handleMessage(android.os.Message msg) { 
    	    super.handleMessage(msg);
    	    if(msg.what == 100){
    	    	if(mPullRefreshListView != null)
    	    		mPullRefreshListView.onRefreshComplete();
    	    	Common.showToast(MyFavoriteActivity.this, R.string.no_more_content, Gravity.BOTTOM);
    	    }
    	}
    };
    
	/**
	 * hasloading shows the loading layout, but only when isfresh is also true; isfresh clears the
	 * list, resets pageno and makes the callback replace the list instead of appending to it.
	 */
	private void getFavoritePost(boolean hasloading,boolean isfresh) {
		if(isfresh){
			favoritePostDatas.clear();
			pageno = 1;
			if(loading_layout != null && hasloading){
				loading_layout.setVisibility(View.VISIBLE);
			}
		}
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("op", "getpersonalfavorite");
		map.put("user_id", user_id);
		map.put("page_no", pageno);
		Log.e("water", "json = " +  new Gson().toJson(map));

		try {
			finalHttp.post("http://www.service.example/Home/OpenRead", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>(){

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					Log.e("water", "result = " +  result);
					// Refresh and loading views are released before parsing, so they close even
					// when result is false.
					if(mPullRefreshListView != null)
						mPullRefreshListView.onRefreshComplete();
					if(loading_layout != null){
						loading_layout.setVisibility(View.GONE);
					}
					PublicPostDataResponData postDataResponData = new Gson().fromJson(result, PublicPostDataResponData.class);
					if(postDataResponData.result){
						// Updated on every successful page; pull-up compares pageno with this
						// value.
						page_size  = postDataResponData.post_page_size;
						Type postType = new TypeToken<ArrayList<PostData>>(){}.getType();
						
						if(isfresh){
							// A fresh load replaces the list object; initListView then hands the
							// new reference to the adapter.
							favoritePostDatas = new Gson().fromJson(postDataResponData.data, postType);	
						}else{
							ArrayList<PostData> tempPostDatas = new Gson().fromJson(postDataResponData.data, postType);
							// A pull-up load adds the new page after the posts already shown.
							favoritePostDatas.addAll(tempPostDatas);
						}
						initListView();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					stopProgressDialog();
					if(mPullRefreshListView != null)
						mPullRefreshListView.onRefreshComplete();
					if(loading_layout != null){
						loading_layout.setVisibility(View.GONE);
					}
					Log.e("water", "获取hot post 失败" + errorNo);
				}
				
				
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			stopProgressDialog();
		}		
	}
	
    /**
     * The first successful load creates the adapter, which also receives finalHttp, and binds it
     * to the inner ListView; later loads only pass the current list.
     */
    protected void initListView() {
		if(myFavoriteAdapter == null){
			myFavoriteAdapter = new MyFavoriteAdapter(MyFavoriteActivity.this,favoritePostDatas,finalHttp);
			if(mPullRefreshListView != null){
				ListView actualListView = mPullRefreshListView.getRefreshableView();
				actualListView.setAdapter(myFavoriteAdapter);
		    	mPullRefreshListView.setOnItemClickListener(onItemClickListener);
			}
		}else{
			myFavoriteAdapter.changeData(favoritePostDatas);
		}		
	}
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// the first row of the list is the pull-to-refresh header
			position = position - 1; 
			// With 5 posts, positions 1 to 5 map to indexes 0 to 4; position 0, the header, and
			// any row past the data are ignored.
			if(position >= 0 && position <= favoritePostDatas.size() - 1){
				PostData postData = favoritePostDatas.get(position);
				Intent intent = new Intent();
				intent.setClass(MyFavoriteActivity.this, PostDetailActivity.class);
				intent.putExtra("postdata", postData);			
				// The request code lets onActivityResult recognise a reply from this detail
				// screen.
				startActivityForResult(intent, PostDetailActivity.POST_DELETE_REQUEST_CODE);
			}						
		}
    };

	private void initView() {
		backImageView = (ImageView)findViewById(R.id.back_img);
		backImageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MyFavoriteActivity.this.finish();
			}	
		});	
		loading_layout = (LinearLayout)findViewById(R.id.loading_layout);
		loading_layout.setVisibility(View.GONE);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnItemClickListener(onItemClickListener);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						MyFavoriteActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				
				getFavoritePost(false,true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						MyFavoriteActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);				
				// With page_size 2, the first pull requests page 2; the next pull finds 2 >= 2 and
				// only posts the delayed message.
				if(pageno >= page_size){
					Message msg = new Message();
					msg.what = 100;
					mHandler.sendMessageDelayed(msg, 1000);
				}else{
					pageno = pageno + 1;
					getFavoritePost(false,false);
				}
			}		
		});
		
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// reload the favorites when the post detail reports a change
		if(requestCode == PostDetailActivity.POST_DELETE_REQUEST_CODE && resultCode == RESULT_OK){
			// A fresh reload from page 1 with the loading layout, so the list matches the server
			// after the detail screen returns RESULT_OK.
			getFavoritePost(true,true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
