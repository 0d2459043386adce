// Stands in for the Easemob chat SDK's EMGroupManager: the joined groups, kept in memory.
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	private final List<EMGroup> groups = new CopyOnWriteArrayList<EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}

	/** The live list of joined groups. */
	public List<EMGroup> getAllGroups() {
		return groups;
	}

	public void joinGroup(String groupId) throws EaseMobException {
		groups.add(new EMGroup(groupId));
	}

	public void exitAndDeleteGroup(String groupId) throws EaseMobException {
		groups.removeIf(group -> group.getGroupId().equals(groupId));
	}
}
