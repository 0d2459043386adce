/*
 * Logs a user in with two steps in sequence: the account and password are first posted to the app
 * server, and only when it answers with a true result are the same credentials used to log in to
 * the chat server through EMChatManager. A progress dialog opened in login stays up across both
 * steps and is closed on each exit path. After the chat login, local groups and conversations are
 * loaded and three built-in contacts are saved; only if that succeeds are the user's details
 * written to the "adminInfo" preferences and the main tab screen opened, closing this screen and
 * the welcome screen.
 */
package com.welvetor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Constant;
import com.welvetor.MainApplication;
import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.response.LoginResponData;
import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends BaseActivity {

	private EditText usernameEditText;
	private EditText passwordEditText;

	private Button loginButton;
	private TextView forgetpasswordTextView;
	private FinalHttp finalHttp;
	/**
	 * Holds the logged-in user's id, name, account, password and head icon path; written only in
	 * the chat login's success path.
	 */
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finalHttp = new FinalHttp();
		sp = getSharedPreferences("adminInfo",
				Context.MODE_PRIVATE);
		setContentView(R.layout.login);
		
		initView();

	}
	private void initView() {
		usernameEditText = (EditText) findViewById(R.id.login_username_edittext);
		passwordEditText = (EditText) findViewById(R.id.login_password_edittext);
		loginButton = (Button) findViewById(R.id.login_btn);
		forgetpasswordTextView = (TextView) findViewById(R.id.login_forgetpassword);
		
		loginButton.setOnClickListener(onClickListener);
		forgetpasswordTextView.setOnClickListener(onClickListener);
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.login_btn) {// 登录
				final String useraccount = usernameEditText.getText().toString();
				final String password = passwordEditText.getText().toString();
				// Either field empty shows the same toast and skips any network call.
				if (TextUtils.isEmpty(useraccount) || TextUtils.isEmpty(password)) {
					Common.showToast(LoginActivity.this, R.string.user_name_empty_tips, Gravity.CENTER);
					return;
				} 
				login(useraccount, password);
			} else if (v.getId() == R.id.login_forgetpassword) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
				startActivity(intent);
			}
		}
	};
	/**
	 * 登录环信
	 */
	private void loginHuanxin(final String useraccount, final String password, final String user_id, final String user_name, final String user_head_icon) {
		// The connectivity check runs only before the chat login, after the app server has already
		// answered.
		if (!Common.isNetWorkConnected(this)) {
			stopProgressDialog();
			Common.showToast(LoginActivity.this, R.string.network_isnot_available, Gravity.CENTER);
			return;
		}
		
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(useraccount, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				stopProgressDialog();
				// 更新application中的currentUserName 和 currentPassword
				MainApplication.getInstance().setUserName(useraccount);
				MainApplication.getInstance().setPassword(password);
				// ** 第一次登录或者之前logout后，加载所有本地群和回话
				// ** manually load all local groups and
				// conversations in case we are auto login
				try {
					// Groups, conversations and the contact list must all load; any exception logs
					// the chat session out again and shows the error text, so the user stays on
					// the login screen.
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					initializeContacts();
				} catch (Exception e) {
					e.printStackTrace();
					// 取好友或者群聊失败，不让进入主页面
					runOnUiThread(new Runnable() {
						public void run() {
							DemoHXSDKHelper.getInstance().logout(true,null);
							Common.showToast(LoginActivity.this, getString(R.string.login_fail) + e.toString(), Gravity.CENTER);
						}
					});
					return;
				}
				// 更新当前用户的nickname
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(user_name);
				// A failed nickname update is only logged; login goes on.
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
				Editor edit = sp.edit();
				edit.putString("user_id", user_id);
				edit.putString("user_name", user_name);
				edit.putString("user_account", useraccount);
				edit.putString("password", password);
				edit.putString("user_head_icon", user_head_icon);
				// commit() writes synchronously, so the values are stored before the next screen
				// starts.
				edit.commit();
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainTabActivity.class);
				startActivity(intent);
				// Also finishes the welcome screen when its static instance is set, so Back does
				// not return to it.
				if (WelcomeActivity.instance != null) {
					WelcomeActivity.instance.finish();
				}
				LoginActivity.this.finish();
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				Log.e("water", "onError  code = " + code + " message = "
						+ message);
				runOnUiThread(new Runnable() {
					public void run() {
						stopProgressDialog();
						Common.showToast(LoginActivity.this, getString(R.string.login_fail), Gravity.CENTER);
					}
				});
			}
		});
	}

	private void login(final String useraccount, final String password) {
		// Opened here; each exit path in login and loginHuanxin closes it.
		startProgressDialog(this, getString(R.string.logining));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_account", useraccount);
		map.put("op", "userLogin");
		map.put("password", password);
		// Only the account is logged, not the password.
		Log.e("water", "login user_account = "+ useraccount);
		try {
			finalHttp.post("http://www.appserver.example/Home/OpenRead", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					Log.e("water", "result = "+ result);
					LoginResponData responData = new Gson().fromJson(result, LoginResponData.class);
					if (responData.result){//登陆成功
						// The chat login reuses the typed account and password, and takes id, name
						// and head icon from the server reply.
						loginHuanxin(useraccount, password, responData.user_id, responData.user_name, responData.user_head_icon);
					} else {
						stopProgressDialog();
						// The server's errMsg follows the localized failure text after a space,
						// for example the login_fail string, then " ", then errMsg.
						Common.showToast(LoginActivity.this, getString(R.string.login_fail) + " " + responData.errMsg, Gravity.CENTER);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					stopProgressDialog();
					Common.showToast(LoginActivity.this, getString(R.string.connect_failuer_toast), Gravity.CENTER);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			stopProgressDialog();
		}
	}

	/**
	 * 初始化联系人
	 */
	private void initializeContacts() {
		// Keyed by the same constant that is set as each user's username, so each of the three
		// fixed entries appears once.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername(Constant.NEW_FRIENDS_USERNAME);
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);
		
		userlist.put(Constant.NEW_FRIENDS_USERNAME, newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername(Constant.GROUP_USERNAME);
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put(Constant.GROUP_USERNAME, groupUser);
		
		// 添加"Robot"
		User robotUser = new User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername(Constant.CHAT_ROBOT);
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put(Constant.CHAT_ROBOT, robotUser);
		
		//存入内存
		((DemoHXSDKHelper)HXSDKHelper.getInstance()).setContactList(userlist);
		//存入db
		UserDao dao = new UserDao(LoginActivity.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
		
	}
}
