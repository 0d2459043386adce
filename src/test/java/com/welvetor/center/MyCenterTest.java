/*
 * Drives my centre end to end against the backend. Each test logs a seeded user in through
 * openMyCentre, then clicks views, taps list rows and reads the intents the screen starts to check
 * where each one leads. The tests cover the header, the communities, history and profile pages of
 * the pager, paging by pull gestures, surviving a turn and a re-creation, and the profile editor's
 * dialogs. Tests that change a backend profile read it first with profile() and put it back in a
 * finally block with restore(), so a failed assertion still leaves the profile as it was.
 */
package com.welvetor.center;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.welvetor.R;
import com.welvetor.activity.ActivityDetailActivity;
import com.welvetor.activity.CommunityDetailActivity;
import com.welvetor.activity.CommunityStrangerActivity;
import com.welvetor.activity.CommunityVoteActivity;
import com.welvetor.activity.EditPersonalInfoActivity;
import com.welvetor.activity.HeadLargeActivity;
import com.welvetor.activity.MainTabActivity;
import com.welvetor.activity.PostDetailActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** My centre: its header, its three pages, paging, and editing my profile. */
public class MyCenterTest extends CenterTestBase {

	/**
	 * Gives the target class of an explicit intent, which every intent checked here is; an intent
	 * with no component set would make getComponent() return null and this line throw.
	 */
	private static String opened(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void myCentreShowsMeAndMyPagesWhoseRowsOpenWhatTheyName() throws Exception {
		// Account 13800000002 is user 10002, whose backend profile is read below to get the praise
		// count the header must match.
		MainTabActivity main = openMyCentre("13800000002", "abc123");
		assertEquals("Li Na", text(main, R.id.user_name));
		assertEquals("Beijing", text(main, R.id.user_come_city));
		assertEquals(profile("10002").get("user_praise_count").getAsString(), text(main, R.id.my_praise));
		// Tapping my head queues an intent carrying the head image's path; starting
		// HeadLargeActivity with that intent checks the large-head screen accepts it.
		main.findViewById(R.id.user_header_icon).performClick();
		Intent head = next(main);
		assertEquals("/Public/pic/head/10002.png", head.getStringExtra("head_icon_url"));
		start(HeadLargeActivity.class, head);

		// row() gives a row's index, so the comparisons below check order: the created header
		// comes before Beijing Grads, Be Your Best Self comes before the joined header, and that
		// header comes before Shenzhen Grads.
		ListView communities = list(main, R.id.my_community_listview);
		assertTrue(shows(communities, "Votes"));
		assertTrue(row(communities, getString(R.string.my_create_community)) < row(communities, "Beijing Grads"));
		assertTrue(row(communities, "Be Your Best Self") < row(communities, getString(R.string.my_enter_community)));
		assertTrue(row(communities, getString(R.string.my_enter_community)) < row(communities, "Shenzhen Grads"));
		// Each tap is followed by next(main) to take that tap's intent, which pairs each row with
		// the screen it opens; Beijing Grads carries community id 2.
		tapRow(communities, "Beijing Grads");
		Intent intent = next(main);
		assertEquals(CommunityDetailActivity.class.getName(), opened(intent));
		assertEquals(2, intent.getIntExtra("communityid", 0));
		// A community row can open the stranger screen instead of the detail one, and the Votes
		// row opens the vote screen.
		tapRow(communities, "Be Your Best Self");
		assertEquals(CommunityStrangerActivity.class.getName(), opened(next(main)));
		tapRow(communities, "Votes");
		assertEquals(CommunityVoteActivity.class.getName(), opened(next(main)));

		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
		ListView history = list(main, R.id.my_history_listview);
		assertTrue(shows(history, "Beijing of course"));
		tapRow(history, "Beijing of course");
		// The post row starts its screen for a result, so its intent is read from the for-result
		// record rather than through next(); it names post 4.
		ShadowActivity.IntentForResult post = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PostDetailActivity.class.getName(), opened(post.intent));
		assertEquals(4, post.intent.getIntExtra("postid", 0));
		tapRow(history, "Beijing Grads");
		assertEquals(CommunityDetailActivity.class.getName(), opened(next(main)));
		tapRow(history, "Tech meetup");
		intent = next(main);
		assertEquals(ActivityDetailActivity.class.getName(), opened(intent));
		assertEquals(1, intent.getIntExtra("activity_id", 0));

		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		// Page 2 is the profile page, which fills in later, so the school is awaited rather than
		// read at once.
		assertTrue(waitUntil(() -> "Hunan University".equals(text(main, R.id.my_center_personal_school_txt))));
		assertEquals("处女座", text(main, R.id.my_center_personal_constellation_txt));
		// Saved before the backend change so the finally block can put the school back even if the
		// refresh check fails.
		JsonObject before = profile("10002");
		try {
			askBackend("{\"op\":\"updatepersonalprofile\",\"user_id\":\"10002\",\"user_name\":\"Li Na\",\"user_school\":\"Tsinghua\"}");
			// Passing false pulls down to refresh, while the paging test passes true to pull up;
			// the page must then show the school that was changed on the backend.
			pull(main.findViewById(R.id.pull_refresh_scrollview), false);
			assertTrue(waitUntil(() -> "Tsinghua".equals(text(main, R.id.my_center_personal_school_txt))));
		} finally {
			restore(before);
		}
	}

