/*
 * Screens that extend this class get mContext set in onCreate and a loading dialog kept in one
 * field. start builds a dialog only when the field is null. A second start while a dialog exists
 * keeps the first message and only reshows the dialog if it is hidden. stop dismisses a dialog
 * only while it is showing and then clears the field, so the next start creates a new dialog with
 * its new message.
 */
package com.welvetor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.welvetor.widgets.CustomProgressDialog;

/**
 * Activity基类：mContext和加载中对话框（同一时间只有一个，可在任意线程调用）
 */
public class BaseActivity extends Activity {

	protected Context mContext;

	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	public void startProgressDialog(final Context context, final String content) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog == null) {
					progressDialog = CustomProgressDialog.createDialog(context);
					progressDialog.setMessage(content);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				} else if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	public void stopProgressDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}
}
