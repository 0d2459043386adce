/*
 * Shows ReportTypeDialog in a bare Robolectric activity and records each reason handed to its
 * interface. The tests check that sure passes the checked reason once and closes the dialog, while
 * sure with nothing checked, or cancel, closes it without reporting anything.
 */
package kankan.wheel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kankan.wheel.R;

@RunWith(RobolectricTestRunner.class)
public class ReportTypeDialogTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<Integer> reported = new ArrayList<>();

    private ReportTypeDialog showDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReportTypeDialog dialog = new ReportTypeDialog(activity);
        dialog.setInterface(reported::add);
        dialog.show();
        return dialog;
    }

    @Test
    public void sureHandsTheCheckedReasonToTheInterface() {
        ReportTypeDialog dialog = showDialog();
        ((RadioButton) dialog.findViewById(R.id.select_report_spam)).setChecked(true);
        dialog.findViewById(R.id.btn_sure).performClick();
        assertEquals(1, reported.size());
        assertEquals(ReportTypeDialog.REPORT_TYPE_SPAM, (int) reported.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sureWithNoReasonAndCancelReportNothing() {
        ReportTypeDialog dialog = showDialog();
        dialog.findViewById(R.id.btn_sure).performClick();
        assertFalse(dialog.isShowing());

        dialog = showDialog();
        ((RadioButton) dialog.findViewById(R.id.select_report_other)).setChecked(true);
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Both dialogs share this list, so one empty check covers both the unchecked sure and the
        // cancel.
        assertTrue(reported.isEmpty());
    }
}
