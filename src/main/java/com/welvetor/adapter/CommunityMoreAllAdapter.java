/*
 * Binds community data to community_more_item rows: cover, name and description per element, with
 * the position as id. getView recycles rows through a ViewHolder kept in the tag and loads each
 * cover from a fixed host prefix plus the cover url, using one shared set of image options.
 * changeData swaps to the given list by reference and redraws.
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
import com.welvetor.databean.CommunityData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One row per community of a category: cover, name and description.
 */
public class CommunityMoreAllAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, not copied; a caller's later edits appear on the next notify.
	 */
	private ArrayList<CommunityData> mArrayList;
	private DisplayImageOptions coverOptions;

	public CommunityMoreAllAdapter(Context context, ArrayList<CommunityData> datas) {
		mContext = context;
		mArrayList = datas;
		// The placeholder covers loading, empty uri and failure; options are built once for all
		// rows.
		coverOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalt_person_cover2)
				.showImageForEmptyUri(R.drawable.defalt_person_cover2).showImageOnFail(R.drawable.defalt_person_cover2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public CommunityData getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and lookups happen only for a new row; a recycled one reads its holder from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.community_more_item, null);
			holder = new ViewHolder();
			holder.community_item_img = (ImageView) convertView.findViewById(R.id.community_item_img);
			holder.community_item_name = (TextView) convertView.findViewById(R.id.community_item_name);
			holder.community_item_des = (TextView) convertView.findViewById(R.id.community_item_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommunityData data = mArrayList.get(position);
		holder.community_item_name.setText(data.community_name);
		holder.community_item_des.setText(data.community_des);
		// Each bind starts a new load into the row's image view, so a recycled row switches to the
		// right cover.
		ImageLoader.getInstance().displayImage("http://www.service.example" + data.community_cover_url,
				holder.community_item_img, coverOptions);
		return convertView;
	}

	static class ViewHolder {
		ImageView community_item_img;
		TextView community_item_name;
		TextView community_item_des;
	}

	/**
	 * Uses the given list itself, so the caller must not expect an independent copy.
	 */
	public void changeData(ArrayList<CommunityData> mList) {
		mArrayList = mList;
		notifyDataSetChanged();
	}
}
