/*
 * Shows one user's personal profile in a pull-to-refresh scroll view. The profile is fetched by
 * posting a JSON body with op getpersonalprofile and the user id, and the reply is parsed by Gson
 * into UserInfoData. A fetch starts in onCreate, again in onCreateView when no successful profile
 * is held yet, on each pull, and whenever the activity receives the update_profile_aciton
 * broadcast. The reply is kept in userInfoData and copied into the text views only after
 * onCreateView has set the scroll view. When isme is true, a successful reply also saves the name
 * and head icon to the adminInfo preferences.
 */
package com.welvetor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.databean.UserInfoData;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class MyPersonProfileFragment extends Fragment {
	
	/**
	 * Null until onCreateView runs; every use checks for null because replies and the first
	 * request can come before the view exists.
	 */
	private LinearLayout loading_layout;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private FinalHttp finalHttp;
	private UserInfoData userInfoData;
	private TextView my_center_personal_id_txt;
	private TextView my_center_personal_age_txt;
	private TextView my_center_personal_constellation_txt;
	private TextView my_center_personal_birthday_txt;
	private TextView my_center_personal_hometown_txt;
	private TextView my_center_personal_fightcity_txt;
	private TextView my_center_personal_fight_time_txt;
	private TextView my_center_personal_school_txt;
	private TextView my_center_personal_major_txt;
	private TextView my_center_personal_career_txt;
	private TextView my_center_working_direction_txt;
	private UpdateProfileReceiver updateProfileReceiver;
	/**
	 * Set by the two-argument constructor and read again from the arguments in onCreate.
	 */
	private String user_id;
	private SharedPreferences sp;
	/**
	 * When true, a successful fetch also overwrites user_name and user_head_icon in the adminInfo
	 * preferences.
	 */
	private boolean isme;
	
	/**
	 * The framework uses this empty constructor when it recreates the fragment, so the values then
	 * come only from the saved arguments.
	 */
	public MyPersonProfileFragment() {
	}

	public MyPersonProfileFragment(String userid,boolean is_me) {
		user_id = userid;
		isme = is_me;
		// also kept as arguments, which the system hands back when it rebuilds the fragment
		Bundle args = new Bundle();
		args.putString("user_id", userid);
		args.putBoolean("is_me", is_me);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the arguments set by the two-argument constructor.
		user_id = getArguments().getString("user_id");
		isme = getArguments().getBoolean("is_me");
		Log.e("water", "MyPersonProfileFragment onCreate");
		finalHttp = new FinalHttp();
		sp = getActivity().getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		// The view is not built yet, so loading_layout is still null and no loading layout shows
		// for this request.
		getUserInfo(true, true);
		updateProfileReceiver = new UpdateProfileReceiver();
		final IntentFilter intentFilter = new IntentFilter("update_profile_aciton");
		// Registered on the activity; onDestroy unregisters it.
		getActivity().registerReceiver(updateProfileReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("water", "MyPersonProfileFragment onCreateView");
		View view = inflater.inflate(R.layout.mycenter_personprofile_layout, container, false);
		my_center_personal_id_txt = (TextView)view.findViewById(R.id.my_center_personal_id_txt);
		my_center_personal_age_txt = (TextView)view.findViewById(R.id.my_center_personal_age_txt);
		my_center_personal_constellation_txt = (TextView)view.findViewById(R.id.my_center_personal_constellation_txt);
		my_center_personal_birthday_txt = (TextView)view.findViewById(R.id.my_center_personal_birthday_txt);
		my_center_personal_hometown_txt = (TextView)view.findViewById(R.id.my_center_personal_hometown_txt);
		my_center_personal_fightcity_txt = (TextView)view.findViewById(R.id.my_center_personal_fightcity_txt);
		my_center_personal_fight_time_txt = (TextView)view.findViewById(R.id.my_center_personal_fight_time_txt);
		my_center_personal_school_txt = (TextView)view.findViewById(R.id.my_center_personal_school_txt);
		my_center_personal_major_txt = (TextView)view.findViewById(R.id.my_center_personal_major_txt);
		my_center_personal_career_txt = (TextView)view.findViewById(R.id.my_center_personal_career_txt);
		my_center_working_direction_txt = (TextView)view.findViewById(R.id.my_center_working_direction_txt);
		loading_layout = (LinearLayout)view.findViewById(R.id.loading_layout);
		mPullRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Stamps the pull header with the current date and time in abbreviated form before
				// fetching again.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Passes false for hasloading because the pull header already shows progress,
				// which onRefreshComplete in the callbacks ends.
				getUserInfo(false, true);
			}
		});
		// A profile that arrived before the view existed is shown now; with no reply, or one whose
		// result is false, another request goes out and can now show the loading layout.
		if(null != userInfoData && userInfoData.result){
			if (mPullRefreshScrollView != null) {
				initViewData();
			}
		}else{
			getUserInfo(true, true);
		}
		return view;
	}
	
	/**
	 * Does nothing unless a reply with result true is held, so it is safe to call before any fetch
	 * has finished.
	 */
	private void initViewData(){
		if(null != userInfoData && userInfoData.result){
			my_center_personal_id_txt.setText(userInfoData.user_personal_id);
			// Concatenating with an empty string makes a String, so setText treats the age as text
			// rather than as a resource id.
			my_center_personal_age_txt.setText(userInfoData.user_age + "");
			my_center_personal_constellation_txt.setText(userInfoData.user_constellation);
			my_center_personal_birthday_txt.setText(userInfoData.user_birthday);
			my_center_personal_hometown_txt.setText(userInfoData.user_hometown);
			my_center_personal_fightcity_txt.setText(userInfoData.user_fightcity);
			my_center_personal_fight_time_txt.setText(userInfoData.user_fighttime);
			my_center_personal_school_txt.setText(userInfoData.user_school);
			my_center_personal_major_txt.setText(userInfoData.user_major);
			my_center_personal_career_txt.setText(userInfoData.user_career);
			my_center_working_direction_txt.setText(userInfoData.user_working_direction);
		}
	}
	
	/**
	 * The loading layout appears only when hasloading and isfresh are both true and the view
	 * exists.
	 */
	private void getUserInfo(boolean hasloading,final boolean isfresh) {
		if (isfresh && null != loading_layout && hasloading) {
			loading_layout.setVisibility(View.VISIBLE);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getpersonalprofile");
		map.put("user_id", user_id);
		Log.e("water", "json = " + new Gson().toJson(map));
		try {
			// Sends the map as a UTF-8 JSON string entity; the reply arrives in the callback
			// below.
			finalHttp.post("http://www.campus-app.example/Home/OpenRead",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// Success and failure both end the pull animation and hide the loading
							// layout before anything else.
							if (null != mPullRefreshScrollView) {
								mPullRefreshScrollView.onRefreshComplete();
							}
							if (null != loading_layout) {
								loading_layout.setVisibility(View.GONE);
							}
							String result = t.toString();
							Log.e("water", "result = " + result);
							// Replaces the held profile even when result is false, so a later
							// onCreateView will request again.
							userInfoData = new Gson().fromJson(result, UserInfoData.class);
							if (userInfoData.result) {
								if(isme){
									SharedPreferences.Editor userInfoEditor = sp.edit();
									userInfoEditor.putString("user_name", userInfoData.user_name);
									userInfoEditor.putString("user_head_icon", userInfoData.user_head_icon_url);
									// commit writes the preferences synchronously before
									// returning.
									userInfoEditor.commit();
								}
								
								// Before onCreateView the text views are null, so the profile is
								// only held here and shown when the view is built.
								if (null != mPullRefreshScrollView) {
									initViewData();
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (null != mPullRefreshScrollView) {
								mPullRefreshScrollView.onRefreshComplete();
							}
							if (null != loading_layout) {
								loading_layout.setVisibility(View.GONE);
							}
							Common.showToast(getActivity(), R.string.get_userinfo_fail, Gravity.CENTER);
						}
					});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Common.showToast(getActivity(), R.string.get_userinfo_fail, Gravity.CENTER);
			if (null != mPullRefreshScrollView) {
				mPullRefreshScrollView.onRefreshComplete();
			}
			if (null != loading_layout) {
				loading_layout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered; that exception is ignored
		// so super.onDestroy still runs.
		try {
			getActivity().unregisterReceiver(updateProfileReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Each matching broadcast triggers a fresh fetch that shows the loading layout.
	 */
	public class UpdateProfileReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() == "update_profile_aciton") {
				getUserInfo(true,true);
			}
		}
	}

}
