/*
 * Entry screen that sends a logged-in user straight on. When the "adminInfo" preferences hold a
 * non-empty user_id, onCreate opens MainTabActivity and finishes. Otherwise it publishes itself in
 * instance and shows the login and register buttons. onDestroy clears instance only when it still
 * points at this activity.
 */
package com.welvetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.welvetor.R;

/**
 * 启动页：已登录的用户直接进入主页面，否则选择登录或注册
 */
public class WelcomeActivity extends BaseActivity implements OnClickListener {

	/** 登录或注册成功后由登录、注册页面关闭 */
	public static WelcomeActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The empty default makes a missing key count as logged out.
		if (!TextUtils.isEmpty(getSharedPreferences("adminInfo", MODE_PRIVATE).getString("user_id", ""))) {
			startActivity(new Intent(this, MainTabActivity.class));
			finish();
			return;
		}
		// Set only after the early return, so an instance that redirected and finished is never
		// published.
		instance = this;
		setContentView(R.layout.welcome);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.register_btn:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer WelcomeActivity may already have replaced the field, and that reference must not
		// be cleared.
		if (instance == this) {
			instance = null;
		}
	}
}
