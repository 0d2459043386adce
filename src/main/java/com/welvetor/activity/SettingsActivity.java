/*
 * Settings screen, driven mostly by the version check. onCreate creates UpdateVersion with this
 * activity's handler and reads the installed version. A tap on the version row calls checkUpdate
 * with the stored code. UpdateVersion then reports back through handler messages: 103 offers the
 * download, 104 opens a progress dialog, 105 moves it, 106 closes it, 107 installs the file and
 * 108 reports a failed download.
 */
package com.welvetor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.utils.UpdateResponData;
import com.welvetor.utils.UpdateVersion;

/**
 * Settings, opened from my centre: notification and privacy, and the version check, which offers a
 * newer version's download and follows UpdateVersion's messages (103 to 108).
 */
public class SettingsActivity extends Activity {

	/**
	 * Created in onCreate before any listener can fire, so the click and dialog callbacks can use
	 * it.
	 */
	private UpdateVersion updateVersion;
	private ProgressDialog downloadDialog;
	/**
	 * Stays 0 if the package lookup in onCreate fails, and that 0 is still passed to checkUpdate.
	 */
	private int versionCode;

	/**
	 * Built as a field while the activity is constructed on the main thread, so UpdateVersion's
	 * messages are handled there and may touch dialogs and views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 103:
				// Declared final so the dialog's click listener can read its download_url later,
				// when the user confirms.
				final UpdateResponData data = (UpdateResponData) msg.getData().getSerializable("download_apkdata");
				new AlertDialog.Builder(SettingsActivity.this).setMessage(R.string.update_version_tip)
						.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateVersion.downloadNewVersion(data.download_url);
							}
						}).setNegativeButton(R.string.not_download, null).show();
				break;
			case 104:
				// Each 104 creates a new dialog; 105, 106 and 108 use this field, so they rely on
				// a 104 having arrived first.
				downloadDialog = new ProgressDialog(SettingsActivity.this);
				downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				downloadDialog.setMessage(getString(R.string.downloading));
				downloadDialog.setCanceledOnTouchOutside(false);
				downloadDialog.show();
				break;
			case 105:
				// The maximum is set before the progress, so the bar scales the current value
				// against the right total.
				downloadDialog.setMax(msg.getData().getInt("max_process"));
				downloadDialog.setProgress(msg.getData().getInt("current_process"));
				break;
			case 106:
				downloadDialog.dismiss();
				break;
			case 107:
				// The bundle key "update_apk_path" carries the location of the downloaded file.
				updateVersion.installApk(msg.getData().getString("update_apk_path"));
				break;
			case 108:
				downloadDialog.dismiss();
				Common.showToast(SettingsActivity.this, R.string.download_newversion_failed, Gravity.CENTER);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		updateVersion = new UpdateVersion(this, mHandler);
		// If the lookup throws, versionCode keeps 0 and the version text keeps whatever the layout
		// shows.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			((TextView) findViewById(R.id.settings_version_txt)).setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((ImageView) findViewById(R.id.back_img)).setOnClickListener(onClickListener);
		findViewById(R.id.settings_notify_privacy_layout).setOnClickListener(onClickListener);
		findViewById(R.id.settings_version_layout).setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.settings_notify_privacy_layout:
				startActivity(new Intent(SettingsActivity.this, NotifyPrivacyActivity.class));
				break;
			case R.id.settings_version_layout:
				// Passes the code read in onCreate, which UpdateVersion compares against the
				// server's version.
				updateVersion.checkUpdate(versionCode);
				break;
			}
		}
	};
}
