/*
 * Loading dialog: createDialog applies the CustomProgressDialog style and layout, and setMessage
 * fills its text view.
 */
package com.welvetor.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.welvetor.R;

/**
 * 加载中对话框：转圈加提示文字（布局custom_progress_dialog）
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.custom_progress_dialog);
		return dialog;
	}

	/** 设置提示文字 */
	public CustomProgressDialog setMessage(String strMessage) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(strMessage);
		// Returns the dialog for chaining; the lookup above finds the text view only once
		// createDialog has set the layout.
		return this;
	}
}
