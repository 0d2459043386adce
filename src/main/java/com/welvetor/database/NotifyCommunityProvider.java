package com.welvetor.database;

import android.net.Uri;

/**
 * Notifications of users joining a community, for each account on this device. has_unread: 0
 * unread, 1 read.
 */
public class NotifyCommunityProvider extends TableProvider {
	public static final Uri WELVETOR_NOTIFY_COMMUNITY_URI = Uri.parse("content://com.welvetor.database.notifycommunity/notify_community");

	public NotifyCommunityProvider() {
		super(WELVETOR_NOTIFY_COMMUNITY_URI, "Community_id INTEGER, Community_user_name TEXT, Community_user_head_icon TEXT, "
				+ "Community_name TEXT, create_time TEXT, current_user_account TEXT, has_unread INTEGER DEFAULT 0");
	}
}
