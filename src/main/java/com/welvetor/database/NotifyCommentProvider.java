package com.welvetor.database;

import android.net.Uri;

/**
 * Comment notifications of each account on this device. Comment_id holds the commented post's id.
 * has_unread: 0 unread, 1 read.
 */
public class NotifyCommentProvider extends TableProvider {
	public static final Uri WELVETOR_NOTIFY_COMMENT_URI = Uri.parse("content://com.welvetor.database.notifycomment/notify_comment");

	public NotifyCommentProvider() {
		super(WELVETOR_NOTIFY_COMMENT_URI, "Comment_id INTEGER, Comment_user_name TEXT, Comment_user_head_icon TEXT, "
				+ "Comment_name TEXT, create_time TEXT, current_user_account TEXT, has_unread INTEGER DEFAULT 0");
	}
}
