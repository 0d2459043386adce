// Stands in for the Easemob sample UI's UserDao: the contacts live in DemoHXSDKHelper's map, so nothing is stored here.
package com.easemob.chatuidemo.db;

import java.util.List;

import android.content.Context;

import com.easemob.chatuidemo.domain.User;

public class UserDao {
	public UserDao(Context context) {
	}

	public void saveContactList(List<User> contactList) {
	}

	public void deleteContact(String username) {
	}
}
