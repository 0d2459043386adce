/*
 * Adapts history records to one row layout in two ways. As a plain ListAdapter it serves the flat
 * MyHistoryData list through getCount and getView. As an expandable adapter it serves day groups
 * through the group and child methods. Each public constructor fills only its own side, so the
 * other side stays empty; a flat adapter reports 0 groups, a grouped one 0 items. Every path ends
 * in getRow, which recycles the shared layout and shows the day, text and image parts by null
 * checks.
 */
package com.welvetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.databean.MyHistoryChildData;
import com.welvetor.databean.MyHistoryData;
import com.welvetor.databean.MyHistoryGroupData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * History rows in two forms sharing one row layout: MyHistoryFragment's flat list (MyHistoryData,
 * each row with its day) and MyHistoryActivity's day groups (MyHistoryGroupData: a group row shows
 * the day, a child row the record).
 */
public class MyHistoryAdapter extends BaseExpandableListAdapter implements ListAdapter {

	private LayoutInflater mInflator;
	private DisplayImageOptions coverOptions;
	/**
	 * Flat-list rows, owned as a copy.
	 */
	private ArrayList<MyHistoryData> historyDatas = new ArrayList<MyHistoryData>();
	/**
	 * Grouped rows, held by reference as passed in.
	 */
	private List<MyHistoryGroupData> groupDatas = new ArrayList<MyHistoryGroupData>();

	/**
	 * Builds what both forms share; each public constructor runs it first through this(context).
	 */
	private MyHistoryAdapter(Context context) {
		mInflator = LayoutInflater.from(context);
		coverOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalt_person_cover2)
				.showImageForEmptyUri(R.drawable.defalt_person_cover2).showImageOnFail(R.drawable.defalt_person_cover2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public MyHistoryAdapter(Context context, ArrayList<MyHistoryData> list) {
		this(context);
		// A copy: the fragment's list reaches the adapter only through changeData.
		historyDatas.addAll(list);
	}

	public MyHistoryAdapter(Context context, List<MyHistoryGroupData> groups) {
		this(context);
		// The caller's group list itself; its later edits show on the next notify.
		groupDatas = groups;
	}

	/**
	 * Empties the flat list without notifying; the view reflects it after a later notify such as
	 * changeData's.
	 */
	public void clearHeap() {
		historyDatas.clear();
	}

	/**
	 * Replaces the flat list with a copy and redraws.
	 */
	public void changeData(ArrayList<MyHistoryData> list) {
		historyDatas = new ArrayList<MyHistoryData>(list);
		notifyDataSetChanged();
	}

	/** A null time hides the day part, a null content the record part. */
	private View getRow(View contentView, String time, String content, String url) {
		ViewHolder holder;
		if (contentView == null) {
			contentView = mInflator.inflate(R.layout.my_hitory_child_item, null);
			holder = new ViewHolder();
			holder.time_layout = contentView.findViewById(R.id.time_layout);
			holder.history_time_mm = (TextView) contentView.findViewById(R.id.history_time_mm);
			holder.content = (TextView) contentView.findViewById(R.id.content);
			holder.content_item_img = (ImageView) contentView.findViewById(R.id.content_item_img);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// A group row passes (day, null, null) and shows only the day; a child passes (null,
		// content, url) and shows only the record.
		holder.time_layout.setVisibility(time == null ? View.GONE : View.VISIBLE);
		holder.history_time_mm.setText(time);
		holder.content.setVisibility(content == null ? View.GONE : View.VISIBLE);
		holder.content.setText(content);
		// A null or empty url hides the image and skips the load.
		holder.content_item_img.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage("http://www.campus-app.example" + url, holder.content_item_img, coverOptions);
		}
		return contentView;
	}

	@Override
	public int getCount() {
		return historyDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return historyDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHistoryData data = historyDatas.get(position);
		// history_sendtime goes through Long.valueOf to Common.timeconvertmmdd, so it must hold a
		// number.
		return getRow(convertView, Common.timeconvertmmdd(Long.valueOf(data.history_sendtime)), data.history_content,
				data.history_imageurl);
	}

	/**
	 * One type, because every flat row uses the same layout.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Every flat row takes clicks.
	 */
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getGroupCount() {
		return groupDatas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes from each group's own child list, so groups may differ in size.
		return groupDatas.get(groupPosition).getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupDatas.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which change when the lists change.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A group row shows only its day name.
		return getRow(convertView, groupDatas.get(groupPosition).getGroupName(), null, null);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A child row shows only its content and image.
		MyHistoryChildData child = groupDatas.get(groupPosition).getChildList().get(childPosition);
		return getRow(convertView, null, child.content, child.url);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row takes clicks.
		return true;
	}

	/**
	 * Holds the row's views, so recycled rows skip the lookups.
	 */
	static class ViewHolder {
		View time_layout;
		TextView history_time_mm;
		TextView content;
		ImageView content_item_img;
	}
}
