/*
 * Titleless dialog that hosts a WLQQTimePicker, seeds it from a "yyyy-MM-dd HH:mm" string or the
 * current time, and passes it the target TextView. The picker gets a callback that dismisses this
 * dialog, so closing is driven from inside the picker.
 */
package com.welvetor.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.welvetor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimePickDialog extends Dialog {

	private final Context mContext;
	private TextView input;
	private String inittime;
	private PickDismissInterface pickDismissInterface;

	public interface PickDismissInterface {
		public void dialogdismiss();
	}

	public DateTimePickDialog(Context context,
			TextView inputEdit, String time) {
		super(context, R.style.Dialog);
		// 获得上下文
		mContext = context;
		input = inputEdit;
		inittime = time;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.data_time_picker);

		// Runs after setContentView, since findViewById needs the inflated layout.
		initView();
	}

	private void initView() {
		final WLQQTimePicker timePicker = (WLQQTimePicker) this
				.findViewById(R.id.timepicker);

		if (inittime == null) {
			timePicker.setDate(new Date().getTime());
		} else {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date d2 = sdf.parse(inittime);
				timePicker.setDate(d2.getTime());
			} catch (ParseException e) {
				// Unparsable text falls back to the current time instead of leaving the picker
				// unset.
				timePicker.setDate(new Date().getTime());
				e.printStackTrace();
			}
		}
		timePicker.setInput(input);
		
		pickDismissInterface = new PickDismissInterface() {
			@Override
			public void dialogdismiss() {
				dismiss();
			}
		};

		timePicker.setInterface(pickDismissInterface);
	}
}
