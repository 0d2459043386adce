package com.welvetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.databean.NotifyPraiseData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Praise notifications: who praised which post and when (layout notify_praise_item).
 */
public class NotifyPraiseAdapter extends BaseAdapter {
	private LayoutInflater mInflator;
	private ArrayList<NotifyPraiseData> mArrayList;

	public NotifyPraiseAdapter(Context context, ArrayList<NotifyPraiseData> datas) {
		mInflator = LayoutInflater.from(context);
		mArrayList = datas;
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public NotifyPraiseData getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = mInflator.inflate(R.layout.notify_praise_item, null);
		}
		NotifyPraiseData data = mArrayList.get(position);
		ImageLoader.getInstance().displayImage("http://www.service.example" + data.user_head_icon,
				(ImageView) contentView.findViewById(R.id.notification_icon));
		ImageLoader.getInstance().displayImage("http://www.service.example" + data.post_cover,
				(ImageView) contentView.findViewById(R.id.praise_cover));
		((TextView) contentView.findViewById(R.id.praise_name)).setText(data.user_name);
		((TextView) contentView.findViewById(R.id.praise_content)).setText(data.post_name);
		((TextView) contentView.findViewById(R.id.praise_send_time)).setText(data.create_time);
		return contentView;
	}

	public void changeData(ArrayList<NotifyPraiseData> list) {
		mArrayList = list;
		notifyDataSetChanged();
	}
}
