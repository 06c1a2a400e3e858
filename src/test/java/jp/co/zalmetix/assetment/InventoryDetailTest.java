/*
 * Reaches the inventory detail screen by the path a user takes: from the inventory screen through
 * the G01 difference list to the first row. It then checks how the screen saves edits, moves
 * between records, and takes a memo by speech and a photo from a camera app. Memo edits go to the
 * inventory record, while edits to the name, location and other asset fields go to the asset
 * master. Save stays disabled until something changes. Moving on is done by feeding a
 * right-to-left swipe to the form's touch listener, and with an unsaved edit the screen first asks
 * whether to save. Every check of the form goes through page(), which also asserts that the
 * flipper holds only the one page it shows.
 */
package jp.co.zalmetix.assetment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.database.dao.AssetmentImage;
import jp.co.zalmetix.assetment.database.dao.AssetmentMaster;
import jp.co.zalmetix.assetment.database.dao.AssetmentMasterDAO;
import jp.co.zalmetix.assetment.database.dao.Inventory;
import jp.co.zalmetix.assetment.database.dao.InventoryTransactionDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Inventory detail, opened from the difference list as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class InventoryDetailTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestData.login(context, "2.2.0");
        TestData.importMasters(context);
    }

    @Test
    public void detailSavesEditsAndFlingsMoveToTheNextRecord() {
        // The first row of the G01 difference list is A0001, shown as record 1 of 3.
        InventoryDetailActivity detail = openDetail();
        View page = page(detail);
        Button save = detail.findViewById(R.id.btn_nextpage);
        assertEquals("A0001", text(page, R.id.asset_form_id));
        assertEquals("1/3", text(page, R.id.current_page));
        // No field has been edited yet, so Save is disabled.
        assertFalse(save.isEnabled());

        ((EditText) page.findViewById(R.id.asset_form_memo)).setText("棚の上");
        ((EditText) page.findViewById(R.id.asset_form_name)).setText("ノートPC(旧)");
        assertTrue(save.isEnabled());
        // Save writes the memo into the G01 inventory record, setting sendFlag 1, and writes the
        // name into the asset master.
        save.performClick();
        assertFalse(save.isEnabled());
        Inventory saved = record("A0001");
        assertEquals("棚の上", saved.getInventoryMemo());
        assertEquals(1, saved.getSendFlag());
        AssetmentMaster master = AssetmentMasterDAO.getAssetmentRecord(context, "A0001");
        assertEquals("ノートPC(旧)", master.getAssetmentName());
        // Untouched fields keep their values.
        assertEquals("01", saved.getInventoryReportCode());
        assertEquals("C01", master.getAssetmentCategoryCode());
        assertEquals("富士", master.getMakerName());
        assertEquals("L01", master.getLocationCode());
        assertEquals("O01", master.getSiyouOrganizationCode());
        assertEquals("U001", master.getSiyouUserCode());
        assertEquals("S1", master.getAstStatusCode());

        // A right-to-left fling shows the next record.
        fling(detail);
        // The page is fetched again after the fling, because the flipper's one page now shows
        // record 2 of 3.
        page = page(detail);
        assertEquals("A0002", text(page, R.id.asset_form_id));
        assertEquals("2/3", text(page, R.id.current_page));

        // With an unsaved edit the fling asks first; はい saves and then moves on.
        ((Spinner) page.findViewById(R.id.asset_form_location)).setSelection(2);
        // Spinner selection callbacks run from the main looper, so idle() is needed before Save
        // reflects the change.
        idle();
        assertTrue(save.isEnabled());
        fling(detail);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("保存しますか？", shadowOf(dialog).getMessage().toString());
        // はい saves and then moves on. Index 2 of the location spinner is stored as L02.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("L02", AssetmentMasterDAO.getAssetmentRecord(context, "A0002").getLocationCode());
        assertEquals("A0003", text(page(detail), R.id.asset_form_id));
    }

    @Test
    public void movingOnWithoutSavingKeepsTheRecordsStoredPhoto() throws Exception {
        // A one-byte file is written at the path for A0002's image name, A0002.png, taken from the
        // imported masters.
        File stored = new File(AssetmentImage.IMAGE_FILE_PATH + "A0002.png");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), new byte[] {1});
        InventoryDetailActivity detail = openDetail();
        // The first fling reaches A0002. The memo edit then makes the second fling ask about
        // saving.
        fling(detail);
        ((EditText) page(detail).findViewById(R.id.asset_form_memo)).setText("未確認");
        fling(detail);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // いいえ
        idle();
        // The neutral answer drops the edit but still moves on to A0003.
        assertEquals("A0003", text(page(detail), R.id.asset_form_id));

        ((EditText) page(detail).findViewById(R.id.asset_form_memo)).setText("確認済");
        // Saving A0003 must leave A0002's image file in place, even though A0002's edit was
        // dropped.
        detail.findViewById(R.id.btn_nextpage).performClick();
        assertEquals("確認済", record("A0003").getInventoryMemo());
        assertTrue(stored.exists());
    }

    @Test
    public void detailTakesMemoBySpeechAndPhotoFromTheCameraApp() throws Exception {
        Robolectric.buildActivity(MenuTopActivity.class).setup(); // makes ASSETMENT/IMAGE/LOCAL
        InventoryDetailActivity detail = openDetail();
        View page = page(detail);

        page.findViewById(R.id.assetFormVoiceRecButton).performClick();
        // The voice button starts speech recognition for a result, and receiveResult plays the
        // recognizer's answer back.
        IntentForResult speech = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        ArrayList<String> heard = new ArrayList<>(List.of("傷あり", "傷なし"));
        shadowOf(detail).receiveResult(speech.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        // Of the two candidates, the first one, 傷あり, becomes the memo.
        assertEquals("傷あり", text(page, R.id.asset_form_memo));

        // The camera app writes the photo where the screen asked it to.
        page.findViewById(R.id.assetFormPictureTakeButton).performClick();
        IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        // The folder already exists because of the MenuTopActivity setup at the top of this test.
        assertTrue(photo.getParentFile().isDirectory());
        assertTrue(photo.getPath(), photo.getPath().contains("/ASSETMENT/IMAGE/LOCAL/"));
        try (OutputStream out = new FileOutputStream(photo)) {
            // A real 40×30 JPEG is written so that the screen has an image it can decode into a
            // bitmap.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data Intent, so the screen must load the photo from the file it
        // chose.
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertNotNull(((BitmapDrawable) ((ImageView) page.findViewById(R.id.assetFormPicture)).getDrawable()).getBitmap());

        detail.findViewById(R.id.btn_nextpage).performClick();
        String imageName = AssetmentMasterDAO.getAssetmentRecord(context, "A0001").getImageName();
        // The master's image name is the photo's path relative to the folder that holds LOCAL:
        // LOCAL/aA0001_ followed by the rest of the file name. The full path therefore ends with
        // it.
        assertTrue(imageName, imageName.startsWith("LOCAL/aA0001_") && photo.getPath().endsWith(imageName));
        // pictureFlag 1 is set on the inventory record, and the spoken memo is saved with it.
        assertEquals(1, record("A0001").getPictureFlag());
        assertEquals("傷あり", record("A0001").getInventoryMemo());
    }

    /** Inventory screen → group G01 → difference list → first row, as the user goes. */
    private InventoryDetailActivity openDetail() {
        // Clicking the first group row starts the difference list, and that intent is replayed
        // into a real activity.
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        ListView groups = inventory.findViewById(R.id.inventory_group_list);
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        InventoryDifferenceListActivity list = Robolectric.buildActivity(InventoryDifferenceListActivity.class,
                shadowOf(inventory).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.inventory_list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The difference list opens the detail for a result, so its intent comes from
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(InventoryDetailActivity.class, intent).setup().get();
    }

    /** Swipes the form from right to left, through the touch listener on its ScrollView. */
    private static void fling(InventoryDetailActivity detail) {
        View form = page(detail).findViewById(R.id.asset_form_item_sv);
        // The ScrollView's touch listener is called directly, without view dispatch, so only that
        // listener sees the events.
        View.OnTouchListener listener = shadowOf(form).getOnTouchListener();
        long down = SystemClock.uptimeMillis();
        // x falls from 400 to 100 at a fixed y of 300, with points 10 ms apart: a 300-pixel
        // leftward swipe over 30 ms made of one DOWN, two MOVE and one UP event.
        float[] xs = {400, 320, 220, 100};
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last is UP, and the rest are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            listener.onTouch(form, MotionEvent.obtain(down, down + 10 * i, action, xs[i], 300, 0));
        }
        // idle() runs whatever the swipe queued, such as the save dialog or the page change.
        idle();
    }

    /** The record's form: the screen keeps one page in its flipper, and that page is shown. */
    private static View page(Activity detail) {
        ViewFlipper flipper = detail.findViewById(R.id.asset_form_details);
        // These asserts fail if the flipper holds more than one page or shows a page other than
        // its only child.
        assertEquals(1, flipper.getChildCount());
        assertEquals(0, flipper.getDisplayedChild());
        View page = flipper.getCurrentView();
        assertEquals(View.VISIBLE, page.getVisibility());
        return page;
    }

    private Inventory record(String asset) {
        // Every lookup is in group 202612/G01, the group the difference list is opened for.
        return InventoryTransactionDAO.getInventoryTransactionRecord(context, "202612", "G01", asset);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
