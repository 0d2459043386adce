/*
 * Lets the user edit the profile that the caller passes in the "userinfo" extra, then saves it to
 * the server. onCreate sets up the shared state (image options, finalHttp, the "adminInfo"
 * preferences and user_id) and only then calls initView, which fills the form and wires one shared
 * click listener. Picking a new avatar goes through SelectPhotoDialog, whose result comes back in
 * onActivityResult and is stored as picPath by beginCrop. On "finish", if picPath is set, upload
 * posts the image first and passes the returned icon value to updateUserInfo; otherwise
 * updateUserInfo runs directly and posts the form as a JSON body.
 */
package com.welvetor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.databean.UserInfoData;
import com.welvetor.response.PublicResponData;
import com.welvetor.response.UploadDataData;
import com.welvetor.response.UploadDataResponData;
import com.welvetor.widgets.RoundedImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.CareerDialog;
import kankan.wheel.widget.CityDialog;
import kankan.wheel.widget.FightTimeDialog;
import kankan.wheel.widget.SchoolDialog;
import kankan.wheel.widget.SelectPhotoDialog;
import kankan.wheel.widget.SexDialog;
import kankan.wheel.widget.WorkDialog;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;
import net.android.tools.afinal.http.AjaxParams;
import net.simonvt.datepicker.DatePickDialog;

import org.apache.http.entity.StringEntity;

//修改个人信息界面
public class EditPersonalInfoActivity extends BaseActivity {
	// 头像区域
	private RoundedImageView head_icon;
	// 昵称
	private EditText my_center_personal_nickname_edit;
	// 用户id
	private TextView my_center_personal_id_txt;
	// 性别
	private TextView my_center_personal_sex_edit;
	// 生日
	private TextView my_center_personal_birthday_edit;
	// 家乡
	private EditText my_center_personal_hometown_edit;
	// 奋斗城市
	private TextView my_center_personal_fightcity_edit;
	// 奋斗年限
	private TextView my_center_personal_fight_time_edit;
	// 学校
	private TextView my_center_personal_school_edit;
	// 专业
	private EditText my_center_personal_major_edit;
	// 职业
	private TextView my_center_personal_career_edit;
	// 工作方向
	private TextView my_center_working_direction_edit;
	/**
	 * Opened in onCreate as "adminInfo". It supplies user_id, and the new user_name is written
	 * back to it after a successful save.
	 */
	private SharedPreferences sp;
	// 用户id
	private String user_id;

	// 生日
	private ImageView my_center_personal_birthday_img;
	// 家乡
	private ImageView my_center_personal_hometown_img;
	// 奋斗城市
	private ImageView my_center_personal_fightcity_img;
	// 奋斗年限
	private ImageView my_center_personal_fight_time_img;
	// 学校
	private ImageView my_center_personal_school_img;
	// 职业
	private ImageView my_center_personal_career_img;
	// 工作方向
	private ImageView my_center_working_direction_img;
	// 头像设置
	private DisplayImageOptions headOptions;
	/**
	 * The profile handed in by the caller. Only initView reads it, to fill the form once; edits
	 * are read back from the views, not from this object.
	 */
	private UserInfoData userInfoData;

