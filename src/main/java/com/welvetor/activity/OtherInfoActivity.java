/*
 * Shows another user's profile page: a header with name, avatar, gender, city, praise and friend
 * counts, and a three-tab pager for history, community posts and profile, with actions to chat,
 * add, block, delete or report that user. onCreate needs a user id or an account from the intent;
 * when only the account is given, getUserID first asks the server for the id, and the pager is
 * built only after it answers. getUserInfo then loads the profile and fills the header through
 * initViewData. Friendship state (isFriend) comes from the chat SDK contact list minus the
 * blacklist, and updateFriendShip turns it into button visibility.
 */
package com.welvetor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Constant;
import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.databean.UserIdInfoData;
import com.welvetor.databean.UserInfoData;
import com.welvetor.fragment.MyCommunityFragment;
import com.welvetor.fragment.MyHistoryFragment;
import com.welvetor.fragment.MyPersonProfileFragment;
import com.welvetor.response.PublicDataResponData;
import com.welvetor.widgets.CustomProgressDialog;
import com.welvetor.widgets.RoundedImageView;
import com.welvetor.widgets.tab.TabPageIndicator;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.ReportTypeDialog;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class OtherInfoActivity extends FragmentActivity {
	
	
	/**
	 * Tab title resources, in the same order as the fragments added to mFragments: history,
	 * community, profile.
	 */
	private final static int[] CONTENT = new int[] { R.string.my_center_personal_history, R.string.community, R.string.my_center_personal_profile };
	
	public static final String UPDATE_PROFILE_ACTION = "update_profile_aciton";
	
	/** 頭像 */
	private RoundedImageView user_header_icon;
	
	/** 姓名 */
	private TextView user_name;

	/** 來自哪里 */
	private TextView user_come_city;

	/** 點贊 */
	private TextView my_praise;

	/** 好友 */
	private TextView my_friends_count;
	
	/** 我的收藏 */
	private TextView my_favorite;

	/**
	 * Usernames on the chat SDK blacklist, read once in onCreate; a blacklisted contact never
	 * counts as a friend, and "add friend" on a blacklisted account removes it from the list
	 * instead of sending a request.
	 */
	private List<String> blackList;

	/** 是否是好友 */
	private boolean isFriend;

	/** FinalHttp */
	private FinalHttp finalHttp;

	/**
	 * Identify the viewed user; at least one must arrive in the intent, and each can be filled in
	 * from the other by a server lookup.
	 */
	private String user_id, user_account;

	private UserInfoData userInfoData;

	private DisplayImageOptions headOptions;

	/**
	 * Gender icons drawn left of the city text; their bounds are set in onCreate because
	 * setCompoundDrawables draws with the drawable's own bounds.
	 */
	private Drawable man_drawable;
	private Drawable woman_drawable;
	
	/**
	 * Account of the signed-in user from the "adminInfo" preferences, or "" if none is stored;
	 * equal to user_account means the page shows the user's own profile.
	 */
	private String current_user_account;
	
	private SharedPreferences sp;
	
	private TextView same_people_txt;
	
	private ImageView back_img;
	
	private FragmentPagerAdapter adapter;
	
	private MyPersonProfileFragment myPersonProfileFragment;
	
	/**
	 * Filled once with three fragments, either in onCreate or in the getUserID callback, never
	 * both.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	
	private RelativeLayout info_pager_layout;
	
	private ImageView detail_more_img;
	
	private CustomProgressDialog progressDialog;
	
	private LinearLayout more_layout;
	
	private TextView report_txt;
	
	/**
	 * Receives the type picked in ReportTypeDialog and forwards it to reportUser.
	 */
	private ReportTypeDialog.ReportInterface reportInterface;
	
	private TextView my_send_message;
	
	private TextView my_add_friend;
	
	private TextView defriend_txt;
	
	/**
	 * Block and delete rows in the "more" menu; updateFriendShip shows them only for friends.
	 */
	private LinearLayout defriend_layout;
	
	private TextView deletefriend_txt;
	
	private LinearLayout deletefriend_layout;

	/**
	 * Either builds the page at once when a user id is present, or defers all of it to getUserID
	 * when only an account is given; with neither, it only shows a toast and the activity stays
	 * open with the bare layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_info);
		
		same_people_txt = (TextView) findViewById(R.id.same_people_txt);
		
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(onClickListener);
		
		user_id = getIntent().getExtras().getString("user_id");

		user_account = getIntent().getExtras().getString("user_account");
		
		sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
		
		current_user_account = sp.getString("user_account", "");
		
		same_people_txt.setVisibility(View.GONE);

		blackList = EMContactManager.getInstance().getBlackListUsernames();

		finalHttp = new FinalHttp();

		// Shows the default avatar while loading, for an empty URL and on failure; RGB_565 uses 2
		// bytes per pixel instead of 4.
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		man_drawable = getResources().getDrawable(R.drawable.man_small);
		man_drawable.setBounds(0, 0, man_drawable.getMinimumWidth(),
				man_drawable.getMinimumHeight());

		woman_drawable = getResources().getDrawable(R.drawable.woman_small);
		woman_drawable.setBounds(0, 0, woman_drawable.getMinimumWidth(),
				woman_drawable.getMinimumHeight());
		
		reportInterface = new ReportTypeDialog.ReportInterface() {
			
			@Override
			public void reportType(int report_type) {
				reportUser(report_type);
			}
		};

		// Example: id "" and account "bob" go to the lookup branch; id "42" with or without an
		// account builds the page directly.
		if (!TextUtils.isEmpty(user_id)
				|| !TextUtils.isEmpty(user_account)) {
			
			
			// Only the account is known, so friendship is decided now, but views are not bound
			// yet; initView, run later from the getUserID callback, applies isFriend through
			// updateFriendShip.
			if(TextUtils.isEmpty(user_id)&&!TextUtils.isEmpty(user_account)) {
				
				Map<String, User> users = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
				
				Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
				
				while (iterator.hasNext()) {
					Map.Entry<String, User> entry = iterator.next();
					// Skips the SDK's special entries (new-friends, groups, chat room, robot),
					// which are not real users.
					if (entry.getKey().equals(Constant.NEW_FRIENDS_USERNAME)
							|| entry.getKey().equals(Constant.GROUP_USERNAME)
							|| entry.getKey().equals(Constant.CHAT_ROOM)
							|| entry.getKey().equals(Constant.CHAT_ROBOT)) {
						continue;
					}
					if (blackList.contains(entry.getKey()))
						continue;
					User user = entry.getValue();
					if (user.getUsername().equals(user_account)) {
						isFriend = true;
						break;
					}
				}
				
				getUserID(user_account);
				
				// Returning here leaves pager and header setup to the getUserID callback.
				return;
				
			}
			
			// Past the branch above, user_id is always non-empty.
			myPersonProfileFragment = new MyPersonProfileFragment(user_id, false);
			mFragments.add(new MyHistoryFragment(user_id));
			mFragments.add(new MyCommunityFragment(user_id));
			mFragments.add(myPersonProfileFragment);
			
			// initView needs this adapter, so it must exist before initView runs.
			adapter =  new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragments);

			initView();
			

			Map<String, User> users = ((DemoHXSDKHelper) HXSDKHelper
					.getInstance()).getContactList();
			Iterator<Map.Entry<String, User>> iterator = users.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, User> entry = iterator.next();
				if (entry.getKey().equals(Constant.NEW_FRIENDS_USERNAME)
						|| entry.getKey().equals(Constant.GROUP_USERNAME)
						|| entry.getKey().equals(Constant.CHAT_ROOM)
						|| entry.getKey().equals(Constant.CHAT_ROBOT)) {
					continue;
				}
				if (blackList.contains(entry.getKey()))
					continue;
				User user = entry.getValue();
				// When only an id was passed, user_account is null, no username equals it, and
				// isFriend stays false until getUserInfo learns the account.
				if (user.getUsername().equals(user_account)) {
					isFriend = true;
					break;
				}
			}
			updateFriendShip();

			// Nothing in onCreate sets userInfoData before this point, so a new instance takes the
			// getUserInfo branch.
			if (userInfoData != null) {
				initViewData();
			} else {
				getUserInfo();
			}
		} else {

			Common.showToast(OtherInfoActivity.this, R.string.no_people, Gravity.CENTER);
		}

	}
	
	
	/**
	 * Posts an "getuserinfowithaccount" request with the account and, on success, does the same
	 * fragment, pager and profile setup that onCreate does for a known id; the loading dialog is
	 * closed on every outcome.
	 */
	private void getUserID(String user_account) {
		startProgressDialog(this, getString(R.string.loading));

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getuserinfowithaccount");
		map.put("user_account", user_account);

		String json = new Gson().toJson(map);

		Log.e("water", "json = " + json);

		try {
			finalHttp.post("http://www.backend.example/Home/OpenRead",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {
						public void onSuccess(Object t) {
							super.onSuccess(t);
							
							stopProgressDialog();
							
							String result = t.toString();
							Log.e("water", "result = " + result);

							UserIdInfoData userIdInfo = new Gson().fromJson(result, UserIdInfoData.class);
							
							// On a false result nothing is built; the page keeps only its toast.
							if (userIdInfo.result) {
								
								user_id = userIdInfo.user_id;
								
								myPersonProfileFragment = new MyPersonProfileFragment(user_id, false);
								mFragments.add(new MyHistoryFragment(user_id));
								mFragments.add(new MyCommunityFragment(user_id));
								mFragments.add(myPersonProfileFragment);
								
								adapter =  new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragments);

								initView();

								if (userInfoData != null) {
									initViewData();
								} else {
									getUserInfo();
								}
								
								
							} else {
								
								Common.showToast(OtherInfoActivity.this, R.string.get_userinfo_fail, Gravity.CENTER);
							}

							
							
						}

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							
							Log.e("water", "http strMsg = " + strMsg);
							
							stopProgressDialog();
							
							Common.showToast(OtherInfoActivity.this, R.string.get_userinfo_fail, Gravity.CENTER);
						}
					});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();

			Common.showToast(OtherInfoActivity.this, R.string.get_userinfo_fail, Gravity.CENTER);
			
			stopProgressDialog();
		}
		
	}

	/**
	 * Does nothing on one's own profile; otherwise friends see chat, block and delete, strangers
	 * see only "add friend". Example: isFriend false hides message, block and delete and shows
	 * add.
	 */
	private void updateFriendShip() {
		
		if(!current_user_account.equals(user_account)) {
			if (isFriend) {// 好友
				my_send_message.setVisibility(View.VISIBLE);
				my_add_friend.setVisibility(View.GONE);
				
				defriend_layout.setVisibility(View.VISIBLE);
				deletefriend_layout.setVisibility(View.VISIBLE);
			} else {// 陌生人
				my_send_message.setVisibility(View.GONE);
				my_add_friend.setVisibility(View.VISIBLE);
				
				defriend_layout.setVisibility(View.GONE);
				deletefriend_layout.setVisibility(View.GONE);
			}
		}

	}
	
	

	/**
	 * Binds header views and menu rows, then inflates the pager and tab indicator into
	 * info_pager_layout; requires adapter to be set first.
	 */
	private void initView() {
		user_header_icon = (RoundedImageView) findViewById(R.id.user_header_icon);
		user_name = (TextView) findViewById(R.id.user_name);
		
		user_come_city = (TextView) findViewById(R.id.user_come_city);

		my_praise = (TextView) findViewById(R.id.my_praise);
		my_friends_count = (TextView) findViewById(R.id.my_friends_count);
		my_send_message = (TextView) findViewById(R.id.my_send_message);
		my_add_friend = (TextView) findViewById(R.id.my_add_friend);
		my_favorite = (TextView) findViewById(R.id.my_favorite);
		
		detail_more_img = (ImageView) findViewById(R.id.detail_more);
		detail_more_img.setOnClickListener(onClickListener);
		
		my_send_message.setOnClickListener(onClickListener);
		my_add_friend.setOnClickListener(onClickListener);
		
		more_layout = (LinearLayout) findViewById(R.id.more_layout);
		
		report_txt = (TextView) findViewById(R.id.report_txt);
		
		defriend_txt = (TextView) findViewById(R.id.defriend_txt);
		
		deletefriend_txt = (TextView) findViewById(R.id.deletefriend_txt);
		
		defriend_layout = (LinearLayout) findViewById(R.id.defriend_layout);
		
		deletefriend_layout = (LinearLayout) findViewById(R.id.deletefriend_layout);
		
		report_txt.setOnClickListener(onClickListener);
		defriend_txt.setOnClickListener(onClickListener);
		deletefriend_txt.setOnClickListener(onClickListener);
		
		
		info_pager_layout = (RelativeLayout) findViewById(R.id.info_pager_layout);
		
		// Inflated without a parent, so the root's XML layout params are dropped and match-parent
		// params are set before adding it.
		RelativeLayout indicator_layout = (RelativeLayout) LayoutInflater.from(OtherInfoActivity.this).inflate(R.layout.other_info_pager, null);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		indicator_layout.setLayoutParams(layoutParams);
		
		info_pager_layout.addView(indicator_layout);
		
		
		ViewPager mPager = (ViewPager) indicator_layout.findViewById(R.id.pager);
		TabPageIndicator mIndicator = (TabPageIndicator) indicator_layout.findViewById(R.id.indicator);
		
		mPager.setAdapter(adapter);
		mIndicator.setViewPager(mPager);
		
		mPager.setCurrentItem(0);
		
		
		
		// On one's own profile chat, add and the "more" menu are hidden and the favorites entry is
		// shown.
		if(current_user_account.equals(user_account)) {
			my_send_message.setVisibility(View.GONE);
			my_add_friend.setVisibility(View.GONE);
			
			my_favorite.setVisibility(View.VISIBLE);
			detail_more_img.setVisibility(View.GONE);
		}
		
		my_favorite.setOnClickListener(onClickListener);
		
		// Applies isFriend, which may already have been set before the views existed.
		updateFriendShip();

		
		
	}

	/**
	 * Fills the header only when the profile loaded with a true result; otherwise the views keep
	 * their layout defaults.
	 */
	private void initViewData() {
		
		if (userInfoData != null&&userInfoData.result) {
			user_name.setText(userInfoData.user_name);

			my_praise.setText(userInfoData.user_praise_count + "");
			// The server returns an avatar path that is appended to the host.
			ImageLoader.getInstance().displayImage(
					"http://www.backend.example" + userInfoData.user_head_icon_url,
					user_header_icon, headOptions);
			
			user_header_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(OtherInfoActivity.this, HeadLargeActivity.class);
					intent.putExtra("head_icon_url", userInfoData.user_head_icon_url);
					startActivity(intent);
				}
			});

			// Any non-null value other than "male" shows the female icon; null shows the male one.
			// Example: "female" gives the woman icon.
			if (userInfoData.user_sex != null
					&& !userInfoData.user_sex.equals("male")) {
				user_come_city.setCompoundDrawables(woman_drawable, null, null,
						null);
			} else {
				user_come_city.setCompoundDrawables(man_drawable, null, null,
						null);
			}
			user_come_city.setText(userInfoData.user_fightcity);

			my_friends_count.setText(userInfoData.user_friends_count + "");
			
			
			
		}

		
		
	}

	/**
	 * Opens the edit screen with the loaded profile; without a successful profile it only shows a
	 * toast.
	 */
	public void editMyCenter() {
		if (userInfoData != null && userInfoData.result) {
			Intent intent = new Intent();
			intent.setClass(OtherInfoActivity.this, EditPersonalInfoActivity.class);
			intent.putExtra("userinfo", userInfoData);
			startActivity(intent);
		} else {
			Common.showToast(OtherInfoActivity.this, R.string.userdata_null, Gravity.CENTER);
		}
	}

	/**
	 * Posts a "getpersonalprofile" request for user_id; the parsed result is kept in userInfoData
	 * for the header, the avatar viewer, favorites and editing.
	 */
	private void getUserInfo() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getpersonalprofile");
		map.put("user_id", user_id);

		String json = new Gson().toJson(map);

		Log.e("water", "json = " + json);

		try {
			finalHttp.post("http://www.backend.example/Home/OpenRead",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String result = t.toString();
							Log.e("water", "result = " + result);

							userInfoData = new Gson().fromJson(result,
									UserInfoData.class);
							// opened with a user id alone: the profile tells the account, and whether it is a friend's
							if (userInfoData.result && TextUtils.isEmpty(user_account)) {
								user_account = userInfoData.user_account;
								isFriend = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().containsKey(user_account)
										&& !blackList.contains(user_account);
								updateFriendShip();
							}

							// Fills the header only once initView has bound the views.
							if (userInfoData.result&&user_header_icon != null) {
								initViewData();
							}
						}

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Common.showToast(OtherInfoActivity.this, R.string.get_userinfo_fail, Gravity.CENTER);
						}
					});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();

			Common.showToast(OtherInfoActivity.this, R.string.get_userinfo_fail, Gravity.CENTER);
		}

	}
	
	
	/** 举报用户  */
	private void reportUser(int report_type) {
		startProgressDialog(OtherInfoActivity.this, getString(R.string.waitting));

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "reportuser");
		map.put("user_id", sp.getString("user_id", ""));
		map.put("report_user_id", user_id);
		map.put("report_type", report_type);

		String json = new Gson().toJson(map);

		Log.e("water", "json = " + json);
		try {
			finalHttp.post("http://www.backend.example/Home/OpenWrite", new StringEntity(
					new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							
							stopProgressDialog();

							String result = t.toString();
							Log.e("water", "result = " + result);
							
							PublicDataResponData publicDataResponData =  new Gson().fromJson(result, PublicDataResponData.class);
							
							if(publicDataResponData.result) {
								Common.showToast(OtherInfoActivity.this, R.string.report_post_success, Gravity.CENTER);
							} else {
								Common.showToast(OtherInfoActivity.this, R.string.report_post_fail, Gravity.CENTER);
							}
							
						
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							
							stopProgressDialog();
							
							Common.showToast(OtherInfoActivity.this, R.string.report_post_fail, Gravity.CENTER);
						}
					});
		} catch (UnsupportedEncodingException e1) {
			stopProgressDialog();
			
			Common.showToast(OtherInfoActivity.this, R.string.report_post_fail, Gravity.CENTER);
			e1.printStackTrace();
		}

	}
	
	/**
	 * getCount comes from CONTENT, not the list, so it relies on mFragments holding exactly three
	 * entries.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mFragments;
		
		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.mFragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Example: position 2 gives the profile title; the modulo keeps any position within
			// the three titles.
			return getString(CONTENT[position % CONTENT.length]);
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
	
	/**
	 * One listener for every clickable view, dispatched by view id; it is a field so it exists
	 * before onCreate assigns it.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			
			case R.id.back_img:
				finish();
				break;
			
			case R.id.report_txt:
				// Closes the "more" menu before opening the report dialog.
				more_layout.setVisibility(View.GONE);
				ReportTypeDialog reportTypeDialog = new ReportTypeDialog(OtherInfoActivity.this);
				reportTypeDialog.setInterface(reportInterface);
				reportTypeDialog.show();
				
				break;

			// Visible only on one's own profile; opens favorites only after the profile has
			// loaded.
			case R.id.my_favorite:
				
				if(userInfoData!=null&&userInfoData.result) {
					Intent intent = new Intent();
					intent.setClass(OtherInfoActivity.this, MyFavoriteActivity.class);
					startActivity(intent);
				} else {
					Common.showToast(OtherInfoActivity.this, R.string.userdata_null, Gravity.CENTER);
				}
				
				break;
				
			case R.id.detail_more:
				
				if(more_layout.getVisibility()==View.VISIBLE) {
					more_layout.setVisibility(View.GONE);
				} else {
					more_layout.setVisibility(View.VISIBLE);
				}
				
				break;
				
			case R.id.my_send_message:
				// The chat screen is keyed by account, not by user id.
				startActivity(new Intent(OtherInfoActivity.this, ChatActivity.class).putExtra("userId", user_account));
				break;
				
			case R.id.my_add_friend:
				
				// The check uses the list read in onCreate; a blacklisted account is taken off the
				// blacklist and treated as a friend without a new request.
				if (blackList.contains(user_account)) {
					final ProgressDialog pd = new ProgressDialog(OtherInfoActivity.this);
					pd.setMessage(getString(R.string.be_removing));
					pd.setCanceledOnTouchOutside(false);
					pd.show();
					// SDK calls run on a background thread; every view change and the dialog
					// dismissal are posted back with runOnUiThread.
					new Thread(new Runnable() {
						public void run() {

							try {
								EMContactManager.getInstance()
										.deleteUserFromBlackList(user_account);
								runOnUiThread(new Runnable() {
									public void run() {
										pd.dismiss();
										isFriend = true;
										updateFriendShip();
									}
								});
							} catch (final EaseMobException e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									public void run() {
										pd.dismiss();
										Common.showToast(getApplicationContext(), R.string.Removed_from_the_failure, Gravity.CENTER);
									}
								});
							}
						}
					}).start();
				} else {
					// Sends a friend request with a fixed greeting string; isFriend is not changed
					// here, since acceptance happens elsewhere.
					new Thread(new Runnable() {
						public void run() {
							try {
								String s = getResources().getString(
										R.string.Add_a_friend);
								EMContactManager.getInstance().addContact(
										user_account, s);
								runOnUiThread(new Runnable() {
									public void run() {
										Common.showToast(OtherInfoActivity.this, R.string.send_successful, Gravity.CENTER);
									}
								});
							} catch (final Exception e) {
								runOnUiThread(new Runnable() {
									public void run() {
										Log.e("water", "e.toString() = "+e.toString());
										
										Common.showToast(OtherInfoActivity.this, R.string.Request_add_buddy_failure, Gravity.CENTER);
									}
								});
							}
						}
					}).start();
				}
				
				break;
			
			case R.id.defriend_txt:
				
				defriend();
				
				break;
				
			case R.id.deletefriend_txt:
				
				deletefriend();
				
				break;
			}
			
		}
	};
	
	
	
	/**
	 * Deletes the contact on the server first; if that throws, local data is left as is. On
	 * success it also removes the contact from the local database, the in-memory contact map and
	 * stored invite messages, then switches the page to stranger mode.
	 */
	protected void deletefriend() {
		final String st1 = getResources().getString(R.string.deleting);
		final String st2 = getResources().getString(R.string.Delete_failed);
		final ProgressDialog pd = new ProgressDialog(OtherInfoActivity.this);
		pd.setMessage(st1);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().deleteContact(
							user_account);
					// 删除db和内存中此好友的数据
					UserDao dao = new UserDao(OtherInfoActivity.this);
					dao.deleteContact(user_account);
					((DemoHXSDKHelper) HXSDKHelper.getInstance())
							.getContactList().remove(user_account);
					InviteMessgeDao inviteDao = new InviteMessgeDao(OtherInfoActivity.this);
					inviteDao.deleteMessage(user_account);
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							isFriend = false;
							updateFriendShip();
						}
					});

				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Common.showToast(OtherInfoActivity.this,st2+ e.getMessage(), Gravity.CENTER);
						}
					});

				}
			}
		}).start();
		
	}


	/**
	 * Moves the viewed account onto the SDK blacklist on a background thread, then shows a toast
	 * and switches the page to stranger mode; on failure only a toast is shown.
	 */
	protected void defriend() {
		
		
		final ProgressDialog pd = new ProgressDialog(OtherInfoActivity.this);
		String st1 = getResources().getString(R.string.Is_moved_into_blacklist);
		final String st2 = getResources().getString(R.string.Move_into_blacklist_success);
		final String st3 = getResources().getString(R.string.Move_into_blacklist_failure);
		pd.setMessage(st1);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
		new Thread(new Runnable() {
			public void run() {

				try {
					// 加入到黑名单
					EMContactManager.getInstance().addUserToBlackList(user_account,false);
					
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							
							Common.showToast(OtherInfoActivity.this, st2, Gravity.CENTER);
							
							isFriend = false;
							
							updateFriendShip();
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							
							Common.showToast(OtherInfoActivity.this, st3, Gravity.CENTER);
						}
					});
				}

			}
		}).start();
		
		
	}
	
	
	/**
	 * Reuses an existing dialog and only re-shows it; the message is set only when a new dialog is
	 * created.
	 */
	protected void startProgressDialog(Context context,String content) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setMessage(content);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} else if(!progressDialog.isShowing()) {
			progressDialog.show();
		}

	}

	/**
	 * Dropping the reference after dismissal makes the next start create a fresh dialog with its
	 * own message.
	 */
	protected void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
}
