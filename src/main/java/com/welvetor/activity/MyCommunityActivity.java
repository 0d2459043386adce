/*
 * Shows the communities a user created and the ones they joined in one list, with a title row
 * heading each section. onCreate reads the saved user id and starts the created-communities
 * request. That request's callback then starts the joined-communities request, whatever the
 * outcome. Each successful response is parsed into CommunityData and appended to the shared
 * myCommunityDatas list, which the adapter displays. Tapping a community row opens its detail
 * screen.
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
import com.welvetor.adapter.MyCommunityAdapter;
import com.welvetor.databean.CommunityData;
import com.welvetor.databean.MyCommunityData;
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

public class MyCommunityActivity extends BaseActivity {
	
	private ImageView backImageView;
	private ListView favoriteListView;
	private MyCommunityAdapter myCommunityAdapter;
	private FinalHttp finalHttp;
	private ArrayList<CommunityData> createCommunityDatas = new ArrayList<CommunityData>();
	private ArrayList<CommunityData> enterCommunityDatas = new ArrayList<CommunityData>();
	/**
	 * Flattened rows for the adapter, both title rows and community rows. It is cleared only at
	 * the start of getCreateCommunityData, and both init methods append to it.
	 */
	private ArrayList<MyCommunityData> myCommunityDatas = new ArrayList<MyCommunityData>();
	private SharedPreferences sp;
	private String user_id;
	
	/**
	 * Only community rows react; title rows match no case, so the tap is ignored. The tapped row's
	 * CommunityData goes along as the "communitydata" extra, so the detail screen receives that
	 * community.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MyCommunityData myCommunityData = (MyCommunityData) parent.getAdapter().getItem(position);
			// type 2: community entry; 0 and 1 are section titles
			switch(myCommunityData.type){
			case MyCommunityData.TYPE_MY_COMMUNITY_DATA:
				Intent intent = new Intent();
				intent.putExtra("communitydata", myCommunityData.communityData);
				intent.setClass(MyCommunityActivity.this, CommunityDetailActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_community);
		initView();
		finalHttp = new FinalHttp();
		
		sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
		// Falls back to an empty string when nothing was saved under "user_id". Both requests are
		// still sent with that value.
		user_id = sp.getString("user_id", "");
		getCreateCommunityData();
	}
	
	private void initView() {
		backImageView = (ImageView) findViewById(R.id.back_img);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		favoriteListView = (ListView) findViewById(R.id.favorite_listview);
		myCommunityAdapter = new MyCommunityAdapter(this, myCommunityDatas);
		favoriteListView.setAdapter(myCommunityAdapter);
		favoriteListView.setOnItemClickListener(onItemClickListener);
	}
	
	private void getCreateCommunityData(){
		// Clearing here drops the rows of an earlier load before both sections are appended again.
		myCommunityDatas.clear();
		startProgressDialog(this, getString(R.string.loading));
		createCommunityDatas.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getpersonalcreatecommunity");
		map.put("user_id", user_id);
		Gson gson = new Gson();
		String json = gson.toJson(map);
		Log.e("water","json = " + json);
		try {
			// The body is the op/user_id map sent as a UTF-8 JSON string. The StringEntity
			// constructor is what can throw UnsupportedEncodingException.
			finalHttp.post("http://www.campus-app.example/Home/Open/index", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					stopProgressDialog();
					// The joined-communities request starts before this response is parsed. It is
					// also started from onFailure and from the catch block, so the second section
					// is requested whether or not this one succeeds.
					getEnterCommunityData();
					String result = t.toString();
					Log.e("water", "result = " + result);
					Gson gson = new Gson();
					PublicDataResponData publicDataResponData = gson.fromJson(result, PublicDataResponData.class);
					// When result is false, no title row is added, so the created section does not
					// appear at all.
					if(publicDataResponData.result) {
						Type listType = new TypeToken<ArrayList<CommunityData>>(){}.getType();
						createCommunityDatas = gson.fromJson(publicDataResponData.data, listType);
						initCreateCommunityList();
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					stopProgressDialog();
					getEnterCommunityData();
				}
			});
		} catch (UnsupportedEncodingException e1) {
			stopProgressDialog();
			getEnterCommunityData();
			e1.printStackTrace();
		}
	}
	
	/**
	 * Loads the second section. Unlike getCreateCommunityData, it does not clear myCommunityDatas,
	 * so its rows follow whatever the list already holds.
	 */
	private void getEnterCommunityData(){
		startProgressDialog(this, getString(R.string.loading));
		enterCommunityDatas.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getpersonalentercommunity");
		map.put("user_id", user_id);
		Gson gson = new Gson();
		String json = gson.toJson(map);
		Log.e("water","json = " + json);
		try {
			finalHttp.post("http://www.campus-app.example/Home/Open/index", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					stopProgressDialog();
					String result = t.toString();
					Log.e("water", "result = " + result);
					Gson gson = new Gson();
					PublicDataResponData publicDataResponData = gson.fromJson(result, PublicDataResponData.class);
					if(publicDataResponData.result) {
						Type listType = new TypeToken<ArrayList<CommunityData>>(){}.getType();
						enterCommunityDatas = gson.fromJson(publicDataResponData.data, listType);
						initEnterCommunityList();
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					stopProgressDialog();
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} catch (UnsupportedEncodingException e1) {
			stopProgressDialog();
			e1.printStackTrace();
		}
	}
	
	/**
	 * Appends a created-section title and then one community row per entry; for example, two
	 * created communities give three rows. The title is added even when the list is empty.
	 */
	private void initCreateCommunityList(){
		MyCommunityData firstData = new MyCommunityData();
		firstData.type = MyCommunityData.TYPE_CREATE_COMMUNITY_TITLE;
		myCommunityDatas.add(firstData);
		for(int i=0; i<createCommunityDatas.size(); i++){
			MyCommunityData myCommunityData = new MyCommunityData();
			myCommunityData.type = MyCommunityData.TYPE_MY_COMMUNITY_DATA;
			myCommunityData.communityData = createCommunityDatas.get(i);
			myCommunityDatas.add(myCommunityData);
		}
		// Hands the updated list to the adapter so the new rows are displayed.
		myCommunityAdapter.changeData(myCommunityDatas);
	}
	
	/**
	 * Same steps as initCreateCommunityList, but with the joined-section title and
	 * enterCommunityDatas.
	 */
	private void initEnterCommunityList(){
		MyCommunityData firstData = new MyCommunityData();
		firstData.type = MyCommunityData.TYPE_ENTER_COMMUNITY_TITLE;
		myCommunityDatas.add(firstData);
		for(int i=0; i<enterCommunityDatas.size(); i++){
			MyCommunityData myCommunityData = new MyCommunityData();
			myCommunityData.type = MyCommunityData.TYPE_MY_COMMUNITY_DATA;
			myCommunityData.communityData = enterCommunityDatas.get(i);
			myCommunityDatas.add(myCommunityData);
		}
		myCommunityAdapter.changeData(myCommunityDatas);
	}
}
