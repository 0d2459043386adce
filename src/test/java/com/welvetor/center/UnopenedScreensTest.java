/*
 * Starts dialogs and activities directly, without a login or the backend, on a plain Activity
 * under Robolectric's runner. Each test builds one screen, acts on it with clicks or item clicks,
 * and checks the text, adapter state or result it leaves. The screens are a date-time dialog, a
 * city dialog, a tag picker and a history list grouped by day.
 */
package com.welvetor.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.activity.MyHistoryActivity;
import com.welvetor.activity.MyTagActivity;
import com.welvetor.databean.MyHistoryData;
import com.welvetor.widgets.DateTimePickDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import kankan.wheel.widget.ChangeCityDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Screens and dialogs that nothing opens in this version, started directly. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own plain activity to
     * host its dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void dateTimePickDialogWritesThePickedTime() {
        TextView input = new TextView(activity);
        // Pressing sure without turning the wheels writes the initial time back into the view and
        // closes the dialog.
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
        // Runs queued main-thread work before the grid's adapter and child views are read.
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) dialog.findViewById(R.id.change_city_gridview);
        // The grid holds four cities: index 0 must be enabled and index 3 disabled.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("深圳", ((TextView) grid.getChildAt(0)).getText().toString());
        assertTrue(grid.getAdapter().isEnabled(0));
        assertFalse(grid.getAdapter().isEnabled(3));
        dialog.findViewById(R.id.btn_sure).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void myTagReturnsTheTagsLeftSelected() {
        MyTagActivity tagActivity = Robolectric.buildActivity(MyTagActivity.class).setup().get();
        GridView grid = (GridView) tagActivity.findViewById(R.id.user_tag_gridview);
        // Clicks toggle tags: positions 0, 2 and 4 are chosen, then the second click on 2
        // unchooses it, leaving two tags.
        for (int position : new int[] { 0, 2, 4, 2 }) {
            grid.performItemClick(null, position, position);
        }
        tagActivity.findViewById(R.id.finish_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tagActivity).getResultCode());
        String tags = shadowOf(tagActivity).getResultIntent().getStringExtra("tags");
        // Compared as sets, so only which tags were chosen matters, not the order the comma-joined
        // string lists them in.
        assertEquals(new HashSet<String>(Arrays.asList("吃货", "LOL")), new HashSet<String>(Arrays.asList(tags.split(","))));
    }

    @Test
    public void myHistoryGroupsTheRecordsByDayNewestFirst() {
        ArrayList<MyHistoryData> datas = new ArrayList<MyHistoryData>();
        // The three send times are expected to fall on two days: the newest day groups first with
        // one record, and the other day holds two.
        for (String[] record : new String[][] { { "1433116800", "first" }, { "1433203200", "second" }, { "1433120400", "third" } }) {
            MyHistoryData data = new MyHistoryData();
            data.history_sendtime = record[0];
            data.history_content = record[1];
            datas.add(data);
        }
        // The list is passed as an extra under historydata.
        Intent intent = new Intent().putExtra("historydata", datas);
        MyHistoryActivity historyActivity = Robolectric.buildActivity(MyHistoryActivity.class, intent).setup().get();
        ExpandableListView list = (ExpandableListView) historyActivity.findViewById(R.id.expandlist);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
        // The group view is built through the adapter, so the header's day text can be read
        // without a layout pass.
        TextView day = (TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.history_time_mm);
        assertEquals("06-02", day.getText().toString());
    }
}
