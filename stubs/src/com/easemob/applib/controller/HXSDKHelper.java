// Stands in for the Easemob UI library's HXSDKHelper: the one helper (the sample UI's DemoHXSDKHelper) and its settings model.
package com.easemob.applib.controller;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKModel;

public class HXSDKHelper {
	private static HXSDKHelper instance;
	private final DemoHXSDKModel model = new DemoHXSDKModel();

	public static synchronized HXSDKHelper getInstance() {
		if (instance == null) {
			instance = new DemoHXSDKHelper();
		}
		return instance;
	}

	public DemoHXSDKModel getModel() {
		return model;
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