	@Test
	public void myCentreStillShowsMeAfterThePhoneTurnsOrTheSystemRebuildsIt() throws Exception {
		// turn() and recreate() act on the controller kept in centre, so views are looked up
		// through centre.get() afterwards rather than through a saved activity.
		openMyCentre("13800000002", "abc123");
		turn(centre);
		assertTrue(waitUntil(() -> "Beijing".equals(text(centre.get(), R.id.user_come_city))));
		assertEquals("Li Na", text(centre.get(), R.id.user_name));
		// re-created, as after a process restore: the pages come back with their user
		centre.recreate();
		// recreate() leaves a new activity in the controller, and main is taken after it so the
		// lambdas below read the rebuilt screen.
		MainTabActivity main = centre.get();
		assertTrue(waitUntil(() -> "Beijing".equals(text(main, R.id.user_come_city))));
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
		assertTrue(shows(list(main, R.id.my_history_listview), "Beijing of course"));
	}

	@Test
	public void pagesLoadMoreOnPullUpUntilTheLastPage() throws Exception {
		// two favourites take Wang Fang's nine history records past one page of ten
		for (int post : new int[] { 2, 4 }) askBackend("{\"op\":\"favoritepost\",\"user_id\":\"10003\",\"post_id\":" + post + "}");
		// Wang Fang is user 10003, whose history gained the two favourites above.
		MainTabActivity main = openMyCentre("13800000003", "pass03");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
		ListView history = list(main, R.id.my_history_listview);
		assertTrue(shows(history, "Welcome to Shenzhen Grads"));
		// A pull-down refreshes the list: the list is expected to be empty right after the pull
		// and to show its first record again once reloaded.
		pullDown(main.findViewById(R.id.my_history_listview));
		assertEquals(0, rows(history));
		assertTrue(shows(history, "Welcome to Shenzhen Grads"));
		// The |Shenzhen Grads| record is not on the first page, so row() returns -1 for it until
		// more is loaded.
		assertEquals(-1, row(history, "|Shenzhen Grads|"));
		// Passing true pulls up and loads the next page, which holds that record.
		pull(main.findViewById(R.id.my_history_listview), true);
		assertTrue(shows(history, "|Shenzhen Grads|"));
		// A second pull-up finds no more records; up to one second of main-looper work is run so
		// the no-more-content toast is posted before it is checked.
		pull(main.findViewById(R.id.my_history_listview), true);
		ShadowLooper.idleMainLooper(1, SECONDS);
		assertTrue(toast(R.string.no_more_content));
	}

