package com.welvetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.databean.NotifyCommentData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Comment notifications: who commented, the comment and when (layout notify_comment_item).
 */
public class NotifyCommentAdapter extends BaseAdapter {
	private LayoutInflater mInflator;
	private ArrayList<NotifyCommentData> mArrayList;

	public NotifyCommentAdapter(Context context, ArrayList<NotifyCommentData> datas) {
		mInflator = LayoutInflater.from(context);
		mArrayList = datas;
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public NotifyCommentData getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = mInflator.inflate(R.layout.notify_comment_item, null);
		}
		NotifyCommentData data = mArrayList.get(position);
		ImageLoader.getInstance().displayImage("http://www.service.example" + data.post_user_head_icon,
				(ImageView) contentView.findViewById(R.id.notification_icon));
		((TextView) contentView.findViewById(R.id.notification_title)).setText(data.post_user_name);
		((TextView) contentView.findViewById(R.id.notification_text)).setText(data.post_comment_name);
		((TextView) contentView.findViewById(R.id.notification_time)).setText(data.post_comment_send_time);
		return contentView;
	}

	public void changeData(ArrayList<NotifyCommentData> list) {
		mArrayList = list;
		notifyDataSetChanged();
	}
}
