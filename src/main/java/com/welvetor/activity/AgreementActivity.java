/*
 * Shows the agreement text from its layout and nothing else; tapping the back image finishes the
 * activity and returns to the screen that opened it.
 */
package com.welvetor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.welvetor.R;

/**
 * 注册协议页面
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
