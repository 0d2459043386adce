/*
 * Keeps the activity it is attached to as mContext, which stays null until onAttach runs.
 */
package com.welvetor.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment基类：mContext为所在的Activity
 */
public class BaseFragment extends Fragment {

	protected Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
}
