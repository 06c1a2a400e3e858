/*
 * Drives the inventory screens in Robolectric against the masters imported before each test: the
 * month and group list of InventoryActivity, the per-group difference list it opens, and the
 * show-settings screen whose saved filter and sort reshape that list. Most tests reach the
 * difference list through openDifferenceList, which clicks the first group row and replays the
 * intent that screen built, so the list gets the same extras as in the app. Row text and colours
 * are read by asking the adapter for each row. The main looper must be idled after spinner
 * selections, results and dialog clicks before the views reflect them.
 */
package jp.co.zalmetix.assetment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.content.InventorySettingMasterProvider;
import jp.co.zalmetix.assetment.database.dao.InventorySettingGroup;
import jp.co.zalmetix.assetment.database.dao.InventoryTransactionDAO;
import jp.co.zalmetix.assetment.database.dao.JSONMasterDAO;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Inventory screen, difference list and show settings. */
@RunWith(RobolectricTestRunner.class)
public class InventoryScreensTest {

    /**
     * Application context, set again in setUp for every test and shared by the DAO calls, content
     * resolver deletes and preference edits below.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Gives the screens a stored login with version 2.2.0 before any activity is built.
        TestData.login(context, "2.2.0");
        // Imports the fixture masters every expected row below relies on, such as group G01 with
        // three assets of which one is done.
        TestData.importMasters(context);
    }

    @Test
    public void inventoryScreenListsSelectedGroupsOfTheMonthAndOpensTheList() {
        // setup() runs create, start and resume, so the spinner and group list are already filled
        // when the assertions read them.
        InventoryActivity activity = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        Spinner month = activity.findViewById(R.id.inventory_date);
        ListView groups = activity.findViewById(R.id.inventory_group_list);
        // The first spinner entry is selected by default. A group row reads name, asset count,
        // done count and percent: 1 of 3 done gives 1 * 100 / 3 = 33.
        assertEquals("202612", month.getSelectedItem());
        // Only the selected group G01 of 2026/12 (G02 is not selected): 3 assets, 1 done.
        assertEquals(List.of("本社1F:3 / 1 / 33%"), groupRows(groups));

        // The list is reloaded by the spinner's selection callback, which only runs once the main
        // looper is idled.
        month.setSelection(1);
        idle();
        assertEquals(List.of("倉庫:1 / 0 / 0%"), groupRows(groups));

        // Back to the first month so that child 0 is G01 again before it is clicked.
        month.setSelection(0);
        idle();
        // The click goes through the list's item-click listener, which starts the difference list
        // for the clicked group.
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(InventoryDifferenceListActivity.class.getName(), opened.getComponent().getClassName());
        // The whole group travels as a Serializable extra, so the list receives both the setting
        // code and the month from one object.
        InventorySettingGroup group = (InventorySettingGroup) opened.getSerializableExtra("InventorySettingGroup");
        assertEquals("G01", group.getInventorySettingCode());
        assertEquals("202612", group.getInventoryYearMonth());

        // Back from the list after a scan, the row shows the new progress.
        InventoryTransactionDAO.scannedInventoryTransaction(context, "202612", "G01", "A0002");
        // Delivering RESULT_OK on the same intent makes the screen recount: 2 of 3 done shows 66,
        // so the percent is truncated, not rounded to 67.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, null);
        idle();
        assertEquals(List.of("本社1F:3 / 2 / 66%"), groupRows(groups));
    }

    @Test
    public void inventoryScreenOpensEmptyBeforeAnyGroupIsPulled() {
        // The options menu reaches this screen before prepare has pulled any inventory group.
        context.getContentResolver().delete(InventorySettingMasterProvider.CONTENT_URI, null, null);
        // With the inventory group table emptied, the test expects the screen to build and show
        // zero rows.
        InventoryActivity activity = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.inventory_group_list)).getCount());
    }

    @Test
    public void differenceListShowsTheGroupsRowsWithNamesUsersAndColours() {
        // A0004 (not in the group, status S2) is added by a scan.
        InventoryTransactionDAO.insertInventoryTransaction(context, "202612", "G01", "A0004");
        // The extra transaction is inserted before the list opens, so the list's first query
        // includes it: 4 assets, 2 done, 2 * 100 / 4 = 50.
        InventoryDifferenceListActivity list = openDifferenceList();
        assertEquals("本社1F", text(list, R.id.inventory_list_group));
        assertEquals("4 / 2 / 50%", text(list, R.id.inventory_list_item_count));
        ListView rows = list.findViewById(R.id.inventory_list);
        assertEquals(List.of("A0001 パソコン. ノートPC 田中", "A0002 什器. 会議机 鈴木",
                "A0003 パソコン. プリンタ ", "A0004 什器. 書庫 "), rowTexts(rows));
        // Scanned with report 01 (blue); untouched, even with a report code (white); added: the
        // status's add report 02 (red).
        assertEquals(Color.BLUE, colour(row(rows, 0)));
        // Blue, white and red are compared as exact colour ints read from each row's ColorDrawable
        // background.
        assertEquals(Color.WHITE, colour(row(rows, 1)));
        assertEquals(Color.WHITE, colour(row(rows, 2)));
        assertEquals(Color.RED, colour(row(rows, 3)));

        // Back from a row's detail screen without a result, the rows stay.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // receiveResult must be given the intent that was started for a result; a cancelled result
        // has to leave the four rows in place.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The list is looked up again so the count reflects whatever adapter the activity holds
        // after the result.
        assertEquals(4, ((ListView) list.findViewById(R.id.inventory_list)).getCount());
    }

    @Test
    public void differenceListFiltersAndSortsFromTheShowSettings() {
        // Arguments are filter, sort field and sort type; all zeros shows every row in ascending
        // code order.
        assertEquals(List.of("A0001", "A0002", "A0003"), codesWith(0, 0, 0));
        assertEquals(List.of("A0001"), codesWith(1, 0, 0));          // done
        assertEquals(List.of("A0002", "A0003"), codesWith(2, 0, 0)); // not done
        assertEquals(List.of("A0003"), codesWith(3, 0, 0));          // red report
        // Sort type 1 reverses the code order.
        assertEquals(List.of("A0003", "A0002", "A0001"), codesWith(0, 0, 1));
        // A0003 has no user, and the empty user name sorts before the others in ascending order.
        assertEquals(List.of("A0003", "A0001", "A0002"), codesWith(0, 2, 0)); // user asc
    }

    @Test
    public void differenceListLoadsFiftyRowsAtATimeWithTheSameColours() throws Exception {
        // 50 untouched assets that sort before A0001, so the added A0004 lands on the second page.
        List<String> assets = new ArrayList<>();
        // Each asset gets a matching untouched transaction row (END_FLG '0') in G01, which is what
        // puts it in the group.
        List<String> records = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            // Codes 0000 to 0049 sort before A0001 because digits come before letters, so they
            // fill the whole first page of 50 and A0001 to A0004 fall onto the second.
            assets.add(String.format("{ASSET_CD:'%04d',AST_CTG_CD:'C02',ASSET_NAME:'椅子'}", i));
            records.add(String.format("{INVENTORY_YM:'202612',INVENTORY_SETTING_CD:'G01',ASSET_CD:'%04d',END_FLG:'0'}", i));
        }
        // The assets and transactions are written straight into their tables as JSON records, the
        // same form the masters are imported in.
        JSONMasterDAO.insertJSONRecords(context, "ASM_ASSET_MST", new JSONArray("[" + String.join(",", assets) + "]"));
        JSONMasterDAO.insertJSONRecords(context, "IVT_INVENTORY_TRN", new JSONArray("[" + String.join(",", records) + "]"));
        InventoryTransactionDAO.insertInventoryTransaction(context, "202612", "G01", "A0004");
        ListView rows = openDifferenceList().findViewById(R.id.inventory_list);
        // The group has 50 + 4 = 54 rows, but only the first page of 50 is loaded.
        assertEquals(50, rows.getCount());

        // The user scrolls down; when the scroll settles the next page is appended.
        rows.setSelection(45);
        // Lets the selection change settle on the main looper before the scroll event is sent.
        idle();
        // The scroll listener the list registered is taken from its shadow and told the scroll
        // went idle, the event that appends the next page: 50 + 4 = 54 rows.
        shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(54, rows.getCount());
        // Position 53 is the last row; the added asset keeps its red status colour on the appended
        // page too.
        assertEquals("A0004 什器. 書庫 ", rowTexts(rows).get(53));
        assertEquals(Color.RED, colour(row(rows, 53)));
    }

    @Test
    public void showSettingsSaveAndTheListReloadsWithThem() {
        InventoryDifferenceListActivity list = openDifferenceList();
        // The list's btn_nextpage button opens the show settings for a result; the same intent
        // later carries the result back.
        list.findViewById(R.id.btn_nextpage).performClick();
        Intent opened = shadowOf(list).getNextStartedActivityForResult().intent;
        // The settings screen is built from the started intent, so it sees exactly the extras the
        // list passed.
        InventoryShowSetting settings = Robolectric.buildActivity(InventoryShowSetting.class, opened).setup().get();
        Button save = settings.findViewById(R.id.btn_nextpage);
        // Save starts disabled because nothing differs from the stored settings.
        assertFalse(save.isEnabled());

        // Spinner position 2 is the not-done filter, which is also the value stored under
        // FILTER_SETTING.
        select(settings, R.id.inventory_filter_setting, 2); // not done
        assertTrue(save.isEnabled());
        save.performClick();
        // The display settings are kept in the same "login" preferences file as the session.
        SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        assertEquals(2, login.getInt("FILTER_SETTING", -1));
        // After saving, the stored value matches the spinner again, so save is disabled once more.
        assertFalse(save.isEnabled());

        // Back with a change asks; はい saves and closes.
        select(settings, R.id.inventory_sort_setting, 1); // descending
        // The back button here is a view, not the system back key, and it raises the save prompt
        // when a change is pending.
        settings.findViewById(R.id.btn_back).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("保存しますか？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click work run before the saved value and finishing state are read.
        idle();
        assertEquals(1, login.getInt("SORT_TYPE", -1));
        assertTrue(settings.isFinishing());

        // Passing the settings' own result intent back makes the list reload with not done and
        // descending: A0003 before A0002, and A0001 is gone.
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals(List.of("A0003 パソコン. プリンタ ", "A0002 什器. 会議机 鈴木"),
                rowTexts(list.findViewById(R.id.inventory_list)));
    }

    /**
     * Selects a spinner position and idles so its selection listener has run before the caller
     * checks anything.
     */
    private static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        idle();
    }

    /**
     * Writes the three display settings with commit() so they are on disk before a fresh
     * difference list reads them, then opens that list and returns the first word of each row, the
     * asset code.
     */
    private List<String> codesWith(int filter, int sortField, int sortType) {
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("FILTER_SETTING", filter)
                .putInt("SORT_FIELD", sortField).putInt("SORT_TYPE", sortType).commit();
        List<String> codes = new ArrayList<>();
        for (String row : rowTexts(openDifferenceList().findViewById(R.id.inventory_list))) {
            // The code is the text before the first space, as rowTexts builds each row.
            codes.add(row.split(" ")[0]);
        }
        // The total that pages the list counts the same rows.
        assertEquals(codes.size(), InventoryTransactionDAO.getInventoryTransactionListCountByInventorySettingGroup(
                context, new InventorySettingGroup("202612", "G01", "本社1F", "1", 1)));
        // Returns codes in the list's display order, so callers compare order as well as
        // membership.
        return codes;
    }

    /** Opens the difference list with the intent the inventory screen builds for G01. */
    private InventoryDifferenceListActivity openDifferenceList() {
        // A new inventory screen is built each call, so the first row is the default month's first
        // selected group, G01.
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        ListView groups = inventory.findViewById(R.id.inventory_group_list);
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        Intent intent = shadowOf(inventory).getNextStartedActivity();
        return Robolectric.buildActivity(InventoryDifferenceListActivity.class, intent).setup().get();
    }

    /**
     * Joins code, category, name and user with single spaces; a row without a user ends in a
     * trailing space, as the expected strings show.
     */
    private static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            rows.add(text(row, R.id.disposeCode) + " " + text(row, R.id.disposeCategory) + " "
                    + text(row, R.id.disposeName) + " " + text(row, R.id.inventory_userName));
        }
        return rows;
    }

    /** The row view the list's adapter builds for a position (only a few fit on the screen). */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so positions past the visible
        // children can be read, such as row 53.
        return list.getAdapter().getView(position, null, list);
    }

    private static int colour(View row) {
        // The cast needs the row background to be a plain ColorDrawable.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /**
     * Unlike rowTexts, reads only the laid-out children, so it sees just the group rows currently
     * on screen.
     */
    private static List<String> groupRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.group_name) + ":" + text(row, R.id.group_item_count));
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, since the header texts sit outside the list.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as spinner callbacks, posted reloads and
        // dialog clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
