package com.welvetor.database;

import android.net.Uri;

/**
 * The chat groups of the events joined on this device.
 */
public class GroupsProvider extends TableProvider {
	public static final Uri WELVETOR_GROUP_URI = Uri.parse("content://com.welvetor.database.groups/groups");

	public GroupsProvider() {
		super(WELVETOR_GROUP_URI, "group_id TEXT, activity_id INTEGER, activity_name TEXT, activity_des TEXT, activity_cover_url TEXT");
	}
}
