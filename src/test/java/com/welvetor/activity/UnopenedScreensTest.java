package com.welvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.widgets.DateTimePickDialog;

import kankan.wheel.widget.ChangeCityDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Screens and dialogs that nothing opens in this version, started directly. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void dateTimePickDialogWritesThePickedTime() {
        TextView input = new TextView(activity);
        DateTimePickDialog dialog = new DateTimePickDialog(activity, input, "2015-06-01 08:30");
        dialog.show();
        dialog.findViewById(R.id.btn_datetime_sure).performClick();
        assertEquals("2015-06-01 08:30", input.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void changeCityDialogShowsTheCitiesWithOnlyTheFirstPickable() {
        ChangeCityDialog dialog = new ChangeCityDialog(activity, new TextView(activity));
        dialog.show();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) dialog.findViewById(R.id.change_city_gridview);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("深圳", ((TextView) grid.getChildAt(0)).getText().toString());
        assertTrue(grid.getAdapter().isEnabled(0));
        assertFalse(grid.getAdapter().isEnabled(3));
        dialog.findViewById(R.id.btn_sure).performClick();
        assertFalse(dialog.isShowing());
    }
}
