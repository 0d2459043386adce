/*
 * Shows tags in a grid and tracks which are selected in checkMap, keyed by the tag object; only
 * selected tags get the drawable passed in, and setSelectedData updates the map and redraws.
 */
package com.welvetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.databean.UserTagData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Tags in a grid; a selected tag gets the background drawable it was given.
 */
public class UserTagAdapter extends BaseAdapter {

	private LayoutInflater mInflator;
	private ArrayList<UserTagData> userTagDatas;
	private int selectedDrawable;
	private Map<UserTagData, Boolean> checkMap = new HashMap<UserTagData, Boolean>();

	public UserTagAdapter(Context context, ArrayList<UserTagData> list, int drawable) {
		mInflator = LayoutInflater.from(context);
		userTagDatas = list;
		selectedDrawable = drawable;
	}

	@Override
	public int getCount() {
		return userTagDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return userTagDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = mInflator.inflate(R.layout.user_tag_item, null);
		}
		UserTagData data = userTagDatas.get(position);
		// The row is cast to TextView, so user_tag_item's root view must be a TextView.
		TextView tag = (TextView) contentView;
		tag.setText(data.name);
		// Resource id 0 removes the background, which a recycled row needs when it last showed a
		// selected tag.
		tag.setBackgroundResource(getSelectedData(data) ? selectedDrawable : 0);
		return contentView;
	}

	public boolean getSelectedData(UserTagData data) {
		// Checking containsKey first avoids unboxing null for a tag never set, so an absent tag
		// counts as unselected.
		return checkMap.containsKey(data) && checkMap.get(data);
	}

	public void setSelectedData(UserTagData data, boolean selected) {
		checkMap.put(data, selected);
		notifyDataSetChanged();
	}

	public Map<UserTagData, Boolean> getCheckMap() {
		return checkMap;
	}
}
