/*
 * Praise notification table served by TableProvider under the notify_praise URI, so rows live in
 * notify_praise.db with an _id key ahead of the listed columns.
 */
package com.welvetor.database;

import android.net.Uri;

/**
 * Praise notifications of each account on this device. has_unread: 0 unread, 1 read.
 */
public class NotifyPraiseProvider extends TableProvider {
	public static final Uri WELVETOR_NOTIFY_PRAISE_URI = Uri.parse("content://com.welvetor.database.notifypraise/notify_praise");

	public NotifyPraiseProvider() {
		// New rows get has_unread 0 unless the insert sets it.
		super(WELVETOR_NOTIFY_PRAISE_URI, "praise_post_id INTEGER, praise_name TEXT, praise_cover TEXT, praise_user_name TEXT, "
				+ "praise_user_head_icon TEXT, praise_user_id TEXT, praise_user_account TEXT, create_time TEXT, "
				+ "current_user_account TEXT, has_unread INTEGER DEFAULT 0");
	}
}
