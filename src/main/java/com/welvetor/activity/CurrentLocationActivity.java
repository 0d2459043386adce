package com.welvetor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvetor.R;

/**
 * An event's place. No map is drawn here: the screen shows the coordinates it is given (extras
 * "lat" and "log").
 */
public class CurrentLocationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_location);
		TextView map = (TextView) findViewById(R.id.map);
		map.setText(getIntent().getDoubleExtra("lat", 0) + ", " + getIntent().getDoubleExtra("log", 0));
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
