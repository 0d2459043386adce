// Stands in for the Easemob sample UI's DemoHXSDKHelper: holds the contact list in memory.
package com.easemob.chatuidemo;

import java.util.HashMap;
import java.util.Map;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;

public class DemoHXSDKHelper extends HXSDKHelper {
	private Map<String, User> contactList = new HashMap<String, User>();

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/** The live (changeable) contact map, keyed by account. */
	public Map<String, User> getContactList() {
		return contactList;
	}
}
