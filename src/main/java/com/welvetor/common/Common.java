/*
 * Stateless static helpers used across the screens for parsing replies, showing messages, checking
 * input and the network, formatting times and rendering text; the only shared state is the
 * compiled face pattern.
 */
package com.welvetor.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welvetor.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共方法
 */
public class Common {

	/** 表情占位符，如 #[face/png/f_static_000.png]#，图片在assets下 */
	private static final Pattern FACE = Pattern.compile("#\\[(face/png/[^\\]]+)\\]#");

	/** A server reply read as that type, or null when its body is empty or no JSON (an error page): callers take null as a false result. */
	public static <T> T fromReply(String result, Class<T> type) {
		try {
			// Only JsonSyntaxException becomes null; any other exception reaches the caller.
			return new Gson().fromJson(result, type);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	public static void showToast(Context context, int resId, int gravity) {
		showToast(context, context.getString(resId), gravity);
	}

	public static void showToast(Context context, String text, int gravity) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	public static boolean isNetWorkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so that case counts as not
		// connected.
		return info != null && info.isConnected();
	}

	/** 11位手机号 */
	public static boolean isPhoneNum(String mobile) {
		// matches needs the whole string to fit, a 1, a digit from 3 to 9 and nine more digits, so
		// 11 in all; mobile must not be null.
		return mobile.matches("1[3-9]\\d{9}");
	}

	/** 图片Uri（相册或拍照）对应的文件路径 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		// Null when the resolver gives no cursor or the cursor has no row.
		return path;
	}

	public static long stringToLong(String date, String format) throws ParseException {
		return new SimpleDateFormat(format).parse(date).getTime();
	}

	/** 过去的时间：刚刚、N分钟前、N小时前，一天以上为日期 */
	public static String getBYHTime(Context context, long time) {
		// Integer division rounds down to whole minutes; a future time gives a negative count,
		// handled like under one minute.
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return context.getString(R.string.time_tips1);
		} else if (minutes < 60) {
			return minutes + context.getString(R.string.time_tips2);
		} else if (minutes < 24 * 60) {
			// Hours round down too: 119 minutes gives 119 / 60 = 1.
			return minutes / 60 + context.getString(R.string.time_tips3);
		}
		// From 1440 minutes, a full day, on, the date is shown instead.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** 秒数转为月-日 */
	public static String timeconvertmmdd(long time) {
		// The input is in seconds, hence the factor 1000 for Date's milliseconds.
		return new SimpleDateFormat("MM-dd").format(new Date(time * 1000));
	}

	public static String[] getSubString(String src, String sep) {
		// Pattern.quote makes sep literal, so "a|b" split on "|" gives a and b; split drops
		// trailing empty pieces.
		return src.split(Pattern.quote(sep));
	}

	/** 把文字中的表情占位符换成assets中的表情图片 */
	public static CharSequence handler(Context context, String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		Matcher m = FACE.matcher(content);
		while (m.find()) {
			try {
				// group(1) is the asset path inside #[...]#, while the span covers the whole
				// match, so the entire placeholder is drawn as the image.
				sb.setSpan(new ImageSpan(context, BitmapFactory.decodeStream(context.getAssets().open(m.group(1)))),
						m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (IOException e) {
				// A missing asset leaves that placeholder as plain text, and the loop goes on to
				// the next match.
				e.printStackTrace();
			}
		}
		return sb;
	}
}
