/*
 * Resolves a user account to a display name and avatar and fills the given views with them.
 * loadUserInfo first queries the friends content provider. On a hit it posts a UI update through
 * the shared Handler. On a miss or a null cursor it submits a task to the pool that calls
 * loadInfoUrl, then posts back to the Handler to insert the fetched row and update the views. The
 * single instance from create() owns the pool, the Handler and the avatar options, so every caller
 * shares them.
 */
package com.welvetor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.database.FriendsProvider;
import com.welvetor.databean.UserIdInfoData;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that first calls
	 * create(); each view update and provider insert is posted here so it runs on that thread, not
	 * on a pool thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Fixed at five threads; lookups beyond five wait in the queue until a thread frees up.
	 */
	private ExecutorService executorService;

	/**
	 * Shared by every avatar load: the default avatar shows while loading, for an empty path and
	 * on failure; RGB_565 uses two bytes per pixel instead of four.
	 */
	private DisplayImageOptions headOptions;

	private ThreadPoolManager() {
		executorService = Executors.newFixedThreadPool(5);
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private static ThreadPoolManager mPoolManager;

	/**
	 * Lazily builds the single instance; synchronized so two threads calling at once cannot each
	 * build a pool and Handler.
	 */
	public static synchronized ThreadPoolManager create() {
		if (null == mPoolManager) {
			mPoolManager = new ThreadPoolManager();
		}
		return mPoolManager;
	}

	/**
	 * Returns at once; the views are filled later on the Handler's thread. textView must be
	 * non-null since every path calls setText on it, while a null imageView just skips the avatar.
	 */
	public void loadUserInfo(final Context context, final String useraccount,
			final TextView textView, final ImageView imageView) {

		// The account is bound through the selection args rather than spliced into the SQL text.
		String where = "user_account =?";

		// Local cache first; otherwise fetch from the server and store it
		Cursor cursor = context.getContentResolver().query(
				FriendsProvider.WELVETOR_FRIEND_URI, null, where,
				new String[] { String.valueOf(useraccount) }, null);

		if (cursor != null) {

			if (cursor.getCount() > 0) {
				// Only the first matching row is read; further rows for the same account are
				// ignored.
				cursor.moveToFirst();

				final UserIdInfoData userIdInfoData = new UserIdInfoData();
				userIdInfoData.user_account = useraccount;
				userIdInfoData.user_id = cursor
						.getString(cursor
								.getColumnIndex("user_id"));
				userIdInfoData.user_name = cursor
						.getString(cursor
								.getColumnIndex("user_name"));
				userIdInfoData.user_head_icon = cursor
						.getString(cursor
								.getColumnIndex("user_head_icon"));

				if (userIdInfoData != null) {

					// Posted rather than applied directly so the views are touched on the
					// Handler's thread even when loadUserInfo runs on a worker.
					handler.post(new Runnable() {

						@Override
						public void run() {
							Log.e("water", "result dddd = "
									+ userIdInfoData.user_name + "  "
									+ userIdInfoData.user_head_icon);

							textView.setText(userIdInfoData.user_name);
							if (imageView != null) {
								// The stored head icon is a path appended to the server host, so
								// "/img/a.png" becomes host plus "/img/a.png".
								ImageLoader.getInstance().displayImage(
										"http://www.server.example"
												+ userIdInfoData.user_head_icon,
										imageView, headOptions);
							}
						}
					});

				}

			} else {

				// The task is submitted and its Future discarded, so a failed lookup is logged here.
				executorService.submit(new Runnable() {

					@Override
					public void run() {
						try {

							final UserIdInfoData userIdInfoData = loadInfoUrl(useraccount);

							if (userIdInfoData != null) {

								handler.post(new Runnable() {

									@Override
									public void run() {
										// Storing the fetched row means the next call for this
										// account takes the cache branch instead of the network.
										ContentValues values = new ContentValues();
										values.put(
												"user_account",
												useraccount);
										values.put(
												"user_id",
												userIdInfoData.user_id);
										values.put(
												"user_name",
												userIdInfoData.user_name);
										values.put(
												"user_head_icon",
												userIdInfoData.user_head_icon);

										context.getContentResolver()
												.insert(FriendsProvider.WELVETOR_FRIEND_URI,
														values);

										Log.e("water",
												"result dddd = "
														+ userIdInfoData.user_name
														+ "  "
														+ userIdInfoData.user_head_icon);

										textView.setText(userIdInfoData.user_name);
										if (imageView != null) {
											ImageLoader
													.getInstance()
													.displayImage(
															"http://www.server.example"
																	+ userIdInfoData.user_head_icon,
															imageView,
															headOptions);
										}
									}
								});
							}

						} catch (Exception e) {
							Log.e("water", "load user info fail", e);
						}

					}
				});

			}
			// The submitted task captures only the account, not the cursor, so closing it here
			// does not affect the task.
			cursor.close();
		} else {

			// Reached when the provider returns null; same fetch, store and display steps as the
			// empty-result branch.
			executorService.submit(new Runnable() {

				@Override
				public void run() {
					try {

						final UserIdInfoData userIdInfoData = loadInfoUrl(useraccount);

						if (userIdInfoData != null) {

							handler.post(new Runnable() {

								@Override
								public void run() {
									ContentValues values = new ContentValues();
									values.put(
											"user_account",
											useraccount);
									values.put(
											"user_id",
											userIdInfoData.user_id);
									values.put(
											"user_name",
											userIdInfoData.user_name);
									values.put(
											"user_head_icon",
											userIdInfoData.user_head_icon);

									context.getContentResolver().insert(
											FriendsProvider.WELVETOR_FRIEND_URI,
											values);

									Log.e("water",
											"result dddd = "
													+ userIdInfoData.user_name
													+ "  "
													+ userIdInfoData.user_head_icon);

									textView.setText(userIdInfoData.user_name);
									if (imageView != null) {
										ImageLoader
												.getInstance()
												.displayImage(
														"http://www.server.example"
																+ userIdInfoData.user_head_icon,
														imageView, headOptions);
									}
								}
							});
						}

					} catch (Exception e) {
						throw new RuntimeException(e);
					}

				}
			});

		}

	}

	/**
	 * Sends {"op":"getuserinfowithaccount","user_account":...} as a JSON POST and parses the reply
	 * with Gson; a null or empty reply gives null, which callers skip. Any failure is wrapped in a
	 * RuntimeException. loadUserInfo calls it only from pool threads.
	 */
	protected UserIdInfoData loadInfoUrl(String useraccount) {
		try {
			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("op", "getuserinfowithaccount");
			requestMap.put("user_account", useraccount);
			String userInfo = HttpRequest.sendPost(
					"http://www.server.example/Home/OpenRead",
					new Gson().toJson(requestMap));

			UserIdInfoData userIdInfoData = new Gson().fromJson(userInfo,
					UserIdInfoData.class);
			return userIdInfoData;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
