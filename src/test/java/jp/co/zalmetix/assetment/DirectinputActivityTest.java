/*
 * Drives the direct-input screen as a user would: it opens the screen with the extras a caller
 * passes, types asset numbers into the text box, presses confirm, and then checks the database,
 * the started activity and the dialogs. The className extra chooses between two callers. For
 * InventoryController the screen records scans in group 202612/G01 and opens the inventory detail
 * screen. For DisposeController it records retirement rows and only reports a count in a dialog.
 */
package jp.co.zalmetix.assetment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import jp.co.zalmetix.assetment.database.dao.AssetmentRetirementDAO;
import jp.co.zalmetix.assetment.database.dao.Inventory;
import jp.co.zalmetix.assetment.database.dao.InventorySettingGroup;
import jp.co.zalmetix.assetment.database.dao.InventoryTransactionDAO;
import jp.co.zalmetix.assetment.database.dao.Retirement;
import jp.co.zalmetix.assetment.scan.DirectinputActivity;
import jp.co.zalmetix.assetment.util.DataCommunication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Direct input (scan mode 4): asset numbers typed one per line are recorded as a scan
 * records them, for an inventory group and for disposal.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectinputActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestData.importMasters(context);
        TestData.login(context, "2.2.0");
    }

    /**
     * The typed text mixes a blank line, a CR LF line ending and a repeat of A0003. The screen
     * skips the blank, reads Z9999 without its CR and keeps each number once in first-seen order,
     * so three numbers are processed.
     */
    @Test
    public void inventoryRecordsTypedNumbersAndOpensDetail() {
        // Opened as InventoryDifferenceListActivity opens it for group 202612/G01.
        DirectinputActivity activity = type(new Intent(context, DirectinputActivity.class)
                .putExtra("className", "InventoryController").putExtra("group", "本社1F")
                .putExtra("InventorySettingGroup", new InventorySettingGroup("202612", "G01", "本社1F", "1", 1)),
                "A0003\nA0004\n\nZ9999\r\nA0003\n");
        assertEquals("202612", ((TextView) activity.findViewById(R.id.date_of_inventory)).getText().toString());
        assertEquals("本社1F", ((TextView) activity.findViewById(R.id.inventory_g)).getText().toString());

        // A0003 is in G01, so typing it sets the scan, end and send flags.
        Inventory a3 = record("A0003");
        assertEquals(1, a3.getScanFlag());
        assertEquals(1, a3.getEndFlag());
        assertEquals(1, a3.getSendFlag());
        assertEquals("01", a3.getInventoryReportCode()); // from the asset's status, as in sequence mode
        assertEquals(1, record("A0004").getAddFlag()); // outside G01: added
        // An unregistered number creates no inventory record.
        assertNull(record("Z9999"));

        // The confirm button starts the detail screen, and getNextStartedActivity returns that
        // intent.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(InventoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("scanenter", 0));
        // assetnums and inventoryStrings run in parallel, one entry per distinct number: an empty
        // message for the in-group asset, a notice for the added A0004 and a refusal for the
        // unregistered Z9999.
        assertEquals(Arrays.asList("A0003", "A0004", "Z9999"), detail.getSerializableExtra("assetnums"));
        assertEquals(Arrays.asList("", "※棚卸グループ外の資産番号です", "※未登録番号の為、取込めません"),
                detail.getSerializableExtra("inventoryStrings"));
        // DataCommunication.inventoryList is static and holds what the last confirm left there. It
        // has one entry per number, and the entry at index 2, for the unregistered Z9999, is null.
        assertEquals(3, DataCommunication.inventoryList.size());
        assertNull(DataCommunication.inventoryList.get(2));
        // After confirm the text box is left empty.
        assertEquals("", ((EditText) activity.findViewById(R.id.asset_numbers)).getText().toString());
    }

    @Test
    public void disposeRecordsTypedNumbersOnce() {
        // A0001 is recorded for disposal before the screen opens, so typing it again adds nothing.
        AssetmentRetirementDAO.insertAssetmentRetirementTransaction(context, "A0001");
        // Opened as DisposeController opens it.
        DirectinputActivity activity = type(new Intent(context, DirectinputActivity.class)
                .putExtra("className", "DisposeController"), "A0001\nA0002\nZ9999\nA0002");

        // Rows come back in recording order: A0001 from before the screen opened, then A0002 and
        // Z9999. The second A0002 line is dropped. Unlike in inventory, the unregistered Z9999 is
        // still recorded.
        List<Retirement> recorded = AssetmentRetirementDAO.getRetirement(context);
        assertEquals(3, recorded.size());
        assertEquals("A0002", recorded.get(1).getAssetmentCode());
        assertEquals("Z9999", recorded.get(2).getAssetmentCode());
        assertEquals("2件の資産番号を登録しました", latestMessage()); // A0001 was recorded before
        // Disposal starts no other screen, and its result appears only in the dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Typed again after it was recorded: nothing new.
        type(new Intent(context, DirectinputActivity.class).putExtra("className", "DisposeController"), "A0002");
        assertEquals("0件の資産番号を登録しました", latestMessage());
        assertEquals(3, AssetmentRetirementDAO.getRetirement(context).size());
    }

    private static String latestMessage() {
        // Reads the message of the most recent AlertDialog the app showed.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Opens the screen, types the lines and presses the confirm button. */
    private DirectinputActivity type(Intent intent, String lines) {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before the text is set.
        DirectinputActivity activity = Robolectric.buildActivity(DirectinputActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.asset_numbers)).setText(lines);
        activity.findViewById(R.id.btn_scanmode_directinput_sure).performClick();
        return activity;
    }

    private Inventory record(String asset) {
        // Every inventory lookup here uses group 202612/G01, the group the inventory test opens
        // the screen for.
        return InventoryTransactionDAO.getInventoryTransactionRecord(context, "202612", "G01", asset);
    }
}
