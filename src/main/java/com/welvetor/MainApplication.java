/*
 * Application entry point. It records the single instance for static access and sets up the image
 * loader with its defaults. When the adminInfo preferences hold an account, it also logs that
 * account into the chat server at process start, using the password stored in the same
 * preferences.
 */
package com.welvetor;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用：初始化图片加载器和聊天服务，记录当前登录的聊天账号
 */
public class MainApplication extends Application {

	private static MainApplication instance;

	private String userName;

	private String password;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 已登录过的用户自动登录聊天服务器
		SharedPreferences sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
		// An empty or missing user_account means there was no earlier login, so no chat login is
		// tried.
		if (!TextUtils.isEmpty(sp.getString("user_account", ""))) {
			userName = sp.getString("user_account", "");
			password = sp.getString("password", "");
			EMChatManager.getInstance().login(userName, password, new EMCallBack() {
				public void onSuccess() {
				}

				public void onProgress(int progress, String status) {
				}

				public void onError(int code, String message) {
				}
			});
		}
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
