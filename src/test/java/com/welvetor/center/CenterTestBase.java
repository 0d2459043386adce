package com.welvetor.center;

import android.content.res.Configuration;

import com.google.gson.JsonObject;
import com.welvetor.BackendTestBase;
import com.welvetor.R;
import com.welvetor.activity.MainTabActivity;

import org.robolectric.android.controller.ActivityController;

/** Helpers of the personal centre tests: open my centre, turn the phone, read a profile and put it back. */
abstract class CenterTestBase extends BackendTestBase {

	/** The main tabs of the last openMyCentre, to pause and resume them. */
	static ActivityController<MainTabActivity> centre;

	/** Logs the seeded user in and opens the "my" tab once its header is filled. */
	static MainTabActivity openMyCentre(String account, String password) throws Exception {
		logIn(account, password);
		centre = mainTabs(R.string.tab_mycenter);
		MainTabActivity main = centre.get();
		waitUntil(() -> text(main.findViewById(R.id.user_come_city)).length() > 1);
		return main;
	}

	/** Turns the phone to landscape: width and height swapped. */
	static void turn(ActivityController<?> screen) {
		Configuration port = screen.get().getResources().getConfiguration();
		Configuration land = new Configuration(port);
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		land.screenWidthDp = port.screenHeightDp;
		land.screenHeightDp = port.screenWidthDp;
		screen.configurationChange(land);
	}

	static JsonObject profile(String userId) throws Exception {
		return askBackend("{\"op\":\"getpersonalprofile\",\"user_id\":\"" + userId + "\"}");
	}

	/** Puts a profile read by profile() back, for the tests after this one. */
	static void restore(JsonObject profile) throws Exception {
		JsonObject q = new JsonObject();
		q.addProperty("op", "updatepersonalprofile");
		for (String k : new String[] { "user_id", "user_name", "user_birthday", "user_hometown", "user_fightcity", "user_fighttime",
				"user_school", "user_major", "user_career", "user_working_direction" }) q.add(k, profile.get(k));
		q.add("user_head_icon", profile.get("user_head_icon_url"));
		askBackend(q.toString());
	}
}
