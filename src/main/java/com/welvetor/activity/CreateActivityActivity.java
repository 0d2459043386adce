/*
 * Form for a new activity. Category and consumption type are chosen in dialogs that write the
 * chosen label into their TextView. The start time is chosen in a date-time dialog that writes
 * into date_start_txt. Send requires a name and a category. addActivity then turns each picked
 * label back into its position in the matching label array and posts op addactivity as JSON. A
 * true result closes the form with a success toast; a false result or a network failure leaves it
 * open with a failure toast.
 */
package com.welvetor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.response.AddActivityResponData;
import com.welvetor.widgets.DateTimePickDialog;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.SelectActivityCategoryDialog;
import kankan.wheel.widget.SelectActivityConsumptionTypeDialog;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**
 * 创建活动: name, description, category, consumption type, time, cost, number of people and address.
 */
public class CreateActivityActivity extends BaseActivity {
	/** The category labels in the order of the activity_category numbers the lists ask for. */
	private static final int[] CATEGORIES = { R.string.activity_hot, R.string.activity_outdoor,
			R.string.activity_indoor, R.string.activity_recruitment, R.string.activity_other };
	/**
	 * Consumption type labels, sent by their position: 0, 1 or 2.
	 */
	private static final int[] CONSUMPTION_TYPES = { R.string.select_consumption_type_aa,
			R.string.select_consumption_type_nomoney, R.string.select_consumption_type_other };

	private FinalHttp finalHttp;
	private String user_id;
	private EditText name_edittext, content_edittext, peoplenum_txt, address_txt, money_txt;
	private TextView category_txt, consumption_type_txt, date_start_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_activity);
		finalHttp = new FinalHttp();
		SharedPreferences sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
		user_id = sp.getString("user_id", "");
		name_edittext = (EditText) findViewById(R.id.create_activity_name_edittext);
		content_edittext = (EditText) findViewById(R.id.create_activity_content_edittext);
		peoplenum_txt = (EditText) findViewById(R.id.activity_peoplenum_txt);
		address_txt = (EditText) findViewById(R.id.activity_address_txt);
		category_txt = (TextView) findViewById(R.id.activity_category_txt);
		consumption_type_txt = (TextView) findViewById(R.id.activity_consumption_type_txt);
		date_start_txt = (TextView) findViewById(R.id.date_start_txt);
		money_txt = (EditText) findViewById(R.id.activity_money_txt);
		category_txt.setOnClickListener(onClickListener);
		consumption_type_txt.setOnClickListener(onClickListener);
		date_start_txt.setOnClickListener(onClickListener);
		findViewById(R.id.back_img).setOnClickListener(onClickListener);
		findViewById(R.id.send).setOnClickListener(onClickListener);
	}

	/**
	 * One listener serves the three pickers, the back image and send, and dispatches on the
	 * clicked view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.activity_category_txt) {
				new SelectActivityCategoryDialog(CreateActivityActivity.this, category_txt).show();
			} else if (v.getId() == R.id.activity_consumption_type_txt) {
				new SelectActivityConsumptionTypeDialog(CreateActivityActivity.this, consumption_type_txt).show();
			} else if (v.getId() == R.id.date_start_txt) {
				// Passes null while no time has been picked, and the current text otherwise.
				new DateTimePickDialog(CreateActivityActivity.this, date_start_txt,
						date_start_txt.length() == 0 ? null : date_start_txt.getText().toString()).show();
			} else if (v.getId() == R.id.back_img) {
				finish();
			} else if (v.getId() == R.id.send) {
				// The checks run in order, so a missing name is reported before a missing
				// category, and only the first failure is shown.
				if (TextUtils.isEmpty(name_edittext.getText())) {
					Common.showToast(CreateActivityActivity.this, R.string.activityname_null, Gravity.CENTER);
				} else if (indexOf(category_txt, CATEGORIES) < 0) {
					Common.showToast(CreateActivityActivity.this, R.string.select_activity_category, Gravity.CENTER);
				} else {
					addActivity();
				}
			}
		}
	};

	/** The position of the label a dialog wrote into txt, -1 when none was picked. */
	private int indexOf(TextView txt, int[] labels) {
		for (int i = 0; i < labels.length; i++) {
			// Matching compares against the label text in the current locale; e.g. a field showing
			// the activity_indoor label gives 2.
			if (getString(labels[i]).equals(txt.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	private void addActivity() {
		startProgressDialog(this, getString(R.string.waitting));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "addactivity");
		map.put("user_id", user_id);
		map.put("activity_name", name_edittext.getText().toString());
		map.put("activity_des", content_edittext.getText().toString());
		// The category is always 0 to 4 here because send checked it. The consumption type is not
		// checked and is sent as -1 when none was picked.
		map.put("activity_category", indexOf(category_txt, CATEGORIES));
		map.put("activity_consumption_type", indexOf(consumption_type_txt, CONSUMPTION_TYPES));
		// The people count is sent as raw text, possibly empty, while the cost below is sent as a
		// number.
		map.put("activity_people_count", peoplenum_txt.getText().toString());
		map.put("activity_address", address_txt.getText().toString());
		// The time is sent as the text the date-time dialog wrote, or as empty text when no time
		// was picked.
		map.put("activity_time", date_start_txt.getText().toString());
		// An empty cost field sends 0; typing 150 sends 150.
		map.put("activity_cost", money_txt.length() == 0 ? 0 : Integer.parseInt(money_txt.getText().toString()));
		Log.e("water", "json = " + new Gson().toJson(map));
		try {
			finalHttp.post("http://www.app-server.example/Home/OpenWrite",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// The dialog is dismissed before the result is read, so it closes on
							// every response.
							stopProgressDialog();
							AddActivityResponData addActivityResponData = new Gson().fromJson(t.toString(),
									AddActivityResponData.class);
							if (addActivityResponData.result) {
								Common.showToast(CreateActivityActivity.this, R.string.create_activity_finish_tips, Gravity.CENTER);
								finish();
							} else {
								Common.showToast(CreateActivityActivity.this, R.string.create_activity_fail_tips, Gravity.CENTER);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							stopProgressDialog();
							Common.showToast(CreateActivityActivity.this, R.string.create_activity_fail_tips, Gravity.CENTER);
						}
					});
		} catch (UnsupportedEncodingException e) {
			// An encoding error only closes the dialog and shows no toast, unlike a failed
			// request.
			stopProgressDialog();
			e.printStackTrace();
		}
	}
}
