/*
 * Opens settings the way a user does, from my centre's settings icon, and checks two of its rows.
 * The notification privacy screen must keep its voice switch from one instance to the next. The
 * version check must offer an update, show a download progress dialog and end in a failure toast.
 */
package com.welvetor.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.welvetor.R;
import com.welvetor.activity.MainTabActivity;
import com.welvetor.activity.NotifyPrivacyActivity;
import com.welvetor.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends CenterTestBase {

    /** Settings as the user reaches them: my centre's settings icon. */
    private SettingsActivity openSettings() throws Exception {
        // Logs the seeded user in and opens my centre; the intent from the settings icon is then
        // started as the settings screen.
        MainTabActivity main = openMyCentre(ACCOUNT, PASSWORD);
        main.findViewById(R.id.settings_img).performClick();
        return start(SettingsActivity.class, next(main));
    }

    @Test
    public void messageNotificationSwitchIsKeptAndShownAgain() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settings_notify_privacy_layout).performClick();
        Intent intent = next(settings);
        assertEquals(NotifyPrivacyActivity.class.getName(), intent.getComponent().getClassName());

        // A controller is kept so this first instance can be ended fully before a second one reads
        // the switch.
        ActivityController<NotifyPrivacyActivity> first = Robolectric.buildActivity(NotifyPrivacyActivity.class, intent).setup();
        CheckBox voice = (CheckBox) first.get().findViewById(R.id.notify_privacy_tips_voice_checkbox);
        assertTrue(voice.isChecked());
        voice.performClick();
        first.pause().stop().destroy();

        // A new instance on the same intent must show the switch as left off; the final click sets
        // it back to checked, the state it started in.
        NotifyPrivacyActivity again = start(NotifyPrivacyActivity.class, intent);
        voice = (CheckBox) again.findViewById(R.id.notify_privacy_tips_voice_checkbox);
        assertFalse(voice.isChecked());
        voice.performClick();
    }

    @Test
    public void versionCheckOffersTheNewerVersionAndFollowsItsDownload() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settings_version_layout).performClick();
        // The offer dialog does not appear at once, so it is awaited before being read.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.update_version_tip), shadowOf(offer).getMessage().toString());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // Kept so that, after the failure toast, the test can check the progress dialog holds a
        // maximum of 4096 and is no longer showing.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The stand-in's file is no APK signed as this app, so the download ends as a failure.
        assertTrue(toast(R.string.download_newversion_failed));
        assertEquals(4096, ((ProgressDialog) progress).getMax());
        assertFalse(progress.isShowing());
    }
}
