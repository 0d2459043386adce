/*
 * Shows the signed-in user's profile center. onCreate reads user_id from the "adminInfo"
 * preferences, builds the three tab fragments and the pager adapter, registers a receiver for
 * UPDATE_PROFILE_ACTION and posts a getpersonalprofile request. onCreateView binds the pager and
 * header views, counts contacts, then fills the header from data already fetched or fetches again.
 * A successful response is kept in userInfoData, and its name and avatar path are written back to
 * the same preferences. Header buttons and the avatar open other screens only while userInfoData
 * holds a successful result.
 */
package com.welvetor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.activity.EditPersonalInfoActivity;
import com.welvetor.activity.HeadLargeActivity;
import com.welvetor.activity.MyFavoriteActivity;
import com.welvetor.activity.SettingsActivity;
import com.welvetor.common.Common;
import com.welvetor.databean.UserInfoData;
import com.welvetor.widgets.RoundedImageView;
import com.welvetor.widgets.tab.TabPageIndicator;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**
 * 个人中心主页面Fragment
 */
public class MyCenterFragment extends BaseFragment{
	
	private FinalHttp finalHttp;
	private SharedPreferences sp;
	/**
	 * Read once in onCreate and passed to every tab and to the request; it is an empty string if
	 * nothing was saved under "user_id".
	 */
	private String user_id;
	//用户信息数据
	private UserInfoData userInfoData;
	//动态更新个人中心数据广播
	private UpdateProfileReceiver updateProfileReceiver;
	/**
	 * Any broadcast carrying this action makes the receiver fetch the profile again.
	 */
	public final static String UPDATE_PROFILE_ACTION="update_profile_aciton";
	/*****************中部viewpager代码*********************/
	private TabPageIndicator mIndicator;
	private ViewPager mPager;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Built in onCreate, before any view exists, so onCreateView can attach it to the pager.
	 */
	private FragmentPagerAdapter adapter;
	//个人资料Fragment
	private MyPersonProfileFragment myPersonProfileFragment;
	/**
	 * Kept as a field so onActivityResult can forward results to this tab.
	 */
	private MyHistoryFragment myHistoryFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finalHttp = new FinalHttp();
		// getUserInfo later writes user_name and user_head_icon into this same file, so onResume
		// sees the latest fetched name.
		sp = getActivity().getSharedPreferences("adminInfo", Activity.MODE_PRIVATE);
		user_id = sp.getString("user_id", "");
		// One placeholder covers loading, an empty URI and failure. RGB_565 uses 2 bytes per pixel
		// instead of 4 for avatars.
		userHeadIconOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		manDrawable = getResources().getDrawable(R.drawable.man_small);
		// setCompoundDrawables uses the drawable's own bounds, so without setBounds the sex icon
		// would draw at zero size.
		manDrawable.setBounds(0, 0, manDrawable.getMinimumWidth(), manDrawable.getMinimumHeight());
		womanDrawable = getResources().getDrawable(R.drawable.woman_small);
		womanDrawable.setBounds(0, 0, womanDrawable.getMinimumWidth(), womanDrawable.getMinimumHeight());
		//注册广播接收器
		updateProfileReceiver = new UpdateProfileReceiver();
		IntentFilter intentFilter = new IntentFilter(UPDATE_PROFILE_ACTION);
		// Registered on the activity in onCreate and removed in onDestroy, so updates also arrive
		// while this fragment has no view.
		getActivity().registerReceiver(updateProfileReceiver, intentFilter);
		myPersonProfileFragment = new MyPersonProfileFragment(user_id, true);
		myHistoryFragment = new MyHistoryFragment(user_id);
		//初始化fragment
		mFragments.add(myHistoryFragment);
		mFragments.add(new MyCommunityFragment(user_id));
		mFragments.add(myPersonProfileFragment);
		adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), mFragments);
		
		// Starts before any view exists; the response fills the header only if user_header_icon is
		// already bound.
		getUserInfo();
	}
	@Override
	public void onResume() {
		super.onResume();
		// user_name is null until onCreateView runs. This is the only place its text is set, so
		// the name comes from preferences rather than from userInfoData.
		if (user_name != null) {
			user_name.setText(sp.getString("user_name", ""));
		}
	}
	
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments;
		
		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT; for positions 0 to 2 it equals the
			// position.
			return getString(CONTENT[position % CONTENT.length]);
		}

		@Override
		public int getCount() {
			// The count comes from CONTENT, not from the fragment list.
			return CONTENT.length;
		}
	}
	

	@Override
	public void onDestroy() {
		try {
			// Exceptions from unregistering are swallowed so super.onDestroy still runs.
			getActivity().unregisterReceiver(updateProfileReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	//更新个人信息的广播接收器
	public class UpdateProfileReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (UPDATE_PROFILE_ACTION.equals(intent.getAction())) {
				getUserInfo();
			}
		}
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfo(){
		Map<String, Object> map = new HashMap<String, Object>();
		// The body is a JSON object with the keys op and user_id.
		map.put("op", "getpersonalprofile");
		map.put("user_id", user_id);
		Log.e("water", "json = "+ new Gson().toJson(map));
		try {
			// Sent as a UTF-8 JSON body. The charset-taking StringEntity constructor declares
			// UnsupportedEncodingException, handled below.
			finalHttp.post("http://www.app.example/Home/OpenRead", new StringEntity(new Gson().toJson(map),"UTF-8"),null,new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					Log.e("water", "result = "+result);
					// Replaces any earlier data even when result is false, so a failed response
					// makes the guarded buttons show userdata_null.
					userInfoData = new Gson().fromJson(result,UserInfoData.class);
					if(userInfoData.result){
						//如果成功填充数据
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("user_name", userInfoData.user_name);
						editor.putString("user_head_icon", userInfoData.user_head_icon_url);
						editor.commit();
						// A response can arrive before onCreateView binds the views. In that case
						// onCreateView fills them from the stored userInfoData.
						if (user_header_icon!=null) {
							initViewData();
						}
						
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On network failure userInfoData keeps its previous value.
					Common.showToast(getActivity(), R.string.get_userinfo_fail, Gravity.CENTER);
				}
			});
		} catch (UnsupportedEncodingException e1) {
			
			e1.printStackTrace();
			Common.showToast(getActivity(), R.string.get_userinfo_fail, Gravity.CENTER);
		}
	}
	
	
	/**
	 * 填充界面的数据
	 */
	protected void initViewData() {
		// Called both from the response callback and from onCreateView, so it checks the data
		// itself.
		if (userInfoData == null || !userInfoData.result) {
			return;
		}
		//设置我的喜欢数量
		my_praise.setText(userInfoData.user_praise_count+"");
		//加载用户头像
		ImageLoader.getInstance().displayImage("http://www.app.example"+userInfoData.user_head_icon_url, user_header_icon, userHeadIconOptions);
		// The avatar becomes clickable only after the data is shown once. The check repeats inside
		// onClick because a later failed response can replace userInfoData.
		user_header_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (userInfoData == null || !userInfoData.result) {
					Common.showToast(getActivity(), R.string.userdata_null, Gravity.CENTER);
					return;
				}
				Intent intent = new Intent();
				intent.setClass(mContext, HeadLargeActivity.class);
				intent.putExtra("head_icon_url", userInfoData.user_head_icon_url);
				startActivity(intent);
			}
		});
		
		// A null sex or "male" shows the man icon, and any other value shows the woman icon.
		if (userInfoData.user_sex != null && !userInfoData.user_sex.equals("male")) {
			user_come_city.setCompoundDrawables(womanDrawable, null, null, null);
		}else {
			user_come_city.setCompoundDrawables(manDrawable, null, null, null);
		}
		//设置所在城市
		user_come_city.setText(userInfoData.user_fightcity);
	}
	
	
	/**各页签标题*/
	private static final int[] CONTENT = new int[] { R.string.my_center_personal_history, R.string.community,R.string.my_center_personal_profile };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.my_center, container,false);
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		// The adapter must be set before the indicator is linked, because the indicator reads its
		// tabs from the pager.
		mPager.setAdapter(adapter);
		mIndicator.setViewPager(mPager);
		// Opens on the middle tab, community.
		mPager.setCurrentItem(1);
		initView(view);
		// The friend count is recomputed only when the view is created, not on the update
		// broadcast.
		updateContactList();
		// Data fetched before the view existed is shown now. If none arrived, the request is sent
		// again.
		if(userInfoData!=null){
			initViewData();
		}else{
			//如果没有拿到数据，重新获取
			getUserInfo();
		}
		
		return view;
	}
	
	/**进入编辑个人信息界面*/
	public void editMyCenter(){
		// Applies the same guard and launch as the edit button in onClickListener.
		if(userInfoData==null || !userInfoData.result)
		{
			Common.showToast(getActivity(), R.string.userdata_null, Gravity.CENTER);
			return;
		}
		Intent intent = new Intent();
		intent.setClass(getActivity(), EditPersonalInfoActivity.class);
		// putExtra with an object requires UserInfoData to be Serializable or Parcelable.
		intent.putExtra("userinfo", userInfoData);
		startActivity(intent);
	}
	/**初始化界面相关控件*/
	private void initView(final View view){
		user_header_icon = (RoundedImageView) view.findViewById(R.id.user_header_icon);
		user_name = (TextView) view.findViewById(R.id.user_name);
		user_come_city = (TextView) view.findViewById(R.id.user_come_city);
		my_praise = (TextView) view.findViewById(R.id.my_praise);
		my_friends_count = (TextView) view.findViewById(R.id.my_friends_count);
		my_favorite = (TextView) view.findViewById(R.id.my_favorite);
		settings_img = (ImageView) view.findViewById(R.id.settings_img);
		edit_my_txt = (TextView) view.findViewById(R.id.edit_my_txt); 
		settings_img.setOnClickListener(onClickListener);
		edit_my_txt.setOnClickListener(onClickListener);
		my_favorite.setOnClickListener(onClickListener);
	}
	
	/**更新好友数量（不含特殊条目和黑名单）*/
	private void updateContactList() {
		List<String> usernames = EMContactManager.getInstance().getBlackListUsernames();
		List<User> contactList = new ArrayList<User>();
		Map<String, User> users = ((DemoHXSDKHelper)HXSDKHelper.getInstance()).getContactList();
		Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, User> entry = iterator.next();
			// Entries under the four special keys and blacklisted names are skipped. For example,
			// 10 entries with 4 special keys and 1 blacklisted give a count of 5.
			if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups") && !entry.getKey().equals("item_chatroom") && !entry.getKey().equals("item_robots")
					&& !usernames.contains(entry.getKey()))
				contactList.add(entry.getValue());
				
		}
		my_friends_count.setText(contactList.size()+"");
	}
	
	
	private TextView user_name,edit_my_txt,my_praise,user_come_city,my_friends_count,my_favorite;
	private RoundedImageView user_header_icon;
	private ImageView settings_img;
	private DisplayImageOptions userHeadIconOptions ;
	private Drawable manDrawable,womanDrawable;
	
	/**
	 * Shared by the settings, edit and favorite views wired in initView.
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v){
			switch (v.getId()) {
			case R.id.settings_img:
				Intent intent = new Intent();
				intent.setClass(getActivity(), SettingsActivity.class);
				startActivity(intent);
				break;
			case R.id.edit_my_txt:
				// Editing needs loaded data, because the whole userInfoData object is passed to
				// the editor.
				if(userInfoData==null || !userInfoData.result)
				{
					Common.showToast(getActivity(), R.string.userdata_null, Gravity.CENTER);
					// return skips the launch. It leaves the method, just as break would.
					return;
				}
				Intent intent2 = new Intent();
				intent2.setClass(getActivity(), EditPersonalInfoActivity.class);
				intent2.putExtra("userinfo", userInfoData);
				startActivity(intent2);
				break;
			case R.id.my_favorite:
				// Favorites take no extras, but the screen still opens only after a successful
				// fetch.
				if(userInfoData==null || !userInfoData.result)
				{
					Common.showToast(getActivity(), R.string.userdata_null, Gravity.CENTER);
					return;
				}
				Intent intent3 = new Intent();
				intent3.setClass(getActivity(), MyFavoriteActivity.class);
				startActivity(intent3);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 101 with RESULT_OK goes to the history tab. super still runs for every
		// result.
		if(requestCode == 101 && resultCode == Activity.RESULT_OK){
			//转交给历史页处理
			if (myHistoryFragment != null) {
				myHistoryFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
