package com.welvetor.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvetor.BackendTestBase;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the community tests: read and tap list rows, pull a list up, ask the backend stand-in. */
abstract class CommunityTestBase extends BackendTestBase {

	/** The texts a row shows (views that are not GONE), separated by "|". */
	static String text(View v) {
		if (v.getVisibility() == View.GONE) return "";
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** List position (headers included) of the first row showing the text, or -1. */
	static int row(ListView list, String shown) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (text(list.getAdapter().getView(i, null, list)).contains(shown)) return i;
		return -1;
	}

	static boolean shows(ListView list, String shown) throws Exception {
		return waitUntil(() -> row(list, shown) >= 0);
	}

	static void tapRow(ListView list, String shown) {
		int p = row(list, shown);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
	}

	/** A row's view as the list shows it, to tap the views inside it. */
	static View rowView(ListView list, String shown) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		int p = row(list, shown);
		return list.getChildAt(p - list.getFirstVisiblePosition());
	}

	@SuppressWarnings("unchecked")
	static void pullUp(Activity a, int id) throws Exception {
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(id);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v)).onPullUpToRefresh(v);
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	static boolean toast(String shown) throws Exception {
		return waitUntil(() -> shown.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Sends one request to the backend stand-in, as the app would. */
	static JsonObject backend(String json) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://www.app.example/Home/OpenRead").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(json.getBytes("UTF-8"));
		}
		return new Gson().fromJson(new InputStreamReader(conn.getInputStream(), "UTF-8"), JsonObject.class);
	}
}
