/*
 * Shows GroupData items as rows with a rounded cover image and the activity name. Rows are reused
 * through a ViewHolder tag, and each cover loads asynchronously with shared options. changeData
 * swaps the list and triggers a redraw.
 */
package com.welvetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.databean.GroupData;
import com.welvetor.widgets.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GroupChatAdapter extends BaseAdapter {
	private LayoutInflater mInflator;
	private Context mContext;
	private ArrayList<GroupData> mArrayList;
	/**
	 * The cover options show defalt_person_cover2 while loading, for an empty URI and on failure,
	 * and cache in memory and on disk at RGB_565.
	 */
	private DisplayImageOptions coverOptions;

	public GroupChatAdapter(Context context,
			ArrayList<GroupData> datas) {
		mContext = context;
		mInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is kept by reference and not copied.
		this.mArrayList = datas;
		coverOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalt_person_cover2)
				.showImageForEmptyUri(R.drawable.defalt_person_cover2)
				.showImageOnFail(R.drawable.defalt_person_cover2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			contentView = mInflator.inflate(R.layout.group_chat_item,
					null);
			holder = new ViewHolder();
			holder.group_name = (TextView) contentView
					.findViewById(R.id.group_name);
			holder.group_img = (RoundedImageView) contentView
					.findViewById(R.id.group_img);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// Both fields are set on every call, so a recycled row shows only the current group.
		final GroupData data = this.mArrayList.get(position);

		// The cover URL is the fixed host prefix joined with the activity's relative cover path.
		ImageLoader.getInstance().displayImage(
				"http://www.service.example" + data.activity_cover_url,
				holder.group_img, coverOptions);

		holder.group_name.setText(data.activity_name);
		
		return contentView;
	}

	static class ViewHolder {
		RoundedImageView group_img;
		TextView group_name;
	}



	/**
	 * A null list would make getCount throw on the next layout.
	 */
	public void changeData(ArrayList<GroupData> mList) {
		mArrayList = mList;
		notifyDataSetChanged();
	}
}