	@Test
	public void editingMyProfileSavesItAndMyCentreShowsIt() throws Exception {
		// The seeded user's profile is saved first so the finally block puts it back whatever
		// fails below.
		JsonObject before = profile("10001");
		try {
			MainTabActivity main = openMyCentre(ACCOUNT, PASSWORD);
			main.findViewById(R.id.edit_my_txt).performClick();
			EditPersonalInfoActivity edit = start(EditPersonalInfoActivity.class, next(main));
			assertEquals("Zhang Wei", text(edit, R.id.my_center_personal_nickname_edit));
			((EditText) edit.findViewById(R.id.my_center_personal_nickname_edit)).setText("Zhang San");

			// The head tap opens a chooser dialog, and choosing the gallery starts a picker for a
			// result. The test answers that picker itself with a 4 by 4 PNG written to a temp file
			// and passed back by file URI.
			edit.findViewById(R.id.user_head_icon_img).performClick();
			ShadowDialog.getLatestDialog().findViewById(kankan.wheel.R.id.select_phone_from_gallery).performClick();
			File photo = File.createTempFile("head", ".png");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(photo)));

			// DatePicker months count from 0, so updateDate(1993, 5, 20) means June 20, which
			// saves as 1993-06-20.
			edit.findViewById(R.id.my_center_personal_birthday_edit).performClick();
			AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
			((DatePicker) ((ViewGroup) date.findViewById(android.R.id.custom)).getChildAt(0)).updateDate(1993, 5, 20);
			date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the main-looper work left by the date dialog's button before the next field's
			// dialog is opened.
			ShadowLooper.idleMainLooper();
			edit.findViewById(R.id.my_center_personal_fightcity_edit).performClick();
			ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(kankan.wheel.R.id.id_city);
			// Picks the first row of the city list, whose saved value is checked further down.
			cities.performItemClick(null, 0, 0);
			edit.findViewById(R.id.my_center_personal_fight_time_edit).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((RadioButton) dialog.findViewById(kankan.wheel.R.id.fight_time_radiobtn5)).setChecked(true);
			dialog.findViewById(kankan.wheel.R.id.btn_sure).performClick();
			// Each entry pairs a view id with the text to type; the id is kept as a string only
			// because the array is String[][], and the loop parses it back and fills that field's
			// text dialog.
			String[][] typed = { { "" + R.id.my_center_personal_school_edit, "Peking University" },
					{ "" + R.id.my_center_personal_career_edit, "Teacher" }, { "" + R.id.my_center_working_direction_edit, "Education" } };
			for (String[] field : typed) {
				edit.findViewById(Integer.parseInt(field[0])).performClick();
				dialog = ShadowDialog.getLatestDialog();
				((EditText) dialog.findViewById(kankan.wheel.R.id.name)).setText(field[1]);
				dialog.findViewById(kankan.wheel.R.id.btn_sure).performClick();
			}
			// Finish is pressed after every field is set, and its success toast must show before
			// the backend is read.
			edit.findViewById(R.id.finish).performClick();
			assertTrue(toast(R.string.update_userinfo_success));

			// Read from the backend, so these assertions check what was saved, not what the screen
			// shows.
			JsonObject after = profile("10001");
			assertEquals("Zhang San", after.get("user_name").getAsString());
			assertEquals("1993-06-20", after.get("user_birthday").getAsString());
			assertEquals("北京", after.get("user_fightcity").getAsString());
			assertEquals(getString(R.string.fight_time_5), after.get("user_fighttime").getAsString());
			assertEquals("Peking University", after.get("user_school").getAsString());
			assertEquals("Teacher", after.get("user_career").getAsString());
			assertEquals("Education", after.get("user_working_direction").getAsString());
			// The chosen photo comes back as an uploaded path, not as the local temp file.
			assertTrue(after.get("user_head_icon_url").getAsString().startsWith("/Public/upload/"));

			// the update broadcast reloads my centre and my profile page
			assertTrue(waitUntil(() -> "北京".equals(text(main, R.id.user_come_city))));
			assertTrue(waitUntil(() -> "Peking University".equals(text(main, R.id.my_center_personal_school_txt))));
			// Pausing and resuming the main tabs is expected to bring the new name into the
			// header.
			centre.pause().resume();
			assertEquals("Zhang San", text(main, R.id.user_name));
			// reopened, the editor shows the years in the city as saved
			main.findViewById(R.id.edit_my_txt).performClick();
			// The reopened editor's years-in-city field must show the same text as radio button 5.
			assertEquals(getString(R.string.fight_time_5), text(start(EditPersonalInfoActivity.class, next(main)), R.id.my_center_personal_fight_time_edit));
		} finally {
			restore(before);
		}
	}
}
