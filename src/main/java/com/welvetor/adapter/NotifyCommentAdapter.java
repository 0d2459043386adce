/*
 * Binds comment notification rows: the commenter's avatar is loaded by the shared ImageLoader from
 * a stored relative path placed after a fixed host. The name, the comment and the send time go
 * into the three text views.
 */
package com.welvetor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.databean.NotifyCommentData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Comment notifications: who commented, the comment and when (layout notify_comment_item).
 */
public class NotifyCommentAdapter extends NotifyAdapter<NotifyCommentData> {

	public NotifyCommentAdapter(Context context, ArrayList<NotifyCommentData> datas) {
		super(context, datas, R.layout.notify_comment_item);
	}

	@Override
	void bind(View row, NotifyCommentData data) {
		// The head-icon value is appended directly to the fixed host string, with no separator
		// added.
		ImageLoader.getInstance().displayImage("http://www.service.example" + data.post_user_head_icon,
				(ImageView) row.findViewById(R.id.notification_icon));
		((TextView) row.findViewById(R.id.notification_title)).setText(data.post_user_name);
		((TextView) row.findViewById(R.id.notification_text)).setText(data.post_comment_name);
		((TextView) row.findViewById(R.id.notification_time)).setText(data.post_comment_send_time);
	}
}
