// Stands in for the Easemob chat SDK's EMChatOptions: the notification switch, kept in memory.
package com.easemob.chat;

public class EMChatOptions {
	private boolean notificationEnable = true;

	public void setNotificationEnable(boolean enable) {
		notificationEnable = enable;
	}
}
