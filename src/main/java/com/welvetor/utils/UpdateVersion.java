/*
 * Checks the server for a newer build, downloads it, verifies its signer and starts the package
 * installer, reporting each stage to the caller's Handler. checkUpdate posts the installed version
 * code and package name and sends 103 with the parsed reply when an update with a URL exists.
 * downloadNewVersion sends 104 and runs downloadImpl on a new thread, which streams the file into
 * DOWNLOAD_SAVE_PATH with progress messages, then reports completion and the file path, or
 * failure. installApk repeats the signer check before launching the installer.
 */
package com.welvetor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class UpdateVersion {

	/**
	 * The external storage root when mounted, otherwise a subfolder of the app cache dir; set once
	 * in the constructor.
	 */
	public String DOWNLOAD_SAVE_PATH;
	
	private Context mContext;
	/**
	 * Receives every status message; its owner decides what each code does.
	 */
	private Handler mHandler;

	public UpdateVersion(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;

		String sdcardState = Environment.getExternalStorageState();
		String path = "";
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			path = Environment.getExternalStorageDirectory().getPath();
		} else {
			path = context.getCacheDir().getPath() + File.separator
					+ "IntelligentLightdownload";
		}
		DOWNLOAD_SAVE_PATH = path;

	}

	/**
	 * Nothing reaches the Handler when there is no update, when the reply fails to parse, or when
	 * the request fails.
	 */
	public void checkUpdate(int apk_code) {

		FinalHttp finalHttp = new FinalHttp();

		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("op", "checkupdate");
		requestMap.put("apk_versioncode", apk_code);
		requestMap.put("package_name", mContext.getPackageName());

		String json = new Gson().toJson(requestMap);
		Log.e("water", "update json = " + json);
		try {
			// The UTF-8 StringEntity is what can throw the UnsupportedEncodingException caught
			// below.
			finalHttp.post("http://www.server.example/Home/OpenRead", new StringEntity(
					json, "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						String str = t.toString();
						Log.e("water", "update result = " + str);
						UpdateResponData data = new Gson().fromJson(str,
								UpdateResponData.class);
						// All three must hold, so a reply with result true but an empty URL sends
						// nothing.
						if (data.result && data.has_update
								&& !TextUtils.isEmpty(data.download_url)) {
							// 103: a newer version is available
							Message message = new Message();
							message.what = 103;
							Bundle bundle = new Bundle();
							bundle.putSerializable("download_apkdata", data);
							message.setData(bundle);
							mHandler.sendMessage(message);
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends 104 synchronously, then returns while a plain new Thread downloads; later messages
	 * come from that thread.
	 */
	public void downloadNewVersion(final String url) {

		// 104: download started
		Message message = new Message();
		message.what = 104;
		mHandler.sendMessage(message);
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadImpl(url);
			}
		}).start();
	}

	private void downloadImpl(final String url) {
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		// The file name is the last URL path segment, e.g. ".../files/app-2.apk" gives
		// "app-2.apk".
		String[] urls = url.split("/");
		String filepath = DOWNLOAD_SAVE_PATH + File.separator
				+ urls[urls.length - 1];

		try {

			URL url2 = new URL(url);
			conn = (HttpURLConnection) url2.openConnection();
			is = conn.getInputStream();

			// May be -1 when the server gives no length; passed on unchanged as max_process.
			int max = conn.getContentLength();
			File file = new File(filepath);
			// An older copy at the same path is removed first, then the directory is created if
			// needed.
			if (file.exists()) {
				file.delete();
			}
			file = new File(DOWNLOAD_SAVE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}

			byte[] buffer = new byte[1024];
			int len;

			int total = 0;

			file = new File(filepath);
			fos = new FileOutputStream(file);
			// One progress message per read; total is cumulative, so reads of 1024 then 500 bytes
			// report 1024, then 1524.
			while ((len = is.read(buffer)) != -1) {
				total += len;
				// 105: progress update
				Message message = new Message();
				message.what = 105;
				Bundle bundle = new Bundle();
				bundle.putInt("current_process", total);
				bundle.putInt("max_process", max);
				message.setData(bundle);
				mHandler.sendMessage(message);

				fos.write(buffer, 0, len);
			}

			fos.flush();
			// A file whose package name or signatures differ from the installed app is deleted and
			// reported as failed instead of offered for install.
			if (!hasSameSigner(filepath)) {
				new File(filepath).delete();
				// 108: download failed
				mHandler.sendEmptyMessage(108);
				return;
			}
			// 106: download finished, 107: install the downloaded file
			mHandler.sendEmptyMessage(106);

			Message message = new Message();
			message.what = 107;
			Bundle bundle = new Bundle();
			bundle.putString("update_apk_path", filepath);
			message.setData(bundle);
			mHandler.sendMessage(message);

		} catch (Exception e) {
			// 108: download failed
			mHandler.sendEmptyMessage(108);
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return, closing the connection and both
			// streams; close errors are only printed.
			if (conn != null) {
				conn.disconnect();
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns without notice when the signer check fails; NEW_TASK is needed to start an activity
	 * from a non-Activity context.
	 */
	public void installApk(String path) {
		if (!hasSameSigner(path)) {
			return;
		}
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The installer reads the file through the app's file provider (res/xml/update_paths.xml).
		installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The authority must match a FileProvider declared for this app, or getUriForFile throws
		// IllegalArgumentException.
		installIntent.setDataAndType(FileProvider.getUriForFile(mContext, "com.welvetor.fileprovider", new File(path)),
				"application/vnd.android.package-archive");
		mContext.startActivity(installIntent);
	}

	/**
	 * True only when the archive parses, has at least one signature, names this package, and its
	 * signature array equals the installed one in the same order; a lookup failure gives false.
	 */
	private boolean hasSameSigner(String path) {
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(path,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			if (!mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
