/*
 * Builds its UI in code: a vertical stack of a date picker, a 24-hour time picker and two buttons
 * whose shared handler tells them apart by id. setInput and setInterface must be called before a
 * button is tapped, since sure writes into input and both call the dismiss interface.
 */
package com.welvetor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.TextView;

import com.welvetor.R;

import java.util.Calendar;

/**
 * A date and a time picker with sure and cancel. Sure writes the picked time into the input as
 * yyyy-MM-dd HH:mm; both then ask DateTimePickDialog to close.
 */
public class WLQQTimePicker extends LinearLayout {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private TextView input;
	private DateTimePickDialog.PickDismissInterface pickDismissInterface;

	public WLQQTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		datePicker = new DatePicker(context);
		addView(datePicker);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		addView(timePicker);
		addButton(R.id.btn_datetime_sure, R.string.sure);
		addButton(R.id.btn_datetime_cancel, R.string.cancel);
	}

	private void addButton(final int id, int text) {
		Button button = new Button(getContext());
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only sure writes; cancel just dismisses and leaves the input unchanged.
				if (id == R.id.btn_datetime_sure) {
					// DatePicker months count from 0, hence + 1; the format pads, so month 0, day
					// 5, hour 9, minute 7 gives -01-05 09:07.
					input.setText(String.format("%04d-%02d-%02d %02d:%02d", datePicker.getYear(), datePicker.getMonth() + 1,
							datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
				}
				pickDismissInterface.dialogdismiss();
			}
		});
		addView(button);
	}

	public void setDate(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Calendar.MONTH is also zero-based, so it passes through unchanged; the fields come from
		// the default time zone.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	public void setInput(TextView input) {
		this.input = input;
	}

	public void setInterface(DateTimePickDialog.PickDismissInterface pickDismissInterface) {
		this.pickDismissInterface = pickDismissInterface;
	}
}