	/**
	 * Created in onCreate only when valid profile data arrived. Both the image upload and the
	 * profile update post through this one instance.
	 */
	private FinalHttp finalHttp;
	private TextView finish;
	/**
	 * Local file path of the newly picked avatar. It stays null until beginCrop runs, and on
	 * "finish" its null-ness decides whether the upload step happens first.
	 */
	private String picPath;
	private ImageView backImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.edit_personal_info);
		userInfoData = (UserInfoData) this.getIntent().getExtras().getSerializable("userinfo");
		// If the extra is missing or its result flag is false, nothing below runs: no listeners
		// are attached, and finalHttp and sp stay null, so the screen only shows the bare layout.
		if (userInfoData != null && userInfoData.result) {
			headOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
					.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			finalHttp = new FinalHttp();
			sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
			// Falls back to an empty string when no id was stored, so the id field shows blank.
			user_id = sp.getString("user_id", "");
			// Must run last because it reads user_id and headOptions, which are set just above.
			initView();
		}
	}

	private void initView() {
		//返回按钮
		backImageView = (ImageView) this.findViewById(R.id.back_img);
		backImageView.setOnClickListener(onClickListener);
		//完成按钮
		finish = (TextView) this.findViewById(R.id.finish);
		finish.setOnClickListener(onClickListener);
		my_center_personal_id_txt = (TextView) this.findViewById(R.id.my_center_personal_id_txt);
		my_center_personal_nickname_edit = (EditText) this.findViewById(R.id.my_center_personal_nickname_edit);
		my_center_personal_sex_edit = (TextView) this.findViewById(R.id.my_center_personal_sex_edit);
		my_center_personal_birthday_edit = (TextView) this.findViewById(R.id.my_center_personal_birthday_edit);
		my_center_personal_hometown_edit = (EditText) this.findViewById(R.id.my_center_personal_hometown_edit);
		my_center_personal_fightcity_edit = (TextView) this.findViewById(R.id.my_center_personal_fightcity_edit);
		my_center_personal_fight_time_edit = (TextView) this.findViewById(R.id.my_center_personal_fight_time_edit);
		my_center_personal_school_edit = (TextView) this.findViewById(R.id.my_center_personal_school_edit);
		my_center_personal_major_edit = (EditText) this.findViewById(R.id.my_center_personal_major_edit);
		my_center_personal_career_edit = (TextView) this.findViewById(R.id.my_center_personal_career_edit);
		my_center_working_direction_edit = (TextView) this.findViewById(R.id.my_center_working_direction_edit);
		//  生日
		my_center_personal_birthday_img = (ImageView) this.findViewById(R.id.my_center_personal_birthday_img);
		// 家乡
		my_center_personal_hometown_img = (ImageView) this.findViewById(R.id.my_center_personal_hometown_img);
		// 奋斗城市
		my_center_personal_fightcity_img = (ImageView) this.findViewById(R.id.my_center_personal_fightcity_img);
		// 奋斗年限
		my_center_personal_fight_time_img = (ImageView) this.findViewById(R.id.my_center_personal_fight_time_img);
		// 学校
		my_center_personal_school_img = (ImageView) this.findViewById(R.id.my_center_personal_school_img);
		// 职业
		my_center_personal_career_img = (ImageView) this.findViewById(R.id.my_center_personal_career_img);
		//工作方向
		my_center_working_direction_img = (ImageView) this.findViewById(R.id.my_center_working_direction_img);

		// The pickers open when their text views are tapped; hometown and major are EditTexts and
		// are typed into directly.
		my_center_personal_birthday_edit.setOnClickListener(onClickListener);
		my_center_personal_hometown_img.setOnClickListener(onClickListener);
		my_center_personal_fightcity_edit.setOnClickListener(onClickListener);
		my_center_personal_fight_time_edit.setOnClickListener(onClickListener);
		my_center_personal_school_edit.setOnClickListener(onClickListener);
		my_center_personal_career_edit.setOnClickListener(onClickListener);
		my_center_working_direction_edit.setOnClickListener(onClickListener);

		my_center_personal_id_txt.setText(user_id);
		my_center_personal_nickname_edit.setText(userInfoData.user_name);
		// A null sex or "male" shows the man label; any other value, for example "female", shows
		// the woman label.
		if (userInfoData.user_sex != null && !userInfoData.user_sex.equals("male")) {
			my_center_personal_sex_edit.setText(getString(R.string.woman));
		} else {
			my_center_personal_sex_edit.setText(getString(R.string.man));
		}
		my_center_personal_birthday_edit.setText(userInfoData.user_birthday);
		my_center_personal_hometown_edit.setText(userInfoData.user_hometown);
		my_center_personal_fightcity_edit.setText(userInfoData.user_fightcity);
		my_center_personal_fight_time_edit.setText(userInfoData.user_fighttime);
		my_center_personal_school_edit.setText(userInfoData.user_school);
		my_center_personal_major_edit.setText(userInfoData.user_major);
		my_center_personal_career_edit.setText(userInfoData.user_career);
		my_center_working_direction_edit.setText(userInfoData.user_working_direction);

		head_icon = (RoundedImageView) this.findViewById(R.id.user_head_icon_img);
		head_icon.setOnClickListener(onClickListener);
		// Joins the server address with the relative user_head_icon_url. headOptions shows
		// default_avatar while loading, for an empty URI, and on failure.
		ImageLoader.getInstance().displayImage("http://www.app-server.example" + userInfoData.user_head_icon_url, head_icon,
				headOptions);
	}

	/**
	 * Posts the picked image files as a multipart form; on success it chains into updateUserInfo
	 * with the server's stored image value. The nickname is checked first, so a bad name stops the
	 * request before any file is sent. For the "finish" case, a one-element list gives
	 * bitmap_count "1" and a single bitmap_base1 part, with no bitmap_cropped part because
	 * croppedpicpath is null.
	 */
	private void upload(FinalHttp finalHttp, String croppedpicpath, ArrayList<String> picpathArrayList, String type) {
		String name = my_center_personal_nickname_edit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Common.showToast(EditPersonalInfoActivity.this, R.string.username_null, Gravity.CENTER);
		} else {
			// Rejects a nickname containing either reserved string unless user_id equals the fixed
			// id. The trim only affects the first check.
			if ((name.trim().contains(getString(R.string.biyehou_name)) || name.contains(getString(R.string.biye_name))) && !user_id.equals("20934229")) {
				Common.showToast(EditPersonalInfoActivity.this, R.string.no_biyehou_name, Gravity.CENTER);
			}else{
				// On the success path this dialog is not closed here; it is left open while
				// updateUserInfo runs, and that method's callbacks stop the dialog. Every failure
				// branch below closes it itself.
				startProgressDialog(this, getString(R.string.waitting));
				try {
					AjaxParams params = new AjaxParams();
					params.put("bitmap_type", type);
					// Counts only the list entries; the optional cropped file is not included in
					// the count.
					params.put("bitmap_count", String.valueOf(picpathArrayList.size()));
					if (!TextUtils.isEmpty(croppedpicpath)) {
						params.put("bitmap_cropped", new File(croppedpicpath));
					}
					// Part names are numbered from 1, so index 0 becomes bitmap_base1 and index 1
					// becomes bitmap_base2.
					for (int i = 0; i < picpathArrayList.size(); i++) {
						params.put("bitmap_base" + (i + 1), new File(picpathArrayList.get(i)));
					}
					finalHttp.post("http://www.app-server.example/Home/OpenWrite/baseConvImage", params,
							new AjaxCallBack<String>() {

								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									Common.showToast(EditPersonalInfoActivity.this, R.string.update_userinfo_fail,
											Gravity.CENTER);
									stopProgressDialog();
								}

								@Override
								public void onStart() {
									super.onStart();
									Log.e("water", "开始上传");
								}

								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									if (!TextUtils.isEmpty(t)) {
										Log.e("water", "result = " + t);
										// The response is parsed twice: its bitmap_base field is
										// itself a JSON string, decoded again into UploadDataData.
										// Only bitmap_base1 is used, as the new head icon value.
										UploadDataResponData uploadDataResponData = new Gson().fromJson(t,
												UploadDataResponData.class);
										if (uploadDataResponData != null && uploadDataResponData.result) {
											UploadDataData uploadDataData = new Gson().fromJson(
													uploadDataResponData.bitmap_base, UploadDataData.class);
											if (uploadDataData != null
													&& !TextUtils.isEmpty(uploadDataData.bitmap_base1)) {
												updateUserInfo(uploadDataData.bitmap_base1);
											} else {
												stopProgressDialog();
												Common.showToast(EditPersonalInfoActivity.this,
														R.string.update_userinfo_fail, Gravity.CENTER);
											}
										} else {
											stopProgressDialog();
											Common.showToast(EditPersonalInfoActivity.this,
													R.string.update_userinfo_fail, Gravity.CENTER);
										}
									} else {
										Common.showToast(EditPersonalInfoActivity.this, R.string.update_userinfo_fail,
												Gravity.CENTER);
										stopProgressDialog();
									}
								}
							});
				} catch (Exception e) {
					Common.showToast(EditPersonalInfoActivity.this, R.string.update_userinfo_fail, Gravity.CENTER);
					stopProgressDialog();
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the edited profile as a JSON body. The nickname checks from upload are repeated
	 * because "finish" can call this method directly. op, user_id and user_name are always sent;
	 * every other field is added only when its text is non-empty, so a cleared field is left out
	 * of the request rather than sent blank.
	 */
	private void updateUserInfo(String bitmap_base1) {
		String name = my_center_personal_nickname_edit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Common.showToast(EditPersonalInfoActivity.this, R.string.username_null, Gravity.CENTER);
		} else {
			if ((name.trim().contains(getString(R.string.biyehou_name)) || name.contains(getString(R.string.biye_name))) && !user_id.equals("20934229")) {
				Common.showToast(EditPersonalInfoActivity.this, R.string.no_biyehou_name, Gravity.CENTER);
			}else{
				String birthday = my_center_personal_birthday_edit.getText().toString();
				String hometown = my_center_personal_hometown_edit.getText().toString();
				String fight_city = my_center_personal_fightcity_edit.getText().toString();
				String fight_time = my_center_personal_fight_time_edit.getText().toString();
				String school = my_center_personal_school_edit.getText().toString();
				String major = my_center_personal_major_edit.getText().toString();
				String career = my_center_personal_career_edit.getText().toString();
				String working_direction = my_center_working_direction_edit.getText().toString();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("op", "updatepersonalprofile");
				map.put("user_id", user_id);
				map.put("user_name", name);
				// Null when no new picture was chosen, so the request then carries no
				// user_head_icon key.
				if (!TextUtils.isEmpty(bitmap_base1)) {
					map.put("user_head_icon", bitmap_base1);
				}
				if (!TextUtils.isEmpty(birthday)) {
					map.put("user_birthday", birthday);
				}
				if (!TextUtils.isEmpty(hometown)) {
					map.put("user_hometown", hometown);
				}
				if (!TextUtils.isEmpty(fight_city)) {
					map.put("user_fightcity", fight_city);
				}
				if (!TextUtils.isEmpty(fight_time)) {
					map.put("user_fighttime", fight_time);
				}
				if (!TextUtils.isEmpty(school)) {
					map.put("user_school", school);
				}
				if (!TextUtils.isEmpty(major)) {
					map.put("user_major", major);
				}
				if (!TextUtils.isEmpty(career)) {
					map.put("user_career", career);
				}
				if (!TextUtils.isEmpty(working_direction)) {
					map.put("user_working_direction", working_direction);
				}
				// Started only after validation has passed, so a rejected name never shows the
				// dialog.
				startProgressDialog(this, getString(R.string.updateing));
				Log.e("water", "json = " + new Gson().toJson(map));
				try {
					// The map is serialized again here and wrapped as a UTF-8 StringEntity; the
					// content-type argument is null.
					finalHttp.post("http://www.app-server.example/Home/OpenWrite", new StringEntity(new Gson().toJson(map),
							"UTF-8"), null, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							stopProgressDialog();
							String result = t.toString();
							Log.e("water", "result = " + result);
							PublicResponData responData = new Gson().fromJson(result, PublicResponData.class);
							// On success the activity stays open. Only the preference cache is
							// updated, and a broadcast is sent for other components to react to.
							if (responData.result) {
								// name is the value captured when the request was built, not the
								// current text of the field.
								if (!TextUtils.isEmpty(name)) {
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("user_name", name);
									editor.commit();
								}
								// Any receiver registered for the "update_profile_aciton" action
								// gets this broadcast; the action string must match that receiver
								// exactly.
								Intent intent = new Intent("update_profile_aciton");
								EditPersonalInfoActivity.this.sendBroadcast(intent);
								Common.showToast(EditPersonalInfoActivity.this, R.string.update_userinfo_success,
										Gravity.CENTER);
							} else {
								Common.showToast(EditPersonalInfoActivity.this, R.string.update_userinfo_fail,
										Gravity.CENTER);
							}

						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("water", "http strMsg = " + strMsg);
							stopProgressDialog();
							Common.showToast(EditPersonalInfoActivity.this, R.string.update_userinfo_fail,
									Gravity.CENTER);
						}
					});
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					stopProgressDialog();
					Common.showToast(EditPersonalInfoActivity.this, R.string.update_userinfo_fail, Gravity.CENTER);
				}
			}
		}
	}

	/**
	 * One listener shared by the back button, finish, the avatar and the picker fields; it
	 * dispatches on the clicked view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				EditPersonalInfoActivity.this.finish();
				break;
			case R.id.user_head_icon_img:
				// The dialog starts a gallery or camera pick; the chosen image returns through
				// onActivityResult with one of SelectPhotoDialog's request codes.
				new SelectPhotoDialog(EditPersonalInfoActivity.this, null).show();
				break;
			case R.id.finish:
				// With no new picture, the profile is saved directly without a head icon key;
				// otherwise upload sends the single file and then calls updateUserInfo itself.
				if (picPath == null) {
					updateUserInfo(null);
				} else {
					ArrayList<String> picpathArrayList = new ArrayList<String>();
					picpathArrayList.add(picPath);
					upload(finalHttp, null, picpathArrayList, "headicon");
				}
				break;
			case R.id.my_center_personal_sex_layout:
				// Each picker dialog is handed the TextView it edits; updateUserInfo later reads
				// the saved values back from these views.
				new SexDialog(EditPersonalInfoActivity.this, my_center_personal_sex_edit).show();
				break;
			// 生日
			case R.id.my_center_personal_birthday_edit: {
				new DatePickDialog(EditPersonalInfoActivity.this, getString(R.string.select_date),
						getString(R.string.sure), getString(R.string.cancel), R.drawable.login_bg_selecter,
						my_center_personal_birthday_edit).show();
			}
				break;
			case R.id.my_center_personal_fightcity_edit: {
				new CityDialog(EditPersonalInfoActivity.this, my_center_personal_fightcity_edit).show();
			}
				break;
			case R.id.my_center_personal_fight_time_edit: {
				new FightTimeDialog(EditPersonalInfoActivity.this, my_center_personal_fight_time_edit).show();
			}
				break;
			case R.id.my_center_personal_school_edit: {
				new SchoolDialog(EditPersonalInfoActivity.this, my_center_personal_school_edit).show();
			}
				break;
			case R.id.my_center_personal_career_edit: {
				new CareerDialog(EditPersonalInfoActivity.this, my_center_personal_career_edit).show();
			}
				break;
			case R.id.my_center_working_direction_edit: {
				new WorkDialog(EditPersonalInfoActivity.this, my_center_working_direction_edit).show();
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick leaves picPath and the preview unchanged.
		// super is called only inside this branch.
		if (resultCode == Activity.RESULT_OK) {
			// Both gallery request codes take the image Uri from the returned intent and ignore a
			// missing intent or Uri.
			if (requestCode == SelectPhotoDialog.GET_IMAGE_FROM_PHOTO) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						beginCrop(uri);
					}
				}
			} else if (requestCode == SelectPhotoDialog.SELECT_A_PICTURE_AFTER_KITKAT) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						beginCrop(uri);
					}
				}
			} else if (requestCode == SelectPhotoDialog.GET_IMAGE_FROM_CAMERA) {
				// The camera branch does not read the returned intent; it always uses temp.jpg in
				// the external storage root.
				File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				beginCrop(Uri.fromFile(picture));
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void beginCrop(Uri source) {
		picPath = Common.getPath(EditPersonalInfoActivity.this, source);
		ImageLoader.getInstance().displayImage("file://" + Common.getPath(EditPersonalInfoActivity.this, source),
				head_icon);
	}

}
