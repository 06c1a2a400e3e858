/*
 * Runs login, local clearing, server pulls and inventory group selection from their screens
 * against the asset server set up by ServerTestBase, whose sessions, tables, assets, images and
 * limitMinutes fields both shape its answers and show what the app did. TABLES and CODES pair
 * every local content URI with the master code it is pulled under, which lets the pull tests work
 * out expected row counts and the clear and refusal tests check every table. Each test sets server
 * and local state first, then clicks through the confirmation dialogs and reads the result dialog
 * through helpers inherited from ServerTestBase.
 */
package jp.co.zalmetix.assetment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import jp.co.zalmetix.assetment.content.AssetStatusMasterHelperProvider;
import jp.co.zalmetix.assetment.content.AssetmentCategoryMasterProvider;
import jp.co.zalmetix.assetment.content.AssetmentMasterProvider;
import jp.co.zalmetix.assetment.content.AssetmentRetirementTransactionProvider;
import jp.co.zalmetix.assetment.content.InventoryReportProvider;
import jp.co.zalmetix.assetment.content.InventorySettingMasterProvider;
import jp.co.zalmetix.assetment.content.InventoryTransactionProvider;
import jp.co.zalmetix.assetment.content.LabelStatusProvider;
import jp.co.zalmetix.assetment.content.LocationMasterProvider;
import jp.co.zalmetix.assetment.content.OrganizationMasterProvider;
import jp.co.zalmetix.assetment.content.RetirementReportMasterProvider;
import jp.co.zalmetix.assetment.content.UseStatusProvider;
import jp.co.zalmetix.assetment.content.UserMasterProvider;
import jp.co.zalmetix.assetment.database.dao.AssetmentMasterDAO;
import jp.co.zalmetix.assetment.database.dao.AssetmentRetirementDAO;
import jp.co.zalmetix.assetment.database.dao.InventorySettingDAO;
import jp.co.zalmetix.assetment.database.dao.InventorySettingGroup;
import jp.co.zalmetix.assetment.database.dao.InventoryTransactionDAO;
import jp.co.zalmetix.assetment.database.dao.RetirementReportDAO;
import jp.co.zalmetix.assetment.util.DateSwitchANDCompare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Login, clearing local data, pulling from the server and choosing inventory groups, each run
 * from its screen against the stand-in asset server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPullTest extends ServerTestBase {

    /**
     * Every local table, in the same order as CODES; the clear and refused-pull tests expect each
     * of them to be empty.
     */
    private static final Uri[] TABLES = {AssetmentMasterProvider.CONTENT_URI,
            InventorySettingMasterProvider.CONTENT_URI, InventoryTransactionProvider.CONTENT_URI,
            AssetmentCategoryMasterProvider.CONTENT_URI, LocationMasterProvider.CONTENT_URI,
            UseStatusProvider.CONTENT_URI, OrganizationMasterProvider.CONTENT_URI,
            UserMasterProvider.CONTENT_URI, LabelStatusProvider.CONTENT_URI,
            InventoryReportProvider.CONTENT_URI, RetirementReportMasterProvider.CONTENT_URI,
            AssetmentRetirementTransactionProvider.CONTENT_URI, AssetStatusMasterHelperProvider.CONTENT_URI};
    /** getmst codes in the order of TABLES; null for the tables that are not pulled. */
    private static final String[] CODES = {"SMASM", "SMIVS", "SMIVT", "SMASC", "SMLCM", "SMVUS", "SMOGM",
            "SMUSM", "SMVLS", "SMIVR", null, null, "SMASS"};
    /**
     * The first confirmation every pull must show before anything is requested.
     */
    private static final String CONFIRM_PULL = "データを取り込みますか？\n※サーバーへ送信していないデータは失われます";

    @Test
    public void loginStoresTheSessionAndClearsThePassword() {
        // The version string passed here is what the test then expects stored as VERSION.
        LoginActivity login = login("2.2.0");

        assertEquals("U001", prefs("login").getString("USER_CODE", ""));
        // The stored token must map back to U001 in the server's session table, so the session
        // really came from this server.
        assertEquals("U001", server.sessions.get(prefs("login").getString("TOKEN", "")));
        assertEquals("2.2.0", prefs("login").getString("VERSION", ""));
        assertFalse(DateSwitchANDCompare.isTimeOut(context));
        assertEquals(url, prefs("login").getString("URL", ""));
        // The default "x" makes a missing key fail; the password has to be stored as an empty
        // string.
        assertEquals("", prefs("login").getString("PASSWORD", "x"));
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void failedLoginsShowTheirReasonAndStoreNoUser() throws Exception {
        // Binding port 0 gets a free port that try-with-resources closes again, so connecting to
        // it is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Each case is URL, password and expected message: a wrong password, a refused connection,
        // and a path the server does not serve.
        String[][] cases = {
                {url, "pass9999", "ユーザーIDまたはパスワードが違います"},
                // A refused connection falls to the general message.
                {"http://127.0.0.1:" + closedPort, "pass1234", "ログインに失敗しました"},
                {url + "/nothing", "pass1234", "接続先の入力に誤りがあります"},
        };
        // One login screen is reused for all three cases, so each failure must leave it usable for
        // the next.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (String[] c : cases) {
            type(login, c[0], "tanaka", c[1]);
            AlertDialog dialog = clickAndAwait(login, R.id.login_button);
            // The URL is the assertion message, so a failure names its case.
            assertEquals(c[0], "ログイン失敗", title(dialog));
            assertEquals(c[0], c[2], message(dialog));
        }
        assertEquals("", prefs("login").getString("USER_CODE", ""));
        // No failed attempt may have opened a session on the server.
        assertTrue(server.sessions.isEmpty());
        // The typed settings were not saved by the failed logins, so back asks to save them.
        login.findViewById(R.id.btn_back).performClick();
        // Lets the back click's work run so its dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存しますか？", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void clearLocalEmptiesTablesImagesAndDisposeNotes() throws Exception {
        // Fills every table, plus a dispose record, a dispose report and dispose notes, so
        // clearing has something to remove in each place.
        TestData.importMasters(context);
        AssetmentRetirementDAO.insertAssetmentRetirementTransaction(context, "A0001");
        RetirementReportDAO.saveRetirementReport(context, "", "2026/12/24", "memo");
        prefs("dispose").edit().putString("DISPOSE_DATE", "2026/12/24").putString("DISPOSE_MEMO", "memo").commit();
        // Images live under ASSETMENT/IMAGE on external storage, with locally taken photos in its
        // LOCAL subfolder.
        File images = new File(Environment.getExternalStorageDirectory(), "ASSETMENT/IMAGE");
        File[] files = {new File(images, "A0002.png"), new File(images, "LOCAL/aA0001_1.jpg")};
        for (File f : files) {
            f.getParentFile().mkdirs();
            // The file content is any valid image; the server's image "1" bytes are reused.
            Files.write(f.toPath(), server.images.get("1"));
        }
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class).setup().get();

        // The clear runs only after its confirmation is accepted, and ends with its own message
        // dialog.
        AlertDialog confirm = clickAndConfirm(prepare, R.id.prepare_clear_local_button, "データをクリアしますか？");
        assertEquals("データをクリアしました", message(awaitDialog(confirm)));

        for (Uri table : TABLES) {
            assertEquals(table.toString(), 0, count(table));
        }
        for (File f : files) {
            assertFalse(f.getName(), f.exists());
        }
        // Expecting "" with default "x" shows the notes are overwritten with empty strings, not
        // removed.
        assertEquals("", prefs("dispose").getString("DISPOSE_DATE", "x"));
        assertEquals("", prefs("dispose").getString("DISPOSE_MEMO", "x"));
    }

    @Test
    public void pullFromServer220ImportsMastersButNotTheRegister() throws Exception {
        login("2.2.0");
        // Unsent local work makes the app warn a second time; the pull replaces it.
        TestData.importMasters(context);
        // The scanned transaction counts as unsent, which triggers the second warning.
        InventoryTransactionDAO.scannedInventoryTransaction(context, "202612", "G01", "A0002");
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class).setup().get();

        // The pull asks twice in order: the general confirmation, then the unsent-data warning.
        prepare.findViewById(R.id.prepare_push_remote_button).performClick();
        confirm(CONFIRM_PULL);
        AlertDialog warning = confirm("サーバーへ送信していないデータがあります。\n本当によろしいですか？");
        assertEquals("データを取り込みました", message(awaitDialog(warning)));

        for (int i = 0; i < TABLES.length; i++) {
            // A 2.2.0 server leaves the register (SMASM) empty, and tables without a code stay
            // empty; any other table must hold exactly the server's rows for its code.
            int expected = CODES[i] == null || CODES[i].equals("SMASM") ? 0 : server.tables.get(CODES[i]).size();
            assertEquals(TABLES[i].toString(), expected, count(TABLES[i]));
        }
        // The pulled transactions replace the local scan, so nothing is left unsent.
        assertEquals(0, InventoryTransactionDAO.getUnsentCount(context));
        for (InventorySettingGroup group : InventorySettingDAO.getInventorySettingGroupByInventoryListYearMonth(context, "202612", false)) {
            // After a 2.2.0 pull no group is selected; selection is made later on the group
            // selection screen.
            assertEquals("0", group.getSelFlg());
        }
    }

    @Test
    public void pullFromOlderServerImportsTheRegisterImagesAndSelectsEveryGroup() throws Exception {
        // 2.1.0 is older than 2.2.0, so the pull also brings the register and images.
        login("2.1.0");
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class).setup().get();

        AlertDialog confirm = clickAndConfirm(prepare, R.id.prepare_push_remote_button, CONFIRM_PULL);
        assertEquals("データを取り込みました", message(awaitDialog(confirm)));

        assertEquals(server.assets.size(), AssetmentMasterDAO.countAssetmentMasterRecord(context));
        assertEquals(server.tables.get("SMIVT").size(), count(InventoryTransactionProvider.CONTENT_URI));
        // Each file is paired with the server image key whose bytes it must equal.
        assertImages("A0002.png", "1", "A0005.png", "2");
        // Three groups over two months: 2 in the first month and 1 in the second.
        assertEquals(3, InventorySettingDAO.countInventorySettingGroupRecord(context));
        assertEquals(2, InventorySettingDAO.getInventorySettingGroupByInventoryListYearMonth(context, "202612").size());
        assertEquals(1, InventorySettingDAO.getInventorySettingGroupByInventoryListYearMonth(context, "202611").size());

        // Group selection needs a 2.2.0 server.
        prepare.findViewById(R.id.show_sel_inventory_group_button).performClick();
        // The click is handled on the main looper before the dialog can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("非対応バージョン", title(ShadowAlertDialog.getLatestAlertDialog()));
        // With an older server the selection screen must not be started.
        assertNull(shadowOf(prepare).getNextStartedActivity());
    }

    @Test
    public void pullRefusedOrAfterTheLimitShowsWhy() throws Exception {
        // A refusal after some masters came in clears them all and shows the server's reason.
        login("2.2.0");
        // Without SMASS the server refuses that code partway through the pull.
        server.tables.remove("SMASS");
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class).setup().get();
        AlertDialog confirm = clickAndConfirm(prepare, R.id.prepare_push_remote_button, CONFIRM_PULL);
        AlertDialog refused = awaitDialog(confirm);
        assertEquals("データの取得に失敗しました", title(refused));
        assertEquals("マスタ区分が不正です: SMASS", message(refused));
        // The masters pulled before the refusal must all be gone again.
        for (Uri table : TABLES) {
            assertEquals(table.toString(), 0, count(table));
        }

        // A login whose time limit has passed leads back to the top menu.
        server.limitMinutes = -1;
        // A negative limitMinutes makes the new login's limit already passed.
        login("2.2.0");
        prepare.findViewById(R.id.prepare_push_remote_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ログイン期限切れ", title(ShadowAlertDialog.getLatestAlertDialog()));
        // After the expiry dialog the app starts the top menu.
        assertEquals(MenuTopActivity.class.getName(), shadowOf(prepare).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupSelectionDownloadsTheTickedGroups() throws Exception {
        // 2.10.0 is newer than 2.2.0.
        login("2.10.0");
        // The pull here stores version 2.10.0, which the group selection button accepts.
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class).setup().get();
        AlertDialog confirm = clickAndConfirm(prepare, R.id.prepare_push_remote_button, CONFIRM_PULL);
        assertEquals("データを取り込みました", message(awaitDialog(confirm)));
        prepare.findViewById(R.id.show_sel_inventory_group_button).performClick();
        Intent next = shadowOf(prepare).getNextStartedActivity();
        assertEquals(InventoryGroupSelActivity.class.getName(), next.getComponent().getClassName());
        // The selection screen is built from the started intent so it gets the prepare screen's
        // extras.
        InventoryGroupSelActivity sel = Robolectric.buildActivity(InventoryGroupSelActivity.class, next).setup().get();

        Spinner month = sel.findViewById(R.id.inventory_date);
        ListView list = sel.findViewById(R.id.inventory_group_list);
        month.setSelection(1);
        // The list needs data and a layout before getChildAt can return the rows to click.
        layOut(list);
        // G03 ticked in 2026/11 is let go when the month changes.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Switching back to the first month drops the tick made in the other month, as the test
        // comment above it states.
        month.setSelection(0);
        layOut(list);
        assertEquals("202612", month.getSelectedItem());
        // The first month has two groups, G01 and G02, in that order.
        assertEquals(2, list.getChildCount());
        // Tick G02, tick and untick G01: only G02 is downloaded.
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);

        assertEquals("データを取り込みました", message(clickAndAwait(sel, R.id.btn_download)));
        // Only G02's three assets are stored, A0006 among them.
        assertEquals(3, AssetmentMasterDAO.countAssetmentMasterRecord(context));
        assertNotNull(AssetmentMasterDAO.getAssetmentRecord(context, "A0006"));
        assertImages("A0005.png", "2");
        // A0002.png is absent, so only images of the downloaded group are fetched.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ASSETMENT/IMAGE/A0002.png").exists());
        List<InventorySettingGroup> groups =
                InventorySettingDAO.getInventorySettingGroupByInventoryListYearMonth(context, "202612", false);
        // Groups come back in code order: G01 stays unselected ("0") and G02 is selected ("1").
        assertEquals("G01", groups.get(0).getInventorySettingCode());
        assertEquals("0", groups.get(0).getSelFlg());
        assertEquals("1", groups.get(1).getSelFlg());
    }

    /**
     * Idles so the adapter has its data, then measures and lays the list out at 480 by 800 so it
     * builds child row views that can be clicked.
     */
    private static void layOut(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * Arguments alternate file name and server image key; each file must hold exactly that image's
     * bytes.
     */
    private void assertImages(String... namesAndNumbers) throws Exception {
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            File f = new File(Environment.getExternalStorageDirectory(), "ASSETMENT/IMAGE/" + namesAndNumbers[i]);
            assertArrayEquals(f.getName(), server.images.get(namesAndNumbers[i + 1]), Files.readAllBytes(f.toPath()));
        }
    }

    private int count(Uri table) {
        // try-with-resources closes the cursor after counting its rows.
        try (Cursor c = context.getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }
}
