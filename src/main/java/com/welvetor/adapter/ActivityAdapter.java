/*
 * Binds event data to activity_item card rows. The constructor copies the list and builds one set
 * of image options for all rows. getView recycles rows through a ViewHolder kept in the view's
 * tag. It loads the cover from a fixed host prefix plus the cover url, then writes the name, time,
 * people count and cost. changeData swaps in a new copy and tells the view to redraw.
 */
package com.welvetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.databean.ActivityData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Event cards (layout activity_item), in the all-events list and in the category grids.
 */
public class ActivityAdapter extends BaseAdapter {
	private LayoutInflater mInflator;
	/**
	 * Owned by the adapter; changes to the caller's list show only after changeData.
	 */
	private ArrayList<ActivityData> activityDatas;
	/**
	 * Built once and shared by every row, so each bind does not build a new options object.
	 */
	private DisplayImageOptions coverOptions;

	public ActivityAdapter(Context context, ArrayList<ActivityData> list) {
		mInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A copy: the screens clear their own list before each reload, while the view still
		// shows this one.
		activityDatas = new ArrayList<ActivityData>(list);
		coverOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalt_person_cover2)
				.showImageForEmptyUri(R.drawable.defalt_person_cover2)
				.showImageOnFail(R.drawable.defalt_person_cover2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return activityDatas.size();
	}

	@Override
	public ActivityData getItem(int position) {
		return activityDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			// A null parent inflates the row without attaching it; the list attaches the returned
			// view itself.
			contentView = mInflator.inflate(R.layout.activity_item, null);
			holder = new ViewHolder();
			holder.activity_hot_item_img = (ImageView) contentView.findViewById(R.id.activity_hot_item_img);
			holder.activity_hot_item_name = (TextView) contentView.findViewById(R.id.activity_hot_item_name);
			holder.activity_hot_item_time = (TextView) contentView.findViewById(R.id.activity_hot_item_time);
			holder.activity_hot_people_num_title = (TextView) contentView.findViewById(R.id.activity_hot_people_num_title);
			holder.activity_price = (TextView) contentView.findViewById(R.id.activity_price);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		ActivityData data = activityDatas.get(position);
		// Every bind starts a load into the holder's image view, so a recycled row gets the cover
		// for its new position.
		ImageLoader.getInstance().displayImage(
				"http://www.service.example" + data.activity_cover_url,
				holder.activity_hot_item_img, coverOptions);
		holder.activity_hot_item_name.setText(data.activity_name);
		holder.activity_hot_item_time.setText(data.activity_send_time);
		// Appending to "" makes a String, so setText shows the number and does not read it as a
		// resource id; 12 becomes "12".
		holder.activity_hot_people_num_title.setText("" + data.activity_people_count);
		holder.activity_price.setText("" + data.activity_cost);
		return contentView;
	}

	/**
	 * Copies again, for the same reason as the constructor, then redraws the visible rows.
	 */
	public void changeData(ArrayList<ActivityData> list) {
		activityDatas = new ArrayList<ActivityData>(list);
		notifyDataSetChanged();
	}

	/**
	 * Holds the row's views, so each bind skips the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView activity_hot_item_img;
		TextView activity_hot_item_name;
		TextView activity_hot_item_time;
		TextView activity_hot_people_num_title;
		TextView activity_price;
	}
}
