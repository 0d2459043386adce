/*
 * Shows "my communities" as title rows and community rows in one layout, fed by either of two row
 * models. The constructor and changeData both copy the list into an Object list. getView turns
 * each item into a title resource id or a CommunityData, whichever its type says. It then shows
 * the title part, the community part or neither, and loads a community's cover from a fixed host
 * prefix plus its cover url.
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
import com.welvetor.databean.BeanCommunityData;
import com.welvetor.databean.CommunityData;
import com.welvetor.databean.MyCommunityData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * My communities, created and entered, in one list of title rows and community rows. Serves both
 * MyCommunityFragment's BeanCommunityData rows (MYCREATE / MYENTER titles, DATA rows) and
 * MyCommunityActivity's MyCommunityData rows (create / enter titles, data rows).
 */
public class MyCommunityAdapter extends BaseAdapter {

	private LayoutInflater mInflator;
	/**
	 * Typed as Object so one list can hold either caller's row type.
	 */
	private ArrayList<Object> communityDatas = new ArrayList<Object>();
	private DisplayImageOptions coverOptions;

	/**
	 * The wildcard lets either caller's typed list be passed.
	 */
	public MyCommunityAdapter(Context context, ArrayList<?> list) {
		mInflator = LayoutInflater.from(context);
		// A copy: the callers' list reaches the adapter only through changeData.
		communityDatas.addAll(list);
		coverOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalt_person_cover2)
				.showImageForEmptyUri(R.drawable.defalt_person_cover2).showImageOnFail(R.drawable.defalt_person_cover2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return communityDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return communityDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		if (contentView == null) {
			contentView = mInflator.inflate(R.layout.my_community_item, null);
			holder = new ViewHolder();
			holder.mycommunity_title = (TextView) contentView.findViewById(R.id.mycommunity_title);
			holder.mycommunity_layout = contentView.findViewById(R.id.mycommunity_layout);
			holder.community_item_img = (ImageView) contentView.findViewById(R.id.community_item_img);
			holder.community_name = (TextView) contentView.findViewById(R.id.community_name);
			holder.community_item_des = (TextView) contentView.findViewById(R.id.community_item_des);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		Object item = communityDatas.get(position);
		// 0 means no title row; resource ids are never 0, so it cannot clash with a real string.
		int title = 0;
		CommunityData data = null;
		// Any item that is not a BeanCommunityData is cast to MyCommunityData, so only these two
		// types may be in the list.
		if (item instanceof BeanCommunityData) {
			BeanCommunityData bean = (BeanCommunityData) item;
			if (bean.type == BeanCommunityData.COMMUNITY_TYPE_MYCREATE) {
				title = R.string.my_create_community;
			} else if (bean.type == BeanCommunityData.COMMUNITY_TYPE_MYENTER) {
				title = R.string.my_enter_community;
			} else {
				// Every bean type other than the two titles counts as a community row.
				data = bean.communityData;
			}
		} else {
			MyCommunityData my = (MyCommunityData) item;
			if (my.type == MyCommunityData.TYPE_CREATE_COMMUNITY_TITLE) {
				title = R.string.my_create_community;
			} else if (my.type == MyCommunityData.TYPE_ENTER_COMMUNITY_TITLE) {
				title = R.string.my_enter_community;
			} else {
				data = my.communityData;
			}
		}
		// A recycled row may come from the other kind, so both parts are set every time.
		holder.mycommunity_title.setVisibility(title != 0 ? View.VISIBLE : View.GONE);
		// An item with neither a title nor community data leaves both parts hidden.
		holder.mycommunity_layout.setVisibility(data != null ? View.VISIBLE : View.GONE);
		if (title != 0) {
			holder.mycommunity_title.setText(title);
		}
		// Text and cover are written only for community rows; a title row leaves stale values,
		// which stay hidden.
		if (data != null) {
			holder.community_name.setText(data.community_name);
			holder.community_item_des.setText(data.community_des);
			ImageLoader.getInstance().displayImage("http://www.campus-app.example" + data.community_cover_url,
					holder.community_item_img, coverOptions);
		}
		return contentView;
	}

	public void changeData(ArrayList<?> list) {
		// Copies, so the adapter's rows stay fixed until the next changeData.
		communityDatas = new ArrayList<Object>(list);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView mycommunity_title;
		View mycommunity_layout;
		ImageView community_item_img;
		TextView community_name;
		TextView community_item_des;
	}
}
