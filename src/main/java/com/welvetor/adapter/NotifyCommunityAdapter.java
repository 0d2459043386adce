/*
 * Binds community-join notification rows: the joining user's avatar comes from the shared
 * ImageLoader, with the fixed host followed by the stored icon path as its URL. The user name, the
 * community name and the send time fill the three text views.
 */
package com.welvetor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.databean.NotifyCommunityData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Community notifications: who joined which community and when (layout notify_community_item).
 */
public class NotifyCommunityAdapter extends NotifyAdapter<NotifyCommunityData> {

	public NotifyCommunityAdapter(Context context, ArrayList<NotifyCommunityData> datas) {
		super(context, datas, R.layout.notify_community_item);
	}

	@Override
	void bind(View row, NotifyCommunityData data) {
		// The row ids match those the comment rows use, though the layout differs.
		ImageLoader.getInstance().displayImage("http://www.service.example" + data.community_user_head_icon,
				(ImageView) row.findViewById(R.id.notification_icon));
		((TextView) row.findViewById(R.id.notification_title)).setText(data.community_user_name);
		((TextView) row.findViewById(R.id.notification_text)).setText(data.community_name);
		((TextView) row.findViewById(R.id.notification_time)).setText(data.community_send_time);
	}
}
