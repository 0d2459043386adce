package com.welvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welvetor.activity.MainTabActivity;
import com.welvetor.databean.ActivityData;
import com.welvetor.databean.MyActivityData;
import com.welvetor.response.LoginResponData;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Base of the tests that talk to the backend stand-in (stubs/server): it runs once per JVM on a free port of
 * 127.0.0.1 and the JVM's HTTP proxy points at it, so the app's www.*.example URLs reach it unchanged.
 * Also the tests' shared helpers: start screens, read and tap rows, pull lists, read toasts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

	/** A seeded user of stubs/server/data.json. */
	protected static final String ACCOUNT = "13800000001", PASSWORD = "123456";

	protected static BackendServer server;

	protected static final EMCallBack NO_CALLBACK = new EMCallBack() {
		public void onSuccess() {
		}

		public void onProgress(int progress, String status) {
		}

		public void onError(int code, String message) {
		}
	};

	@BeforeClass
	public static void startBackend() {
		if (server == null) {
			server = BackendServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
	}

	/** Runs the main looper (where the replies arrive) until the condition holds; false after 10 s. */
	protected static boolean waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Runs the steps with the backend unreachable (the proxy on a closed port); they must answer true. */
	protected static void whileUnreachable(Callable<Boolean> steps) throws Exception {
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		System.setProperty("http.proxyPort", "" + closed);
		try {
			assertTrue(steps.call());
		} finally {
			System.setProperty("http.proxyPort", "" + server.port());
		}
	}

	/** Sends one op to the stand-in (a JSON body, as the app posts it) and returns its reply. */
	protected static JsonObject askBackend(String json) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://www.appserver.example/Home/OpenWrite").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(json.getBytes("UTF-8"));
		}
		return new JsonParser().parse(new InputStreamReader(conn.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	/** Logs a seeded user in as LoginActivity does: the stand-in's login reply kept in "adminInfo", the chat logged in. */
	protected static void logIn(String account, String password) throws Exception {
		LoginResponData reply = new Gson().fromJson(
				askBackend("{\"op\":\"userLogin\",\"user_account\":\"" + account + "\",\"password\":\"" + password + "\"}"),
				LoginResponData.class);
		RuntimeEnvironment.getApplication().getSharedPreferences("adminInfo", Context.MODE_PRIVATE).edit()
				.putString("user_id", reply.user_id).putString("user_name", reply.user_name)
				.putString("user_account", account).putString("password", password)
				.putString("user_head_icon", reply.user_head_icon).commit();
		EMChatManager.getInstance().login(account, password, new EMCallBack() {
			public void onSuccess() {
				MainApplication.getInstance().setUserName(account);
				MainApplication.getInstance().setPassword(password);
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
			}
		});
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** Opens the main tabs on the tab of that title. */
	protected static ActivityController<MainTabActivity> mainTabs(int title) {
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
		((FragmentTabHost) tabs.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag(getString(title));
		return tabs;
	}

	/** The fragment of the main tab shown. */
	protected static Fragment tab(MainTabActivity main) {
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	protected static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast shows that string. */
	protected static boolean toast(int shown) throws Exception {
		return waitUntil(() -> getString(shown).equals(toast()));
	}

	protected static boolean shown(Activity a, int id) throws Exception {
		return waitUntil(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts a view shows (views that are not GONE), each followed by "|". */
	protected static String text(View v) {
		if (v.getVisibility() == View.GONE) return "";
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The list or grid inside a pull-to-refresh view. */
	@SuppressWarnings("unchecked")
	protected static <T extends AbsListView> T list(View pull) {
		return (T) ((PullToRefreshAdapterViewBase<?>) pull).getRefreshableView();
	}

	protected static <T extends AbsListView> T list(Activity a, int id) {
		return list(a.findViewById(id));
	}

	/** Rows of a list or grid, without its headers and footers. */
	protected static int rows(AbsListView list) {
		int n = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
		return list instanceof ListView ? n - ((ListView) list).getHeaderViewsCount() - ((ListView) list).getFooterViewsCount() : n;
	}

	/** List position (headers included) of the first row showing the text, or -1. */
	protected static int row(AbsListView list, String shown) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (text(list.getAdapter().getView(i, null, list)).contains(shown)) return i;
		return -1;
	}

	/** The view of the first row showing the text. */
	protected static View item(AbsListView list, String shown) {
		return list.getAdapter().getView(row(list, shown), null, list);
	}

	protected static boolean shows(AbsListView list, String shown) throws Exception {
		return waitUntil(() -> row(list, shown) >= 0);
	}

	protected static void tapRow(AbsListView list, String shown) {
		int p = row(list, shown);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
	}

	/** Pulls a PullToRefresh view down (refresh) or up (more), as the user's gesture ends: its listener is called. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void pull(PullToRefreshBase<?> v, boolean up) throws Exception {
		Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		one.setAccessible(true);
		two.setAccessible(true);
		if (one.get(v) != null) ((PullToRefreshBase.OnRefreshListener) one.get(v)).onRefresh(v);
		else if (up) ((PullToRefreshBase.OnRefreshListener2) two.get(v)).onPullUpToRefresh(v);
		else ((PullToRefreshBase.OnRefreshListener2) two.get(v)).onPullDownToRefresh(v);
	}

	/** Pulls a list down to refresh: until the reply comes the list counts the rows its adapter holds, so no row gone from it is tapped or scrolled to. */
	protected static void pullDown(View pull) throws Exception {
		pull((PullToRefreshBase<?>) pull, false);
		AbsListView list = list(pull);
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	/** The names of the events an adapter holds, one per line ("-" for a row that holds none). */
	protected static String names(Adapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof MyActivityData) {
				item = ((MyActivityData) item).activityData;
			}
			sb.append(item == null ? "-" : ((ActivityData) item).activity_name).append('\n');
		}
		return sb.toString();
	}

	/** The names of the events the screen's event list shows. */
	protected static String names(Activity a) {
		return names(list(a, R.id.activity_hot_grid).getAdapter());
	}

	protected static int addEvent(String userId, String name, int category) throws Exception {
		return askBackend("{\"op\":\"addactivity\",\"user_id\":\"" + userId + "\",\"activity_name\":\"" + name
				+ "\",\"activity_category\":" + category + "}").get("activity_id").getAsInt();
	}
}
