package com.welvetor.center;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvetor.BackendTestBase;
import com.welvetor.R;
import com.welvetor.activity.MainTabActivity;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the personal centre tests: open my centre, read and tap rows, pull lists, ask the stand-in. */
abstract class CenterTestBase extends BackendTestBase {

	/** The main tabs of the last openMyCentre, to pause and resume them. */
	static ActivityController<MainTabActivity> centre;

	/** Logs the seeded user in and opens the "my" tab once its header is filled. */
	static MainTabActivity openMyCentre(String account, String password) throws Exception {
		logIn(account, password);
		centre = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity main = centre.get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(main.getString(R.string.tab_mycenter));
		waitUntil(() -> text(main.findViewById(R.id.user_come_city)).length() > 1);
		return main;
	}

	/** The texts a view shows (views that are not GONE), each followed by "|". */
	static String text(View v) {
		if (v.getVisibility() == View.GONE) return "";
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** List position (the pull header included) of the first row showing the text, or -1. */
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

	/** Pulls a PullToRefresh view down (refresh) or up (more), as the user's gesture ends. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pull(Activity a, int id, boolean up) throws Exception {
		PullToRefreshBase v = (PullToRefreshBase) a.findViewById(id);
		Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		one.setAccessible(true);
		two.setAccessible(true);
		if (one.get(v) != null) ((PullToRefreshBase.OnRefreshListener) one.get(v)).onRefresh(v);
		else if (up) ((PullToRefreshBase.OnRefreshListener2) two.get(v)).onPullUpToRefresh(v);
		else ((PullToRefreshBase.OnRefreshListener2) two.get(v)).onPullDownToRefresh(v);
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	static boolean toast(int shown) throws Exception {
		String s = RuntimeEnvironment.getApplication().getString(shown);
		return waitUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	static JsonObject profile(String userId) throws Exception {
		return backend("{\"op\":\"getpersonalprofile\",\"user_id\":\"" + userId + "\"}");
	}

	/** Puts a profile read by profile() back, for the tests after this one. */
	static void restore(JsonObject profile) throws Exception {
		JsonObject q = new JsonObject();
		q.addProperty("op", "updatepersonalprofile");
		for (String k : new String[] { "user_id", "user_name", "user_birthday", "user_hometown", "user_fightcity", "user_fighttime",
				"user_school", "user_major", "user_career", "user_working_direction" }) q.add(k, profile.get(k));
		q.add("user_head_icon", profile.get("user_head_icon_url"));
		backend(q.toString());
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
