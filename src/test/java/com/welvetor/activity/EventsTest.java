package com.welvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.chat.EMGroupManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welvetor.BackendTestBase;
import com.welvetor.R;
import com.welvetor.database.GroupsProvider;
import com.welvetor.databean.ActivityData;
import com.welvetor.databean.MyActivityData;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EventsTest extends BackendTestBase {

	/** Sends one op to the backend stand-in, as the screens do. */
	static JsonObject op(String json) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://www.app-server.example/Home/OpenWrite").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(json.getBytes("UTF-8"));
		}
		return new Gson().fromJson(new InputStreamReader(conn.getInputStream(), "UTF-8"), JsonObject.class);
	}

	/** Pulls a list down (or up) as a finger would: its refresh listener is called. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pull(PullToRefreshBase view, boolean down) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(view);
		if (down) {
			listener.onPullDownToRefresh(view);
		} else {
			listener.onPullUpToRefresh(view);
		}
	}

	static Adapter adapter(Activity a) {
		return (Adapter) ((AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) a.findViewById(R.id.activity_hot_grid))
				.getRefreshableView()).getAdapter();
	}

	/** The names the list shows, one per line. */
	static String names(Adapter adapter) {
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

	/** Taps the row that shows the event of that name. */
	static void click(Activity a, String name) {
		AdapterView<?> list = (AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) a.findViewById(R.id.activity_hot_grid)).getRefreshableView();
		list.performItemClick(null, java.util.Arrays.asList(names((Adapter) list.getAdapter()).split("\n")).indexOf(name), 0);
	}

	static int addEvent(String userId, String name, int category) throws Exception {
		return op("{\"op\":\"addactivity\",\"user_id\":\"" + userId + "\",\"activity_name\":\"" + name
				+ "\",\"activity_category\":" + category + "}").get("activity_id").getAsInt();
	}

	@Test
	public void categoryGridRefreshesOpensAnEventAndLosesItWhenDeletedThere() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		org.robolectric.android.controller.ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
		Activity main = tabs.get();
		((android.support.v4.app.FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(main.getString(R.string.tab_activity));
		assertTrue(waitUntil(() -> names(adapter(main)).contains("Tech meetup\n")));

		addEvent("10001", "Grid picnic", 0);
		pull((PullToRefreshBase) main.findViewById(R.id.activity_hot_grid), true);
		assertTrue(waitUntil(() -> names(adapter(main)).contains("Grid picnic\n")));

		click(main, "Grid picnic");
		ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(102, detail.requestCode);
		Activity ada = Robolectric.buildActivity(ActivityDetailActivity.class, detail.intent).setup().get();
		assertTrue(waitUntil(() -> ada.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE));
		assertEquals("Grid picnic", ((TextView) ada.findViewById(R.id.activity_detail)).getText().toString());
		ada.findViewById(R.id.delete_txt).performClick();
		assertTrue(waitUntil(ada::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(ada).getResultCode());

		shadowOf(main).receiveResult(detail.intent, Activity.RESULT_OK, null);
		assertTrue(waitUntil(() -> !names(adapter(main)).contains("Grid picnic\n") && names(adapter(main)).contains("Tech meetup\n")));
		tabs.destroy();
	}

	static Activity detail(int activityId) throws Exception {
		ActivityData data = new ActivityData();
		data.activity_id = activityId;
		Activity ada = Robolectric.buildActivity(ActivityDetailActivity.class,
				new Intent().putExtra("activity_data", data)).setup().get();
		assertTrue(waitUntil(() -> ada.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE));
		return ada;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void detailEnrollsIntoTheGroupChatFavouritesSharesReportsAndLocates() throws Exception {
		logIn("13800000004", "pass04");
		Activity ada = detail(1);
		assertEquals("Tech meetup", ((TextView) ada.findViewById(R.id.activity_detail)).getText().toString());
		assertEquals(View.GONE, ada.findViewById(R.id.delete_layout).getVisibility());

		ada.findViewById(R.id.enroll_btn).performClick();
		assertTrue(waitUntil(() -> shadowOf(ada).peekNextStartedActivity() != null));
		Intent chat = shadowOf(ada).getNextStartedActivity();
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertEquals("group1", chat.getStringExtra("groupId"));
		assertEquals(ada.getString(R.string.Join_the_group_chat), toast());
		Cursor c = ada.getContentResolver().query(GroupsProvider.WELVETOR_GROUP_URI, null, "group_id = ?", new String[] { "group1" }, null);
		assertEquals(1, c.getCount());
		c.close();
		assertTrue(op("{\"op\":\"getactivitydetail\",\"user_id\":\"10004\",\"activity_id\":1}").toString().contains("\"activity_people_count\":\"3\""));
		// a member taps again: straight into the chat
		ada.findViewById(R.id.enroll_btn).performClick();
		assertEquals("group1", shadowOf(ada).getNextStartedActivity().getStringExtra("groupId"));

		ada.findViewById(R.id.detail_more_img).performClick();
		ada.findViewById(R.id.favorite_txt).performClick();
		assertTrue(waitUntil(() -> ada.getString(R.string.favorite_post_success).equals(toast())));
		ada.findViewById(R.id.favorite_txt).performClick();
		assertTrue(waitUntil(() -> ada.getString(R.string.favorite_post_fail).equals(toast())));

		ada.findViewById(R.id.share_txt).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		ada.findViewById(R.id.report_txt).performClick();
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.select_report_spam)).setChecked(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertTrue(waitUntil(() -> ada.getString(R.string.report_post_success).equals(toast())));

		ada.findViewById(R.id.location).performClick();
		Intent where = shadowOf(ada).getNextStartedActivity();
		Activity location = Robolectric.buildActivity(CurrentLocationActivity.class, where).setup().get();
		assertEquals("22.53, 113.93", ((TextView) location.findViewById(R.id.map)).getText().toString());
	}

	@Test
	public void detailWithoutPlaceOrAsAnotherUserRefuses() throws Exception {
		logIn("13800000003", "pass03");
		Activity ada = detail(2);
		ada.findViewById(R.id.location).performClick();
		assertEquals(ada.getString(R.string.location_empty), toast());
		assertEquals(View.GONE, ada.findViewById(R.id.delete_layout).getVisibility());
		// deleting another user's event is refused by the backend, and the screen stays
		ada.findViewById(R.id.delete_txt).performClick();
		assertTrue(waitUntil(() -> ada.getString(R.string.delete_activity_fail).equals(toast())));
		assertFalse(ada.isFinishing());
	}

	@Test
	public void myEventsListCreatedThenJoined() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		Activity my = Robolectric.buildActivity(MyActivityActivity.class).setup().get();
		AdapterView<?> list = (AdapterView<?>) my.findViewById(R.id.favorite_listview);
		assertTrue(waitUntil(() -> names((Adapter) list.getAdapter()).endsWith("-\nBoard game night\n")));
		String shown = names((Adapter) list.getAdapter());
		assertTrue(shown, shown.startsWith("-\n") && shown.contains("Tech meetup\n") && shown.contains("Startup hiring day\n"));
		assertEquals(1, ((MyActivityData) list.getAdapter().getItem(shown.split("\n").length - 2)).type);
		list.performItemClick(null, shown.split("\n").length - 1, 0);
		assertEquals(3, ((ActivityData) shadowOf(my).getNextStartedActivity().getSerializableExtra("activity_data")).activity_id);
	}

	@Test
	public void createEventPicksCategoryAndTypeAndTheEventIsListed() throws Exception {
		logIn("13800000002", "abc123");
		Activity create = Robolectric.buildActivity(CreateActivityActivity.class).setup().get();
		create.findViewById(R.id.send).performClick();
		assertEquals(create.getString(R.string.activityname_null), toast());
		((TextView) create.findViewById(R.id.create_activity_name_edittext)).setText("Rooftop concert");
		create.findViewById(R.id.send).performClick();
		assertEquals(create.getString(R.string.select_activity_category), toast());

		create.findViewById(R.id.activity_category_txt).performClick();
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.select_activity_outdoor)).setChecked(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals(create.getString(R.string.activity_outdoor), ((TextView) create.findViewById(R.id.activity_category_txt)).getText().toString());
		create.findViewById(R.id.activity_consumption_type_txt).performClick();
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.select_consumption_type_aa)).setChecked(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals(create.getString(R.string.select_consumption_type_aa), ((TextView) create.findViewById(R.id.activity_consumption_type_txt)).getText().toString());
		((TextView) create.findViewById(R.id.activity_address_txt)).setText("Pier 3");
		((TextView) create.findViewById(R.id.create_activity_content_edittext)).setText("Bring a chair");
		create.findViewById(R.id.send).performClick();
		assertTrue(waitUntil(create::isFinishing));
		assertEquals(create.getString(R.string.create_activity_finish_tips), toast());

		JsonObject outdoor = op("{\"op\":\"getactivity\",\"user_id\":\"10002\",\"activity_category\":1}");
		assertTrue(outdoor.toString(), outdoor.toString().contains("\"activity_name\":\"Rooftop concert\""));
		Activity my = Robolectric.buildActivity(MyActivityActivity.class).setup().get();
		assertTrue(waitUntil(() -> names((Adapter) ((AdapterView<?>) my.findViewById(R.id.favorite_listview)).getAdapter()).contains("Rooftop concert\n")));
	}
}
