// Stands in for the Easemob chat SDK's EMContactManager: contacts (the sample UI helper's contact list) and blacklist in memory.
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.easemob.exceptions.EaseMobException;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();
	private final List<String> blackList = new CopyOnWriteArrayList<String>();

	public static EMContactManager getInstance() {
		return instance;
	}

	/** No one to ask: the contact is added at once. */
	public void addContact(String username, String reason) throws EaseMobException {
		User user = new User();
		user.setUsername(username);
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().put(username, user);
	}

	public void deleteContact(String username) throws EaseMobException {
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().remove(username);
	}

	/** The live blacklist. */
	public List<String> getBlackListUsernames() {
		return blackList;
	}

	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		if (!blackList.contains(username)) {
			blackList.add(username);
		}
	}

	public void deleteUserFromBlackList(String username) throws EaseMobException {
		blackList.remove(username);
	}
}
