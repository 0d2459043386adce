/*
 * Base for category activity lists: each subclass loads its own data through getActivityDatas, and
 * all share one lazily built loading dialog.
 */
package com.welvetor.fragment;

import com.welvetor.R;
import com.welvetor.widgets.CustomProgressDialog;

/**
 * 各分类活动列表Fragment的基类；主页面在活动被删除后调用getActivityDatas()重新加载
 */
public abstract class ActivityBaseFragment extends BaseFragment {

	private CustomProgressDialog progressDialog;

	/** 加载本分类的活动 */
	public abstract void getActivityDatas();

	protected void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	protected void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Dropped after dismissing, so the next start builds a fresh dialog for the current
			// activity.
			progressDialog = null;
		}
	}
}
