/*
 * Intercepts its own clicks so that both the caller's listener and the countdown run; the
 * countdown is one Runnable that reposts itself on the view every second until time reaches zero.
 */
package com.welvetor.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

/**
 * 倒计时按钮：点击后运行外部设置的监听，若绑定的输入框不为空则开始倒计时，
 * 倒计时中显示“剩余秒数+textAfter”并不可点击，结束后恢复textBefore。
 */
public class TimeButton extends Button implements OnClickListener {

	private long length = 60000;
	private long time;
	private String textAfter = "";
	private String textBefore = "";
	private EditText editText;
	private OnClickListener mOnClickListener;

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registering through super keeps this as the real listener; the overridden
		// setOnClickListener only stores the caller's one.
		super.setOnClickListener(this);
	}

	public TimeButton setTextAfter(String textAfter) {
		this.textAfter = textAfter;
		return this;
	}

	public TimeButton setTextBefore(String textBefore) {
		this.textBefore = textBefore;
		setText(textBefore);
		return this;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (mOnClickListener != null) {
			mOnClickListener.onClick(v);
		}
		// 没有输入手机号时不发送验证码，也不倒计时
		if (editText != null && TextUtils.isEmpty(editText.getText().toString())) {
			return;
		}
		time = length;
		// Disabled while counting, so a click cannot restart the count.
		setEnabled(false);
		countDown.run();
	}

	private Runnable countDown = new Runnable() {
		@Override
		public void run() {
			if (time <= 0) {
				setText(textBefore);
				setEnabled(true);
			} else {
				// With length 60000 the button shows 60 down to 1, then textBefore a second later;
				// with 1500 it shows 1, then 0, then textBefore.
				setText(time / 1000 + textAfter);
				time -= 1000;
				postDelayed(this, 1000);
			}
		}
	};
}
