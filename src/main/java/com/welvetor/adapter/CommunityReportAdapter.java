/*
 * Binds a list of PostData reports to list rows that show the publisher name, send time, a
 * report-type label, the post content and an avatar loaded asynchronously by Universal Image
 * Loader. The constructor builds one DisplayImageOptions that every row shares. getView inflates a
 * row layout only when no recycled view is passed in, and keeps the child views in a ViewHolder
 * stored as the row's tag. It then sets all five fields on every call, so a reused row never keeps
 * text or an image from its earlier item. changeData swaps the backing list and asks the list to
 * redraw.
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
import com.welvetor.databean.PostData;
import com.welvetor.widgets.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommunityReportAdapter extends BaseAdapter {
	private LayoutInflater mInflator;
	private Context mContext;
	private ArrayList<PostData> mArrayList;
	/**
	 * Avatar options show default_avatar while loading, for an empty URI and on failure, and cache
	 * in memory and on disk; RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
	 */
	private DisplayImageOptions headOptions;

	public CommunityReportAdapter(Context context,
			ArrayList<PostData> datas) {
		mContext = context;
		mInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is held by reference, so a caller that changes it must then call changeData or
		// notifyDataSetChanged.
		this.mArrayList = datas;
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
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
		// The id is only the row position, so ids do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			// Inflating with a null parent means the layout_* attributes on the row's root element
			// are not applied.
			contentView = mInflator.inflate(R.layout.community_report_item,
					null);
			holder = new ViewHolder();
			holder.user_name = (TextView) contentView
					.findViewById(R.id.user_name);
			holder.report_type = (TextView) contentView
					.findViewById(R.id.report_type);
			holder.send_time = (TextView) contentView
					.findViewById(R.id.send_time);
			holder.user_image = (RoundedImageView) contentView
					.findViewById(R.id.user_img);
			holder.report_post_title = (TextView) contentView
					.findViewById(R.id.report_post_title);
			// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		final PostData data = this.mArrayList.get(position);

		holder.user_name.setText(data.post_publisher_name);
		holder.send_time.setText(data.post_send_time);
		// Report type codes 0 to 3 each pick a label. Any other code shows none, not a recycled row's.
		switch (data.post_report_type) {
		case 0:
			holder.report_type.setText(R.string.post_report_type_other);
			break;
		case 1:
			holder.report_type.setText(R.string.post_report_type_sexy);
			break;
		case 2:
			holder.report_type.setText(R.string.post_report_type_harass);
			break;
		case 3:
			holder.report_type.setText(R.string.post_report_type_spam);
			break;
		default:
			holder.report_type.setText("");
			break;
		}
		holder.report_post_title.setText(data.post_content);

		// The avatar URL is the fixed host prefix joined with the relative icon path from the
		// post.
		ImageLoader.getInstance().displayImage(
				"http://www.service.example" + data.post_publisher_head_icon_url,
				holder.user_image, headOptions);

		return contentView;
	}

	static class ViewHolder {
		TextView user_name;
		TextView report_type;
		TextView send_time;
		RoundedImageView user_image;
		TextView report_post_title;
	}



	/**
	 * A null list would make the next getCount call throw NullPointerException.
	 */
	public void changeData(ArrayList<PostData> mList) {
		mArrayList = mList;
		notifyDataSetChanged();
	}
}
