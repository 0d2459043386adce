/*
 * Binds praise notification rows, which show two remote images, the praiser's avatar and the
 * praised post's cover, each fetched by the shared ImageLoader from the fixed host plus a stored
 * path, beside the praiser's name, the post name and the time.
 */
package com.welvetor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.databean.NotifyPraiseData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Praise notifications: who praised which post and when (layout notify_praise_item).
 */
public class NotifyPraiseAdapter extends NotifyAdapter<NotifyPraiseData> {

	public NotifyPraiseAdapter(Context context, ArrayList<NotifyPraiseData> datas) {
		super(context, datas, R.layout.notify_praise_item);
	}

	@Override
	void bind(View row, NotifyPraiseData data) {
		ImageLoader.getInstance().displayImage("http://www.service.example" + data.user_head_icon,
				(ImageView) row.findViewById(R.id.notification_icon));
		// The cover goes into its own praise_cover view, and its URL is built the same way as the
		// avatar's.
		ImageLoader.getInstance().displayImage("http://www.service.example" + data.post_cover,
				(ImageView) row.findViewById(R.id.praise_cover));
		((TextView) row.findViewById(R.id.praise_name)).setText(data.user_name);
		((TextView) row.findViewById(R.id.praise_content)).setText(data.post_name);
		((TextView) row.findViewById(R.id.praise_send_time)).setText(data.create_time);
	}
}
