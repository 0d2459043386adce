/*
 * Shows the user's created activities and entered activities in one list, with a header row before
 * each group. onCreate reads the user id, then getCreateActivityData posts the first request. On
 * success, failure or encoding error, that request calls getEnterActivityData, so the
 * entered-activities request starts only after the first one finishes. Each successful response
 * adds a header and one row per activity to myActivityDatas, the list the adapter shows. Clicking
 * a data row opens the activity's detail screen.
 */
package com.welvetor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvetor.R;
import com.welvetor.adapter.MyActivityAdapter;
import com.welvetor.databean.ActivityData;
import com.welvetor.databean.MyActivityData;
import com.welvetor.response.PublicDataResponData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class MyActivityActivity extends BaseActivity {

	private FinalHttp finalHttp;
	private SharedPreferences sp;
	private ImageView backImageView;
	private ListView favoriteListView;
	private MyActivityAdapter myActivityAdapter;
	private String user_id;
	/**
	 * Parsed activities created by the user; each successful response replaces it.
	 */
	private ArrayList<ActivityData> createactivityDatas = new ArrayList<ActivityData>();
	/**
	 * Parsed activities the user has entered; each successful response replaces it.
	 */
	private ArrayList<ActivityData> enteractivityDatas = new ArrayList<ActivityData>();
	/**
	 * Rows the adapter shows, header rows mixed with data rows; both init methods append to it.
	 */
	private ArrayList<MyActivityData> myActivityDatas = new ArrayList<MyActivityData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_activity);
		// Runs before the requests so the adapter exists when their callbacks call changeData.
		initView();
		finalHttp = new FinalHttp();
		sp = getSharedPreferences("adminInfo", MODE_PRIVATE); 
		user_id = sp.getString("user_id", "");
		getCreateActivityData();
		
	}
	
	private void initView() {		
		backImageView = (ImageView)findViewById(R.id.back_img);
		backImageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MyActivityActivity.this.finish();
			}	
		});
		favoriteListView = (ListView)findViewById(R.id.favorite_listview);
		
		// The adapter is bound to myActivityDatas from the start and shows nothing until a
		// response adds rows.
		myActivityAdapter = new MyActivityAdapter(MyActivityActivity.this,myActivityDatas);
		favoriteListView.setAdapter(myActivityAdapter);
		favoriteListView.setOnItemClickListener(onItemClickListener);
	

	}

	private void getCreateActivityData() {
		// Cleared only here, at the start of the chain; getEnterActivityData does not clear it, so
		// calling that method alone would append duplicate rows.
		myActivityDatas.clear();
		// Each request opens its own progress dialog, and every callback path closes it before the
		// next request opens another.
		startProgressDialog(MyActivityActivity.this,getString(R.string.loading));
		createactivityDatas.clear();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("op", "getpersonalcreateactivity");
		map.put("user_id", user_id);
		
		Log.e("water", "json = " +  new Gson().toJson(map));

		try {
			finalHttp.post("http://www.service.example/Home/OpenRead", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);		
					stopProgressDialog();
					// The entered request starts before this response is parsed, so it runs
					// whether or not this result is true.
					getEnterActivityData();
					String result = t.toString();
					Log.e("water", "result = " +  result);	
					PublicDataResponData publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
					if(publicDataResponData.result){
						Type activityDatasType = new TypeToken<ArrayList<ActivityData>>(){}.getType();
						createactivityDatas = new Gson().fromJson(publicDataResponData.data, activityDatasType);	
						
						// Not reached when result is false, so the created group, header included,
						// is left out of the list.
						initCreateactivityList();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					stopProgressDialog();
					// On failure the created group is skipped, but the entered group is still
					// requested.
					getEnterActivityData();
					super.onFailure(t, errorNo, strMsg);				
				}
				
				
			});
		} catch (UnsupportedEncodingException e) {
			stopProgressDialog();
			getEnterActivityData();
			e.printStackTrace();
		}
	}
	

	private void getEnterActivityData() {
		startProgressDialog(MyActivityActivity.this,getString(R.string.loading));
		enteractivityDatas.clear();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("op", "getpersonalenteractivity");
		map.put("user_id", user_id);
		
		Log.e("water", "json = " +  new Gson().toJson(map));

		try {
			finalHttp.post("http://www.service.example/Home/OpenRead", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);		
					stopProgressDialog();
					String result = t.toString();
					Log.e("water", "result = " +  result);	
					PublicDataResponData publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
					if(publicDataResponData.result){
						Type activityDatasType = new TypeToken<ArrayList<ActivityData>>(){}.getType();
						enteractivityDatas = new Gson().fromJson(publicDataResponData.data, activityDatasType);	
						initEnteractivityList();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					stopProgressDialog();	
				}
				
				
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			stopProgressDialog();
		}
		
		
	}

	/**
	 * With 2 created activities, this adds 3 rows: a TYPE_CREATE_ACTIVITY_TITLE header, then 2
	 * TYPE_MY_ACTIVITY_DATA rows.
	 */
	private void initCreateactivityList() {
		// header row for the created activities
		MyActivityData firstMyActivityData = new MyActivityData();
		firstMyActivityData.type = MyActivityData.TYPE_CREATE_ACTIVITY_TITLE;
		myActivityDatas.add(firstMyActivityData);
		
		for(int i = 0;i < createactivityDatas.size();i++){
			MyActivityData myActivityData = new MyActivityData();
			myActivityData.type = MyActivityData.TYPE_MY_ACTIVITY_DATA;
			myActivityData.activityData = createactivityDatas.get(i);
			myActivityDatas.add(myActivityData);
		}
		// Passes the same list object the adapter was built with, after the rows are added.
		myActivityAdapter.changeData(myActivityDatas);
	}
	
	private void initEnteractivityList() {
		// header row for the entered activities
		MyActivityData firstMyActivityData = new MyActivityData();
		firstMyActivityData.type = MyActivityData.TYPE_ENTER_ACTIVITY_TITLE;
		myActivityDatas.add(firstMyActivityData);
		
		// Entered rows go after whatever myActivityDatas already holds, with their header first.
		for(int i = 0;i < enteractivityDatas.size();i++){
			MyActivityData myActivityData = new MyActivityData();
			myActivityData.type = MyActivityData.TYPE_MY_ACTIVITY_DATA;
			myActivityData.activityData = enteractivityDatas.get(i);
			myActivityDatas.add(myActivityData);
		}
		myActivityAdapter.changeData(myActivityDatas);
	}

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item comes from the adapter by position; header rows are ignored and only data
			// rows open the detail screen.
			MyActivityData myActivityData  = (MyActivityData)parent.getAdapter().getItem(position);
			if(myActivityData.type == MyActivityData.TYPE_MY_ACTIVITY_DATA){
				Intent intent = new Intent();
				intent.setClass(MyActivityActivity.this, ActivityDetailActivity.class);
				// The activity object is passed whole as an extra, so ActivityData must be
				// Serializable or Parcelable.
				intent.putExtra("activity_data", myActivityData.activityData);
				startActivity(intent);
			}
			
		}
    	
    };
}
