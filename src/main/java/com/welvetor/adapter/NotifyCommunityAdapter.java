package com.welvetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.databean.NotifyCommunityData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Community notifications: who joined which community and when (layout notify_community_item).
 */
public class NotifyCommunityAdapter extends BaseAdapter {
	private LayoutInflater mInflator;
	private ArrayList<NotifyCommunityData> mArrayList;

	public NotifyCommunityAdapter(Context context, ArrayList<NotifyCommunityData> datas) {
		mInflator = LayoutInflater.from(context);
		mArrayList = datas;
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public NotifyCommunityData getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = mInflator.inflate(R.layout.notify_community_item, null);
		}
		NotifyCommunityData data = mArrayList.get(position);
		ImageLoader.getInstance().displayImage("http://www.service.example" + data.community_user_head_icon,
				(ImageView) contentView.findViewById(R.id.notification_icon));
		((TextView) contentView.findViewById(R.id.notification_title)).setText(data.community_user_name);
		((TextView) contentView.findViewById(R.id.notification_text)).setText(data.community_name);
		((TextView) contentView.findViewById(R.id.notification_time)).setText(data.community_send_time);
		return contentView;
	}

	public void changeData(ArrayList<NotifyCommunityData> list) {
		mArrayList = list;
		notifyDataSetChanged();
	}
}
