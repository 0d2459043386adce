// Stands in for the simonvt date picker dialog: the platform's DatePicker in a dialog, writing yyyy-MM-dd into the target.
package net.simonvt.datepicker;

import java.util.Locale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

public class DatePickDialog {
	private final AlertDialog.Builder builder;

	/** buttonDrawable (the buttons' look) is not reproduced. */
	public DatePickDialog(Context context, String title, String ok, String cancel, int buttonDrawable,
			final TextView target) {
		final DatePicker picker = new DatePicker(context);
		builder = new AlertDialog.Builder(context).setTitle(title).setView(picker).setNegativeButton(cancel, null)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						target.setText(String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(),
								picker.getMonth() + 1, picker.getDayOfMonth()));
					}
				});
	}

	public void show() {
		builder.show();
	}
}
