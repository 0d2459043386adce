/*
 * Generic list adapter for one notification kind: getView reuses a recycled row or inflates one
 * from the layout given by the subclass, then passes it with the item at that position to the
 * subclass's bind.
 */
package com.welvetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Notifications of one kind, each row inflated from the kind's layout and filled by bind.
 */
public abstract class NotifyAdapter<T> extends BaseAdapter {
	private LayoutInflater mInflator;
	private ArrayList<T> mArrayList;
	private int layout;

	NotifyAdapter(Context context, ArrayList<T> datas, int layout) {
		mInflator = LayoutInflater.from(context);
		mArrayList = datas;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public T getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = mInflator.inflate(layout, null);
		}
		// bind also runs for recycled rows, so it must set every view it fills, or a row keeps the
		// previous item's values.
		bind(contentView, mArrayList.get(position));
		return contentView;
	}

	abstract void bind(View row, T data);

	public void changeData(ArrayList<T> list) {
		// The caller's list is kept itself, not copied, and the list is redrawn from it.
		mArrayList = list;
		notifyDataSetChanged();
	}
}
