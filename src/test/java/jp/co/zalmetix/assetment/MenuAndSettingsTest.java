/*
 * Checks the top menu's entries and the dialogs that gate them, the connection settings screen,
 * and the options menu shared by the main screens, all in Robolectric. An entry counts as open
 * when the next started intent names the expected class, and as gated when the newest alert dialog
 * has the expected title and nothing was started. The gate test builds one top menu and then
 * changes state under it, logging in, importing masters, deleting the inventory groups and writing
 * a past LIMIT, so the order of its steps matters.
 */
package jp.co.zalmetix.assetment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import jp.co.zalmetix.assetment.content.InventorySettingMasterProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Top menu, connection settings and the shared options menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndSettingsTest {

    /**
     * Dialog titles for a missing login and for missing pulled data, compared with the newest
     * dialog's title.
     */
    private static final String NO_USER = "ユーザーコードがありません";
    private static final String NO_DATA = "データがありません";

    private Context context;

    @Before
    public void setUp() {
        // No login or data is set up here, so each test starts from its own state.
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void topMenuOpensEveryScreenWhenLoggedInWithData() throws Exception {
        TestData.login(context, "2.2.0");
        TestData.importMasters(context);
        MenuTopActivity top = Robolectric.buildActivity(MenuTopActivity.class).setup().get();
        // With a valid login and data, opening the top menu must show no warning dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertOpens(top, R.id.menu_top_connection, LoginActivity.class);
        assertOpens(top, R.id.menu_top_prepare, PrepareActivity.class);
        assertOpens(top, R.id.menu_top_dispose, DisposeActivity.class);
        assertOpens(top, R.id.menu_top_inventory, InventoryActivity.class);
    }

    @Test
    public void topMenuGatesShowTheirDialogs() throws Exception {
        MenuTopActivity top = Robolectric.buildActivity(MenuTopActivity.class).setup().get();
        // Not logged in: the menu warns on opening, and only the connection screen opens.
        assertEquals(context.getString(R.string.timeout_title), latestTitle());
        // assertOpens takes the started intent off the queue, so each later check sees only its
        // own.
        assertOpens(top, R.id.menu_top_connection, LoginActivity.class);
        assertGate(top, R.id.menu_top_prepare, NO_USER);
        assertGate(top, R.id.menu_top_dispose, NO_USER);
        assertGate(top, R.id.menu_top_inventory, NO_USER);

        // Logged in, nothing pulled yet: prepare opens, dispose and inventory ask for data.
        TestData.login(context, "2.2.0");
        // A login alone is enough for prepare; dispose and inventory also need pulled data.
        assertOpens(top, R.id.menu_top_prepare, PrepareActivity.class);
        assertGate(top, R.id.menu_top_dispose, NO_DATA);
        assertGate(top, R.id.menu_top_inventory, NO_DATA);

        // Inventory also needs inventory groups; dispose needs only the register.
        TestData.importMasters(context);
        // The inventory groups are removed after the import, so only that table is missing for the
        // next two checks.
        context.getContentResolver().delete(InventorySettingMasterProvider.CONTENT_URI, null, null);
        assertOpens(top, R.id.menu_top_dispose, DisposeActivity.class);
        assertGate(top, R.id.menu_top_inventory, NO_DATA);

        // Time limit passed: every gated entry shows the expiry dialog.
        TestData.importMasters(context);
        // A LIMIT long past makes the stored login count as expired; commit() writes it before the
        // next click reads it.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("LIMIT", "2000/01/01 00:00:00").commit();
        // The expiry dialog uses the same title the menu showed when opened without a login.
        String expired = context.getString(R.string.timeout_title);
        assertGate(top, R.id.menu_top_prepare, expired);
        assertGate(top, R.id.menu_top_dispose, expired);
        assertGate(top, R.id.menu_top_inventory, expired);
    }

    @Test
    public void connectionSettingsSaveChangesAndAskOnBack() {
        // Stored settings the screen should load into its fields; SCAN_MODE 2 maps to the sequence
        // radio button.
        SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        login.edit().putString("URL", "http://old").putString("USER_NAME", "yamada")
                .putString("PASSWORD", "pw").putInt("SCAN_MODE", 2).commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText url = activity.findViewById(R.id.url);
        Button save = activity.findViewById(R.id.btn_nextpage);
        assertEquals("http://old", url.getText().toString());
        assertEquals("yamada", ((EditText) activity.findViewById(R.id.username)).getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.scanmode_select_sequence)).isChecked());
        // Save starts disabled because the fields match what is stored.
        assertFalse(save.isEnabled());

        // Only a real difference enables save.
        url.setText("http://new");
        // Save follows whether any field differs from the stored values, so typing the old URL
        // back disables it again.
        assertTrue(save.isEnabled());
        url.setText("http://old");
        assertFalse(save.isEnabled());

        url.setText("http://new");
        activity.findViewById(R.id.scanmode_select_input).performClick();
        // Choosing the input radio button stores SCAN_MODE 4.
        save.performClick();
        assertEquals("http://new", login.getString("URL", null));
        assertEquals(4, login.getInt("SCAN_MODE", -1));
        assertFalse(save.isEnabled());

        // Back with an unsaved change asks, and はい saves and closes.
        activity.findViewById(R.id.scanmode_select_normal).performClick();
        // Back is sent as a key event, so the screen's key handling, not a button, raises the save
        // prompt.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("保存しますか？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click work run before the stored values and finishing state are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The normal radio button stores SCAN_MODE 0.
        assertEquals(0, login.getInt("SCAN_MODE", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuOpensScreensAndDisablesOwnEntry() throws Exception {
        TestData.login(context, "2.2.0");
        TestData.importMasters(context);
        // Each screen must disable only its own entry; InventoryShowSetting disables the inventory
        // entry like the inventory screen does.
        assertOwnEntryDisabled(PrepareActivity.class, R.id.menu_prepare);
        assertOwnEntryDisabled(InventoryActivity.class, R.id.menu_inventory);
        assertOwnEntryDisabled(InventoryShowSetting.class, R.id.menu_inventory);
        DisposeActivity dispose = assertOwnEntryDisabled(DisposeActivity.class, R.id.menu_dispose);

        // items and screens are parallel arrays: the entry at index i must start the class at
        // index i.
        int[] items = {R.id.menu_connection, R.id.menu_prepare, R.id.menu_inventory,
                R.id.menu_dispose, R.id.menu_dispose_list};
        Class<?>[] screens = {LoginActivity.class, PrepareActivity.class, InventoryActivity.class,
                DisposeActivity.class, DisposeListActivity.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem calls the activity's menu handler directly, so the dispose screen's
            // own entry is also expected to start a DisposeActivity here.
            assertTrue(shadowOf(dispose).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(),
                    shadowOf(dispose).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Builds the screen, inflates and prepares its options menu, checks every item's enabled state
     * and returns the activity for further clicks.
     */
    private <T extends Activity> T assertOwnEntryDisabled(Class<T> screen, int ownItem) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // The real menu the app inflates, prepared as Android prepares it before showing it.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        // onCreateOptionsMenu must return true or the menu would not be shown.
        assertTrue(activity.onCreateOptionsMenu(menu));
        // Enabling and disabling happen in onPrepareOptionsMenu, so it is called as Android would
        // before showing the menu.
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            int id = menu.getItem(i).getItemId();
            // Every item except the screen's own must be enabled; the message names the screen and
            // item index.
            assertEquals(screen.getSimpleName() + " item " + i, id != ownItem, menu.getItem(i).isEnabled());
        }
        return activity;
    }

    private void assertOpens(Activity from, int entry, Class<?> screen) {
        from.findViewById(entry).performClick();
        // Consumes the next started intent, so a later open or gate check sees only what its own
        // click started.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private void assertGate(Activity from, int entry, String title) {
        // Clears earlier dialogs so an old one cannot satisfy the title check.
        ShadowAlertDialog.reset();
        from.findViewById(entry).performClick();
        assertEquals(title, latestTitle());
        // A gated entry must start nothing.
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    private static String latestTitle() {
        // Title of the newest alert dialog shown in this test.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }
}
