/*
 * Shows one activity fetched from the server and lets the user act on it. onCreate gets the
 * activity id from the launching intent. It then prepares image options, gender drawables, the
 * HTTP client, the stored user id and the user's chat groups, and calls getActivityDetail. Only a
 * successful response runs initView and then initData, which bind the views and attach the shared
 * click listener. Every later action reads the activityDetailData field that this response sets.
 * The menu actions post JSON with an op name, user id and activity id. Deleting also dissolves the
 * activity's chat group, and enrolling joins that group, records it locally and opens the group
 * chat.
 */
package com.welvetor.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.database.GroupsProvider;
import com.welvetor.databean.ActivityData;
import com.welvetor.databean.ActivityDetailData;
import com.welvetor.response.PublicDataResponData;
import com.welvetor.response.PublicResponData;
import com.welvetor.widgets.RoundedImageView;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.ReportTypeDialog;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class ActivityDetailActivity extends BaseActivity{
	private RoundedImageView user_head_icon_img;
	private ImageView content_item_img;
	private LinearLayout more_layout,delete_layout,image_layout;
	private LinearLayout content_layout;
	private TextView activity_des,send_time,user_fight_city,community_people_num_title,time,
	    activity_detail,user_name,address,cost,content,delete_txt;
	private ImageView backImageView,detail_more_img,location;
	private TextView favorite_txt,share_txt,report_txt;
	private DisplayImageOptions headOptions,coverOptions;
	private Drawable man_drawable,woman_drawable;
	private String user_id;
	private FinalHttp finalHttp;
	private SharedPreferences sp;
	/**
	 * Set only by a successful detail response. initView, initData and every click handler
	 * dereference it, so none of them may run before the response arrives.
	 */
	private ActivityDetailData activityDetailData;
	private Button enroll_btn;
	/**
	 * Zero means no activity was supplied. onCreate then skips all setup and no request is sent,
	 * so the screen keeps the bare layout.
	 */
	private int activityid;
	/**
	 * Chat groups read once in onCreate. The enroll click scans this list to choose between
	 * opening the chat directly and enrolling first.
	 */
	protected List<EMGroup> grouplist;
	
	/**
	 * Passes the type picked in the report dialog to reportActivity.
	 */
	private ReportTypeDialog.ReportInterface reportInterface;
	public static final int ACTIVITY_DELETE_REQUEST_CODE = 102;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// The serialized activity_data extra wins. If it is absent, the int activity_id extra is
		// used, which is 0 when missing. getExtras() returns null for an intent with no extras, so
		// the launching intent must carry at least one.
		ActivityData activityData = (ActivityData) getIntent().getExtras().getSerializable("activity_data");
		if(activityData!=null){
			activityid = activityData.activity_id;
		}else{
			activityid = getIntent().getExtras().getInt("activity_id");
		}
		if(activityid!=0){
			// Avatars show the default avatar while loading, for an empty URI and on failure.
			// RGB_565 uses two bytes per pixel instead of ARGB_8888's four.
			headOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

			coverOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defalt_person_cover2)
			.showImageForEmptyUri(R.drawable.defalt_person_cover2)
			.showImageOnFail(R.drawable.defalt_person_cover2)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			
			grouplist = EMGroupManager.getInstance().getAllGroups();
			
			// Bounds must be set by hand because setCompoundDrawables, unlike
			// setCompoundDrawablesWithIntrinsicBounds, does not size the drawable itself.
			man_drawable = mContext.getResources().getDrawable(R.drawable.man_small);
			man_drawable.setBounds(0, 0, man_drawable.getMinimumWidth(),man_drawable.getMinimumHeight());
			woman_drawable = mContext.getResources().getDrawable(R.drawable.woman_small);
			woman_drawable.setBounds(0, 0, woman_drawable.getMinimumWidth(),woman_drawable.getMinimumHeight());
			
			finalHttp = new FinalHttp();
			sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
			// Empty when no user is stored. The value is still sent as user_id in every request
			// and compared with the publisher id in initView.
			user_id = sp.getString("user_id", "");
			
			reportInterface = new ReportTypeDialog.ReportInterface() {
				@Override
				public void reportType(int type) {
					reportActivity(type);
				}
			};
			getActivityDetail(activityid);
		}
		
	}

	private void getActivityDetail(int activityid) {
		// The dialog is stopped in onSuccess, in onFailure and in the encoding catch, so each
		// outcome closes it.
		startProgressDialog(this, getString(R.string.loading));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getactivitydetail");
		map.put("user_id", user_id);
		map.put("activity_id",activityid);
		Log.e("water", "json = " + new Gson().toJson(map));
		try {
			finalHttp.post(
					"http://www.app-server.example/Home/OpenRead",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							stopProgressDialog();
							String result = t.toString();
							Log.e("water", "result = " + result);
							// When result is false, initView and initData never run. Views stay
							// unbound and no click listeners are attached, and no message is
							// shown.
							activityDetailData = new Gson().fromJson(result, ActivityDetailData.class);
							if (activityDetailData.result) {
								// Order matters: initView looks up the views that initData then
								// writes into and attaches listeners to.
								initView();
								initData();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							stopProgressDialog();
							Log.e("water", "获取hot post 失败" + errorNo);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			stopProgressDialog();
		}
	}
	
	
	protected void initData() {
		// Relative server paths get the server base URL in front before loading. An empty path
		// shows a bundled default image without any network load.
		activity_detail.setText(activityDetailData.activity_name);
		if (!TextUtils.isEmpty(activityDetailData.activity_cover_url)) {
			ImageLoader.getInstance().displayImage(
					"http://www.app-server.example"+activityDetailData.activity_cover_url, content_item_img,
					coverOptions);
		}else {
			content_item_img.setImageResource(R.drawable.defalt_person_cover2);
		}
		
		if(!TextUtils.isEmpty(activityDetailData.activity_publisher_head_icon_url)){
			ImageLoader.getInstance().displayImage(
					"http://www.app-server.example" + activityDetailData.activity_publisher_head_icon_url, user_head_icon_img,
					headOptions);
		}else {
			user_head_icon_img.setImageResource(R.drawable.default_avatar);
		}
		
		user_name.setText(activityDetailData.activity_publisher_name);
		send_time.setText(activityDetailData.activity_send_time);
		
		// Unknown sex falls back to the male icon
		if(activityDetailData.activity_publisher_sex!=null){
			// Any non-null value other than exactly "male", including other casing, gets the
			// female icon.
			if (activityDetailData.activity_publisher_sex.equals("male")) {
				user_fight_city.setCompoundDrawables(man_drawable, null, null, null);
			}else {
				user_fight_city.setCompoundDrawables(woman_drawable, null, null, null);
			}
		}else{
			user_fight_city.setCompoundDrawables(man_drawable, null, null, null);
		}
		// The city label is hidden entirely when there is no city, rather than shown empty.
		if (TextUtils.isEmpty(activityDetailData.activity_publisher_fight_city)) {
			user_fight_city.setVisibility(View.GONE);
		}else {
			user_fight_city.setVisibility(View.VISIBLE);
			user_fight_city.setText(activityDetailData.activity_publisher_fight_city);
		}
		// Prefixing with an empty string makes the value a String, so setText shows it as text. A
		// bare int would instead be read as a resource id.
		community_people_num_title.setText(""+activityDetailData.activity_people_count);
		
		time.setText(activityDetailData.activity_time);
		address.setText(activityDetailData.activity_address);
		cost.setText(""+activityDetailData.activity_cost);
		content.setText(activityDetailData.activity_des);
		
		// Listeners are attached only here, after a successful load, so a failed load leaves every
		// button inert.
		backImageView.setOnClickListener(onClickListener);
		detail_more_img.setOnClickListener(onClickListener);
		favorite_txt.setOnClickListener(onClickListener);
		share_txt.setOnClickListener(onClickListener);
		report_txt.setOnClickListener(onClickListener);
		delete_txt.setOnClickListener(onClickListener);
		enroll_btn.setOnClickListener(onClickListener);
		location.setOnClickListener(onClickListener);
		
		// Image URLs arrive as a JSON array string
		if(activityDetailData.activity_image_url_array!=null){
			// Example: the string ["/a.jpg","/b.jpg"] yields two ImageViews. Each is full width,
			// takes its height from the dimen resource, has a 10-pixel top margin, is
			// center-cropped and is appended to image_layout in array order.
			Type listType = new TypeToken<ArrayList<String>>(){}.getType();
			ArrayList<String> imageArrayList = new Gson().fromJson(activityDetailData.activity_image_url_array, listType);
			for (int i = 0; i < imageArrayList.size(); i++) {
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.height = this.getResources().getDimensionPixelSize(R.dimen.activity_item_image_height);
				params.topMargin = 10;
				imageView.setLayoutParams(params);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage("http://www.app-server.example"+imageArrayList.get(i), imageView,
						coverOptions);
				image_layout.addView(imageView);
			}
		}
	}

	/**
	 * Looks up every view used later, then sets which sections start visible: the more menu is
	 * hidden and the content is shown.
	 */
	private void initView() {
		backImageView = (ImageView) findViewById(R.id.back_img);
		detail_more_img = (ImageView) findViewById(R.id.detail_more_img);
		activity_detail = (TextView) findViewById(R.id.activity_detail);
		activity_des = (TextView) findViewById(R.id.activity_des);
		content_item_img = (ImageView) findViewById(R.id.content_item_img);
		user_head_icon_img = (RoundedImageView) findViewById(R.id.user_head_icon_img);
		user_name = (TextView) findViewById(R.id.user_name);
		send_time = (TextView) findViewById(R.id.send_time);
		user_fight_city = (TextView) findViewById(R.id.user_fight_city);
		community_people_num_title = (TextView) findViewById(R.id.community_people_num_title);
		location= (ImageView) findViewById(R.id.location);
		
		time = (TextView) findViewById(R.id.time);
		address = (TextView) findViewById(R.id.address);
		cost = (TextView) findViewById(R.id.cost);
		content = (TextView) findViewById(R.id.content);
		
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		image_layout = (LinearLayout) findViewById(R.id.image_layout);
		more_layout = (LinearLayout) findViewById(R.id.more_layout);
		
		favorite_txt = (TextView) findViewById(R.id.favorite_txt);
		share_txt = (TextView) findViewById(R.id.share_txt);
		report_txt = (TextView) findViewById(R.id.report_txt);
		
		delete_layout = (LinearLayout) findViewById(R.id.delete_layout);
		delete_txt = (TextView) findViewById(R.id.delete_txt);
		
		// Only the publisher may delete the activity
		if(activityDetailData.activity_publisher_id.equals(user_id)){
			delete_layout.setVisibility(View.VISIBLE);
		}else{
			delete_layout.setVisibility(View.GONE);
		}
		more_layout.setVisibility(View.GONE);
		content_layout.setVisibility(View.VISIBLE);
		
		// Looked up last, but still before initData attaches its listener.
		enroll_btn = (Button) findViewById(R.id.enroll_btn);
	}
	
	
	/**
	 * Called only after the server has confirmed the deletion. The chat SDK call runs on a new
	 * thread, and all view work is posted back with runOnUiThread. Both outcomes close the dialog,
	 * return RESULT_OK to the caller and finish this screen.
	 */
	private void deleteGroup(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().exitAndDeleteGroup(activityDetailData.activity_group_id);
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							stopProgressDialog();
							Common.showToast(ActivityDetailActivity.this, R.string.delete_activity_success, Gravity.CENTER);
							setResult(Activity.RESULT_OK);
							finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopProgressDialog();
							// the event itself is deleted: only its group chat stays
							Common.showToast(ActivityDetailActivity.this, R.string.Dissolve_group_chat_tofail, Gravity.CENTER);
							setResult(Activity.RESULT_OK);
							finish();
						}
					});
				}
			}
		}).start();
	}
	
	
	/**
	 * Sends the delete request. On success the progress dialog stays open and deleteGroup closes
	 * it. Every failure path closes it here and shows the delete-failed toast.
	 */
	private void deleteActivity(){
		startProgressDialog(this, getString(R.string.waitting));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "deleteactivity");
		map.put("user_id", user_id);
		map.put("activity_id",activityid);
		Log.e("water", "json = " + new Gson().toJson(map));
		try {
			finalHttp.post(
					"http://www.app-server.example/Home/OpenWrite",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String result = t.toString();
							Log.e("water", "result = " + result);
							PublicResponData publicResponData= new Gson().fromJson(result, PublicResponData.class);
							// The chat group is dissolved only after the server reports the
							// activity deleted.
							if(publicResponData.result){
								deleteGroup();
							}else {
								stopProgressDialog();
								Common.showToast(ActivityDetailActivity.this,R.string.delete_activity_fail, Gravity.CENTER);
							}
						}
						@Override
						public void onFailure(Throwable t, int errorNo,String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							stopProgressDialog();
							Common.showToast(ActivityDetailActivity.this,R.string.delete_activity_fail, Gravity.CENTER);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Common.showToast(ActivityDetailActivity.this,R.string.delete_activity_fail, Gravity.CENTER);
			stopProgressDialog();
		}
	}
	
	/**
	 * Asks the server to enroll the user, and only on a true result joins the chat group. Nothing
	 * is sent when the activity has no group id, and no progress dialog is shown during the
	 * request.
	 */
	private void enterActivity(){
		if(TextUtils.isEmpty(activityDetailData.activity_group_id)){
		}else{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("op", "enteractivity");
			map.put("user_id", user_id);
			map.put("activity_id",activityid);
			Log.e("water", "json = " + new Gson().toJson(map));
			try {
				finalHttp.post(
						"http://www.app-server.example/Home/OpenWrite",
						new StringEntity(new Gson().toJson(map), "UTF-8"), null,
						new AjaxCallBack<Object>() {
							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								String result = t.toString();
								Log.e("water", "result = " + result);
								PublicDataResponData  publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
								// A failed enrollment never reaches the chat join, so the local
								// group record is not written.
								if(publicDataResponData.result){
									enterHXGroup();
								}else{
									Common.showToast(ActivityDetailActivity.this,R.string.enter_activity_fail, Gravity.CENTER);
								}
							}
							@Override
							public void onFailure(Throwable t, int errorNo,String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								Common.showToast(ActivityDetailActivity.this,R.string.enter_activity_fail, Gravity.CENTER);
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	
	/**
	 * Joins the chat group on a worker thread. On success it records the group through the content
	 * provider, then opens ChatActivity with the same extras the enroll click uses for groups
	 * already joined. Only EaseMobException is caught here, whereas deleteGroup catches any
	 * Exception.
	 */
	private void enterHXGroup(){
		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroupManager.getInstance().joinGroup(activityDetailData.activity_group_id);
					runOnUiThread(new Runnable() {
						public void run() {
							// Record the group locally if it is not stored yet
							String selection = "group_id = ?";
							String[] selectionArgs = new String[]{activityDetailData.activity_group_id};
							Cursor cursor = getContentResolver().query(GroupsProvider.WELVETOR_GROUP_URI, null, selection, selectionArgs, null);
							// A null cursor counts as not found, so the row is inserted in that
							// case too. The stored fields let the group be shown with its
							// activity's name, description and cover.
							if(cursor==null || cursor.getCount()==0){
								ContentValues values = new ContentValues();
								values.put("group_id",activityDetailData.activity_group_id);
								values.put("activity_id", activityid);
								values.put("activity_name", activityDetailData.activity_name);
								values.put("activity_des",activityDetailData.activity_des);
								values.put("activity_cover_url",activityDetailData.activity_cover_url);
								getContentResolver().insert(GroupsProvider.WELVETOR_GROUP_URI, values);
							}
							// The cursor is closed whether or not a row was inserted.
							if(cursor!=null){
								cursor.close();
							}
							
							Common.showToast(ActivityDetailActivity.this,R.string.Join_the_group_chat, Gravity.CENTER);
							Intent intent = new Intent(ActivityDetailActivity.this, ChatActivity.class);
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", activityDetailData.activity_group_id);
							startActivityForResult(intent, 0);
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Common.showToast(ActivityDetailActivity.this,R.string.Failed_to_join_the_group_chat, Gravity.CENTER);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Reports the activity with the type chosen in ReportTypeDialog. Success and every failure
	 * path stop the progress dialog, then show a success or failure toast.
	 */
	private void reportActivity(int report_type){
		startProgressDialog(this, getString(R.string.waitting));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "reportactivity");
		map.put("user_id", user_id);
		map.put("activity_id",activityid);
		map.put("report_type",report_type);
		Log.e("water", "json = " + new Gson().toJson(map));
		try {
			finalHttp.post(
					"http://www.app-server.example/Home/OpenWrite",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							stopProgressDialog();
							String result = t.toString();
							Log.e("water", "result = " + result);
							PublicDataResponData  publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
							if(publicDataResponData.result){
								Common.showToast(ActivityDetailActivity.this,R.string.report_post_success, Gravity.CENTER);
							}else{
								Common.showToast(ActivityDetailActivity.this,R.string.report_post_fail, Gravity.CENTER);
							}
						}
						@Override
						public void onFailure(Throwable t, int errorNo,String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							stopProgressDialog();
							Common.showToast(ActivityDetailActivity.this,R.string.report_post_fail, Gravity.CENTER);
						}
					});
		} catch (UnsupportedEncodingException e) {
			stopProgressDialog();
			Common.showToast(ActivityDetailActivity.this,R.string.report_post_fail, Gravity.CENTER);
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the share dialog, using a shortened description as both title and text. An empty
	 * description only shows a toast.
	 */
	private void showShare() {
		if(TextUtils.isEmpty(activityDetailData.activity_des)){
			Common.showToast(ActivityDetailActivity.this,R.string.share_null, Gravity.CENTER);
		}else{
			String contentString;
			// Example: a 40-character description becomes its first 29 characters plus "...", 32
			// characters in all. A description of exactly 30 characters is used whole.
			if(activityDetailData.activity_des.length()>30){
				contentString = activityDetailData.activity_des.substring(0, 29) + "...";
			}else{
				contentString = activityDetailData.activity_des;
			}
			 // The SDK is initialized on every share, just before the dialog is built.
			 ShareSDK.initSDK(this);
			 OnekeyShare oks = new OnekeyShare();
			 oks.setTheme(OnekeyShareTheme.CLASSIC);
			 oks.setDialogMode();
			 oks.disableSSOWhenAuthorize();
			 oks.setTitle(contentString);
			 oks.setText(contentString);
			 // Falls back to the launcher icon on the server when the activity has no cover. A
			 // link is attached only when the server sent a share URL.
			 if(!TextUtils.isEmpty(activityDetailData.activity_cover_url)){
				 oks.setImageUrl("http://www.app-server.example"+ activityDetailData.activity_cover_url);
			 }else{
				 oks.setImageUrl("http://www.app-server.example/Public/pic/common/ic_launcher.png");
			 }
			 if(!TextUtils.isEmpty(activityDetailData.activity_share_url)){
				 oks.setUrl(activityDetailData.activity_share_url);
			 }
			 oks.show(this);
		}
	 }
	
	/**
	 * Adds the activity to the user's favorites. Like reportActivity, every outcome stops the
	 * dialog and shows a success or failure toast.
	 */
	private void favoriteActivity(){
		startProgressDialog(this, getString(R.string.waitting));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "favoriteactivity");
		map.put("user_id", user_id);
		map.put("activity_id",activityid);
		Log.e("water", "json = " + new Gson().toJson(map));
		try {
			finalHttp.post(
					"http://www.app-server.example/Home/OpenWrite",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							stopProgressDialog();
							String result = t.toString();
							Log.e("water", "result = " + result);
							PublicDataResponData  publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
							if(publicDataResponData.result){
								Common.showToast(ActivityDetailActivity.this,R.string.favorite_post_success, Gravity.CENTER);
							}else{
								Common.showToast(ActivityDetailActivity.this,R.string.favorite_post_fail, Gravity.CENTER);
							}
						}
						@Override
						public void onFailure(Throwable t, int errorNo,String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							stopProgressDialog();
							Common.showToast(ActivityDetailActivity.this,R.string.favorite_post_fail, Gravity.CENTER);
						}
					});
		} catch (UnsupportedEncodingException e) {
			stopProgressDialog();
			Common.showToast(ActivityDetailActivity.this,R.string.favorite_post_fail, Gravity.CENTER);
			e.printStackTrace();
		}
	}

	
	/**
	 * One listener serves every clickable view and dispatches on the view id. It is attached only
	 * in initData, after the detail data exists.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.detail_more_img:
				// Toggles the menu that holds the favorite, share, report and delete entries. Each
				// of those actions hides it again, except delete.
				if(more_layout.getVisibility()!=View.VISIBLE){
					more_layout.setVisibility(View.VISIBLE);
				}else {
					more_layout.setVisibility(View.GONE);
				}
				break;
			case R.id.enroll_btn:
				
				if(TextUtils.isEmpty(activityDetailData.activity_group_id)){
					Common.showToast(ActivityDetailActivity.this, R.string.group_id_null, Gravity.CENTER);
				}else{
					// Already a member: open the group chat directly, otherwise join first
					boolean flag = false;
					// Linear scan of the groups read in onCreate. A group joined after that read
					// is not in this list.
					for (int i = 0; i < grouplist.size(); i++) {
						EMGroup emGroup = grouplist.get(i);
						if(activityDetailData.activity_group_id.equals(emGroup.getGroupId())){
							flag = true;
							break;
						}
					}
					if(flag){
						Intent intent = new Intent(ActivityDetailActivity.this,ChatActivity.class);
						intent.putExtra("chatType", 2);
						intent.putExtra("groupId", activityDetailData.activity_group_id);
						startActivityForResult(intent, 0);
					}else{
						enterActivity();
					}
				}
				break;
			case R.id.favorite_txt:
				more_layout.setVisibility(View.GONE);
				favoriteActivity();
				break;
			case R.id.share_txt:
				showShare();
				more_layout.setVisibility(View.GONE);
				break;
			case R.id.report_txt:
				more_layout.setVisibility(View.GONE);
				// A new dialog is built for each click, and its callback goes through
				// reportInterface to reportActivity.
				ReportTypeDialog dialog = new ReportTypeDialog(ActivityDetailActivity.this);
				dialog.setInterface(reportInterface);
				dialog.show();
				break;
			case R.id.delete_txt:
				// Sends the delete request on this click, and deleteActivity then deleteGroup
				// handle the outcome.
				deleteActivity();
				break;
			case R.id.location:
				// A location of 0 on both axes counts as none. If either coordinate is non-zero,
				// the map screen opens with the extras "lat" and "log".
				if(activityDetailData.activity_lat!=0 || activityDetailData.activity_lon!=0){
					Intent intent = new Intent();
					intent.setClass(ActivityDetailActivity.this, CurrentLocationActivity.class);
					intent.putExtra("lat", activityDetailData.activity_lat);
					intent.putExtra("log", activityDetailData.activity_lon);
					startActivity(intent);
				}else{
					Common.showToast(ActivityDetailActivity.this,R.string.location_empty, Gravity.CENTER);
				}
				break;
			default:
				break;
			}
		}
	};
	
}
