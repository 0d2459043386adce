// Stands in for the Easemob sample UI's DemoHXSDKModel: the message notification setting, kept in memory.
package com.easemob.chatuidemo;

public class DemoHXSDKModel {
	private boolean settingMsgNotification = true;

	public boolean getSettingMsgNotification() {
		return settingMsgNotification;
	}

	public void setSettingMsgNotification(boolean enable) {
		settingMsgNotification = enable;
	}
}
