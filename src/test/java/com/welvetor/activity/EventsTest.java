/*
 * Exercises the events screens under Robolectric against the backend behind BackendTestBase. It
 * covers the category grid inside the main tabs, and the detail screen with enrolling,
 * favouriting, sharing, reporting and locating. It also covers the list of created and joined
 * events and the create form with its validation. Each test opens a screen, waits with waitUntil
 * for its asynchronous load, acts on views by id, and checks the UI and, through askBackend, the
 * server's state. detail builds the detail screen from a bare event id, and results between
 * screens are handed back by hand with receiveResult.
 */
package com.welvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Adapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvetor.BackendTestBase;
import com.welvetor.R;
import com.welvetor.database.GroupsProvider;
import com.welvetor.databean.ActivityData;
import com.welvetor.databean.MyActivityData;
import com.welvetor.widgets.WLQQTimePicker;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class EventsTest extends BackendTestBase {

	@Test
	public void categoryGridRefreshesOpensAnEventAndLosesItWhenDeletedThere() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		org.robolectric.android.controller.ActivityController<MainTabActivity> tabs = mainTabs(R.string.tab_activity);
		Activity main = tabs.get();
		assertTrue(waitUntil(() -> names(main).contains("Tech meetup\n")));

		// An event added after the first load appears only after a refresh; pull with false
		// refreshes, where true asks for the next page.
		addEvent("10001", "Grid picnic", 0);
		pull(main.findViewById(R.id.activity_hot_grid), false);
		assertTrue(waitUntil(() -> names(main).contains("Grid picnic\n")));

		tapRow(list(main, R.id.activity_hot_grid), "Grid picnic");
		ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
		// The grid opens the detail with request code 102, the same code the all-events screen
		// uses.
		assertEquals(102, detail.requestCode);
		Activity ada = start(ActivityDetailActivity.class, detail.intent);
		assertTrue(shown(ada, R.id.content_layout));
		assertEquals("Grid picnic", text(ada, R.id.activity_detail));
		ada.findViewById(R.id.delete_txt).performClick();
		assertTrue(waitUntil(ada::isFinishing));
		// The RESULT_OK set by the delete is what makes the grid reload once it is passed back
		// below.
		assertEquals(Activity.RESULT_OK, shadowOf(ada).getResultCode());

		shadowOf(main).receiveResult(detail.intent, Activity.RESULT_OK, null);
		assertTrue(waitUntil(() -> !names(main).contains("Grid picnic\n") && names(main).contains("Tech meetup\n")));
		tabs.destroy();
	}

	@Test
	public void eventListsOutliveAnEmptyOrNonJsonReplyAndShowTheNextGoodOne() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		// An empty reply to the main tabs' first event load must end with no dialog left showing.
		server.replies.put("getactivity", "");
		MainTabActivity main = mainTabs(R.string.tab_activity).get();
		assertTrue(waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
		// A non-JSON reply must still hide loading_layout on the all-events screen.
		server.replies.put("getactivity", "<html>gateway busy</html>");
		Activity all = Robolectric.buildActivity(ActivityActivity.class).setup().get();
		assertTrue(waitUntil(() -> all.findViewById(R.id.loading_layout).getVisibility() == View.GONE));

		// Once the override is removed, the server answers normally again. A refresh on the
		// outdoor page must then list its seeded event, showing the failed loads left the lists
		// usable.
		server.replies.remove("getactivity");
		View events = tab(main).getView();
		((ViewPager) events.findViewById(R.id.pager)).setCurrentItem(1);
		// A FragmentPagerAdapter tags its fragments as android:switcher: plus the pager id and the
		// position; position 1 is the outdoor page.
		View outdoor = tab(main).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
		pull(outdoor.findViewById(R.id.activity_hot_grid), false);
		assertTrue(waitUntil(() -> names(list(outdoor.findViewById(R.id.activity_hot_grid)).getAdapter()).contains("Hiking Wutong Mountain\n")));
	}

	/**
	 * Starts the detail screen with an ActivityData that holds only the id, so every other field
	 * must come from the server. It returns once content_layout is shown, which means the load has
	 * finished.
	 */
	static Activity detail(int activityId) throws Exception {
		ActivityData data = new ActivityData();
		data.activity_id = activityId;
		Activity ada = start(ActivityDetailActivity.class, new Intent().putExtra("activity_data", data));
		assertTrue(shown(ada, R.id.content_layout));
		return ada;
	}

	@Test
	public void detailEnrollsIntoTheGroupChatFavouritesSharesReportsAndLocates() throws Exception {
		logIn("13800000004", "pass04");
		Activity ada = detail(1);
		assertEquals("Tech meetup", text(ada, R.id.activity_detail));
		// The account is not the event's creator, so the delete control stays hidden.
		assertEquals(View.GONE, ada.findViewById(R.id.delete_layout).getVisibility());

		// Enrolling opens the event's group chat. The started intent carries chatType 2 and
		// groupId group1, a toast confirms the join, and the group is stored in GroupsProvider.
		ada.findViewById(R.id.enroll_btn).performClick();
		assertTrue(waitUntil(() -> shadowOf(ada).peekNextStartedActivity() != null));
		Intent chat = next(ada);
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertEquals("group1", chat.getStringExtra("groupId"));
		assertEquals(ada.getString(R.string.Join_the_group_chat), toast());
		Cursor c = ada.getContentResolver().query(GroupsProvider.WELVETOR_GROUP_URI, null, "group_id = ?", new String[] { "group1" }, null);
		assertEquals(1, c.getCount());
		c.close();
		// The server's count for event 1 reads 3 after this enrolment.
		assertTrue(askBackend("{\"op\":\"getactivitydetail\",\"user_id\":\"10004\",\"activity_id\":1}").toString().contains("\"activity_people_count\":\"3\""));
		// a member taps again: straight into the chat
		ada.findViewById(R.id.enroll_btn).performClick();
		assertEquals("group1", next(ada).getStringExtra("groupId"));

		// detail_more_img opens the menu that holds the favourite, share and report items.
		ada.findViewById(R.id.detail_more_img).performClick();
		ada.findViewById(R.id.favorite_txt).performClick();
		assertTrue(toast(R.string.favorite_post_success));
		// A second favourite of the same event is refused with favorite_post_fail.
		ada.findViewById(R.id.favorite_txt).performClick();
		assertTrue(toast(R.string.favorite_post_fail));

		ada.findViewById(R.id.share_txt).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		ada.findViewById(R.id.report_txt).performClick();
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.select_report_spam)).setChecked(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertTrue(toast(R.string.report_post_success));

		ada.findViewById(R.id.location).performClick();
		Intent where = next(ada);
		// The location screen shows the event's coordinates, 22.53, 113.93, as the text of its map
		// view.
		Activity location = start(CurrentLocationActivity.class, where);
		assertEquals("22.53, 113.93", text(location, R.id.map));
	}

	@Test
	public void detailWithoutAPlaceShowsNoMap() throws Exception {
		logIn("13800000003", "pass03");
		Activity ada = detail(2);
		// Event 2 has no place, so tapping location only toasts location_empty.
		ada.findViewById(R.id.location).performClick();
		assertEquals(ada.getString(R.string.location_empty), toast());
	}

	@Test
	public void myEventsListCreatedThenJoined() throws Exception {
		logIn(ACCOUNT, PASSWORD);
		Activity my = Robolectric.buildActivity(MyActivityActivity.class).setup().get();
		AdapterView<?> list = (AdapterView<?>) my.findViewById(R.id.favorite_listview);
		// The wait ends when the last row, Board game night, is loaded. The list starts with a -
		// row, and both created and joined events appear in it.
		assertTrue(waitUntil(() -> names((Adapter) list.getAdapter()).endsWith("-\nBoard game night\n")));
		String shown = names((Adapter) list.getAdapter());
		assertTrue(shown, shown.startsWith("-\n") && shown.contains("Tech meetup\n") && shown.contains("Startup hiring day\n"));
		assertEquals(1, ((MyActivityData) list.getAdapter().getItem(shown.split("\n").length - 2)).type);
		// Clicking the last position opens event 3's detail with its ActivityData.
		list.performItemClick(null, shown.split("\n").length - 1, 0);
		assertEquals(3, ((ActivityData) next(my).getSerializableExtra("activity_data")).activity_id);
	}

	@Test
	public void createEventPicksCategoryTypeAndTimeAndTheEventIsListedAndShownWithThemAndItsCost() throws Exception {
		logIn("13800000002", "abc123");
		Activity create = Robolectric.buildActivity(CreateActivityActivity.class).setup().get();
		// Sending validates in order: first the name, then the category, each refused with its own
		// toast.
		create.findViewById(R.id.send).performClick();
		assertEquals(create.getString(R.string.activityname_null), toast());
		((TextView) create.findViewById(R.id.create_activity_name_edittext)).setText("Rooftop concert");
		create.findViewById(R.id.send).performClick();
		assertEquals(create.getString(R.string.select_activity_category), toast());

		create.findViewById(R.id.activity_category_txt).performClick();
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.select_activity_outdoor)).setChecked(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals(create.getString(R.string.activity_outdoor), text(create, R.id.activity_category_txt));
		create.findViewById(R.id.activity_consumption_type_txt).performClick();
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.select_consumption_type_aa)).setChecked(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals(create.getString(R.string.select_consumption_type_aa), text(create, R.id.activity_consumption_type_txt));
		create.findViewById(R.id.date_start_txt).performClick();
		Dialog pick = ShadowDialog.getLatestDialog();
		((WLQQTimePicker) pick.findViewById(R.id.timepicker)).setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2027-03-06 18:30").getTime());
		pick.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("2027-03-06 18:30", text(create, R.id.date_start_txt));
		((TextView) create.findViewById(R.id.activity_money_txt)).setText("125");
		((TextView) create.findViewById(R.id.activity_address_txt)).setText("Pier 3");
		((TextView) create.findViewById(R.id.create_activity_content_edittext)).setText("Bring a chair");
		create.findViewById(R.id.send).performClick();
		// A successful send finishes the form and toasts create_activity_finish_tips.
		assertTrue(waitUntil(create::isFinishing));
		assertEquals(create.getString(R.string.create_activity_finish_tips), toast());

		// The server's getactivity for category 1, the outdoor one, lists the new event for user
		// 10002.
		JsonObject outdoor = askBackend("{\"op\":\"getactivity\",\"user_id\":\"10002\",\"activity_category\":1}");
		assertTrue(outdoor.toString(), outdoor.toString().contains("\"activity_name\":\"Rooftop concert\""));
		Activity my = Robolectric.buildActivity(MyActivityActivity.class).setup().get();
		ListView mine = (ListView) my.findViewById(R.id.favorite_listview);
		assertTrue(shows(mine, "Rooftop concert"));
		tapRow(mine, "Rooftop concert");
		Activity ada = start(ActivityDetailActivity.class, next(my));
		assertTrue(shown(ada, R.id.content_layout));
		// The detail shows the start time and the cost exactly as they were entered.
		assertEquals("2027-03-06 18:30", text(ada, R.id.time));
		assertEquals("125", text(ada, R.id.cost));
	}
}
