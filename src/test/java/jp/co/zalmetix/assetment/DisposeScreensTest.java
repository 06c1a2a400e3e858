/*
 * Drives the dispose screen and the dispose list through Robolectric, checking which screens they
 * start, their confirm dialogs, and what lands in the retirement table and the dispose
 * preferences. setUp logs in, imports the masters and records A0002 and then A0001 for disposal,
 * so both tests begin with two retirement rows in that order. Each dialog answer and the date
 * picker are followed by idle(), which runs what they left queued on the main looper before
 * anything is checked.
 */
package jp.co.zalmetix.assetment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.database.dao.AssetmentRetirementDAO;
import jp.co.zalmetix.assetment.scan.CaptureActivity;
import jp.co.zalmetix.assetment.scan.DirectinputActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Dispose screen and dispose list. */
@RunWith(RobolectricTestRunner.class)
public class DisposeScreensTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestData.login(context, "2.2.0");
        TestData.importMasters(context);
        // The insertion order shows in the dispose list, where A0002 comes before A0001.
        AssetmentRetirementDAO.insertAssetmentRetirementTransaction(context, "A0002");
        AssetmentRetirementDAO.insertAssetmentRetirementTransaction(context, "A0001");
    }

    @Test
    public void disposeScreenScansByModeOpensTheListAndClearsResults() {
        DisposeActivity activity = Robolectric.buildActivity(DisposeActivity.class).setup().get();
        Button scan = activity.findViewById(R.id.dispose_scan_button);
        // SCAN_MODE has not been changed yet here, so the button carries the normal scan-mode
        // label and opens the camera scanner.
        assertEquals(context.getString(R.string.scanmode_select_normal), scan.getText().toString());
        scan.performClick();
        // Each getNextStartedActivity call removes the intent it returns, so later calls see only
        // screens started after it.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), opened.getComponent().getClassName());
        // DisposeController is the same className value that the direct-input screen branches on.
        assertEquals("DisposeController", opened.getStringExtra("className"));
        // The mode is read again on each press: direct input (4) opens the typing screen.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("SCAN_MODE", 4).commit();
        scan.performClick();
        assertEquals(DirectinputActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.dispose_difference_list_button).performClick();
        assertEquals(DisposeListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clearing asks first: いいえ keeps the results, はい removes them.
        activity.findViewById(R.id.scan_list_clear_button).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, AssetmentRetirementDAO.getRetirement(context).size());
        // The second press opens a new dialog, and its message is read before it is answered.
        activity.findViewById(R.id.scan_list_clear_button).performClick();
        assertEquals("スキャン結果をクリアしますか？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After はい every retirement row is gone, and a second dialog reports the clear.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, AssetmentRetirementDAO.getRetirement(context).size());
        assertEquals("スキャン結果をクリアしました",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void disposeListShowsRecordsAndSavesDateAndMemo() {
        // Z9999 has no register entry, so its row shows the code with an empty category and name.
        AssetmentRetirementDAO.insertAssetmentRetirementTransaction(context, "Z9999"); // not in the register
        // Every row is marked sent here, so the unsent count of 3 after saving comes from the save
        // alone.
        AssetmentRetirementDAO.successSend(context, AssetmentRetirementDAO.getRetirement(context));
        DisposeListActivity activity = Robolectric.buildActivity(DisposeListActivity.class).setup().get();
        // Each row is code, category and name joined by single spaces. Z9999's two empty fields
        // leave two trailing spaces.
        assertEquals(List.of("A0002 什器 会議机", "A0001 パソコン ノートPC", "Z9999  "),
                rows(activity.findViewById(R.id.dispose_list)));
        Button save = activity.findViewById(R.id.btn_nextpage);
        // Save starts disabled, and an edit to the memo enables it.
        assertFalse(save.isEnabled());

        ((EditText) activity.findViewById(R.id.dispose_memo)).setText("年度末に廃棄");
        assertTrue(save.isEnabled());
        activity.findViewById(R.id.dispose_date_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 11 is shown as 12 in the date field.
        picker.updateDate(2026, 11, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // idle() runs the picker's callback before the date text is read.
        idle();
        assertEquals("2026/12/05", ((TextView) activity.findViewById(R.id.dispose_date)).getText().toString());

        // Saving writes DISPOSE_DATE and DISPOSE_MEMO to the dispose preferences and disables Save
        // until the next edit.
        save.performClick();
        SharedPreferences dispose = context.getSharedPreferences("dispose", Context.MODE_PRIVATE);
        assertEquals("2026/12/05", dispose.getString("DISPOSE_DATE", null));
        assertEquals("年度末に廃棄", dispose.getString("DISPOSE_MEMO", null));
        assertFalse(save.isEnabled());
        // A new date or memo means the records go to the server again.
        assertEquals(3, AssetmentRetirementDAO.unsentRetirementReport(context).size());

        // A new instance reads the date and memo back from the dispose preferences.
        DisposeListActivity reopened = Robolectric.buildActivity(DisposeListActivity.class).setup().get();
        assertEquals("2026/12/05", ((TextView) reopened.findViewById(R.id.dispose_date)).getText().toString());
        assertEquals("年度末に廃棄", ((EditText) reopened.findViewById(R.id.dispose_memo)).getText().toString());
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built from the adapter with no recycled view, so every row is read even
            // if the ListView has laid out fewer children.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.disposeCode) + " " + text(row, R.id.disposeCategory) + " "
                    + text(row, R.id.disposeName));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void answer(int button) {
        // idle() lets the click's queued handling finish before the caller checks results.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
