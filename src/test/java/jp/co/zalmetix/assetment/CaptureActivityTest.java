/*
 * Robolectric tests that drive CaptureActivity from camera frame to stored record. Each test
 * writes the scan mode to the login preferences, launches the activity with a caller's extras and
 * reports the preview surface. It then feeds the shadow camera NV21 frames holding barcodes drawn
 * by ZXing. Assertions check inventory rows for G01 in 202612, retirement rows, intents to
 * InventoryDetailActivity and DataCommunication. Mode 0 opens the detail screen per scan, and mode
 * 2 batches scans.
 */
package jp.co.zalmetix.assetment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.zalmetix.assetment.database.dao.AssetmentRetirementDAO;
import jp.co.zalmetix.assetment.database.dao.Inventory;
import jp.co.zalmetix.assetment.database.dao.InventorySettingGroup;
import jp.co.zalmetix.assetment.database.dao.InventoryTransactionDAO;
import jp.co.zalmetix.assetment.database.dao.Retirement;
import jp.co.zalmetix.assetment.scan.CaptureActivity;
import jp.co.zalmetix.assetment.util.DataCommunication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/**
 * Scanning: camera frames holding real barcodes go through the decoder into
 * CaptureActivity, which records them for an inventory group or for disposal.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * These notice texts are expected in the inventoryStrings extra, aligned with assetnums.
     */
    private static final String OUTSIDE = "※棚卸グループ外の資産番号です";
    private static final String UNREGISTERED = "※未登録番号の為、取込めません";

    private Context context;
    private ActivityController<CaptureActivity> controller;
    private CaptureActivity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The masters are imported before every test, so A0001 to A0004 exist and Z9999 does not.
        TestData.importMasters(context);
        TestData.login(context, "2.2.0");
    }

    @Test
    public void inventoryNormalScanRecordsAssetAndOpensDetail() {
        open("InventoryController", 0);
        scan(BarcodeFormat.CODE_128, "A0002");

        Inventory inv = record("A0002");
        // A normal scan leaves the scan, end and send flags all at 1.
        assertEquals(1, inv.getScanFlag());
        assertEquals(1, inv.getEndFlag());
        assertEquals(1, inv.getSendFlag());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(InventoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("scanenter", 0));
        assertEquals(Collections.singletonList("A0002"), detail.getSerializableExtra("assetnums"));
        assertEquals("A0002", DataCommunication.inventoryList.get(0).getAssetmentCode());

        // Back from the detail screen (the preview surface survived), scanning goes on.
        controller.pause().resume();
        // Each later scan opens its own detail intent holding only that number.
        scan(BarcodeFormat.CODE_128, "A0003");
        assertEquals(Collections.singletonList("A0003"),
                shadowOf(activity).getNextStartedActivity().getSerializableExtra("assetnums"));
        scan(BarcodeFormat.CODE_128, "A0001");
        assertEquals(Collections.singletonList("A0001"),
                shadowOf(activity).getNextStartedActivity().getSerializableExtra("assetnums"));
    }

    @Test
    public void inventorySequenceBatchesUntilNextPage() {
        open("InventoryController", 2);
        TextView hint = (TextView) activity.findViewById(R.id.current_scan_mode_hint_tv);
        View next = activity.findViewById(R.id.btn_nextpage);
        // In mode 2 the next-page button is visible but stays disabled until something has been
        // read.
        assertEquals(View.VISIBLE, next.getVisibility());
        assertFalse(next.isEnabled());

        scan(BarcodeFormat.CODE_39, "A0002");
        scan(BarcodeFormat.QR_CODE, "A0003");
        scan(BarcodeFormat.CODE_128, "A0002"); // already in the batch: skipped
        // Three scans count as 2, because the repeated A0002 is skipped.
        assertEquals("連続モード: 2件 読取済", hint.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Sequence mode sets the report code from the asset's status (S1 -> 01).
        assertEquals("01", record("A0003").getInventoryReportCode());
        assertEquals(1, record("A0003").getScanFlag());

        // Next page sends the batch in scan order, then resets the counter and disables the
        // button.
        next.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(InventoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("scanenter", 0));
        assertEquals(Arrays.asList("A0002", "A0003"), detail.getSerializableExtra("assetnums"));
        assertEquals(Arrays.asList("", ""), detail.getSerializableExtra("inventoryStrings"));
        assertEquals(2, DataCommunication.inventoryList.size());
        // A new batch starts.
        assertEquals("連続モード: 0件 読取済", hint.getText().toString());
        assertFalse(next.isEnabled());
    }

    @Test
    public void inventoryOutsideGroupIsAddedAndUnregisteredGetsNotice() {
        open("InventoryController", 2);
        scan(BarcodeFormat.CODE_128, "A0002");
        // A0004 belongs to another group: added to this one, and the batch goes to the detail screen.
        scan(BarcodeFormat.CODE_128, "A0004");
        assertEquals(1, record("A0004").getAddFlag());
        assertEquals(1, record("A0004").getScanFlag());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList("A0002", "A0004"), detail.getSerializableExtra("assetnums"));
        // The first entry is normal and gets an empty string, while A0004 gets the outside-group
        // notice.
        assertEquals(Arrays.asList("", OUTSIDE), detail.getSerializableExtra("inventoryStrings"));

        // The previous batch was already sent, so Z9999 starts a new one of size 1 with a null
        // placeholder at index 0.
        scan(BarcodeFormat.CODE_128, "Z9999");
        assertNull(record("Z9999"));
        detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Collections.singletonList(UNREGISTERED), detail.getSerializableExtra("inventoryStrings"));
        assertNull(DataCommunication.inventoryList.get(0));
        // The detail screen shows the notice.
        InventoryDetailActivity screen = Robolectric.buildActivity(InventoryDetailActivity.class, detail).setup().get();
        assertEquals(UNREGISTERED, ((TextView) screen.findViewById(R.id.current_page_status)).getText().toString());
    }

    @Test
    public void disposeNormalShowsResultAndOkRecords() {
        open("DisposeController", 0);
        scan(BarcodeFormat.CODE_39, "A0001");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.result_view).getVisibility());
        assertEquals("A0001", text(R.id.capture_asset_number));
        assertEquals("ノートPC", text(R.id.capture_name));
        assertEquals("パソコン", text(R.id.capture_category));
        // In single mode nothing is recorded until OK is pressed.
        assertTrue(AssetmentRetirementDAO.getRetirement(context).isEmpty());

        activity.findViewById(R.id.ok_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.result_view).getVisibility());
        assertEquals("A0001", AssetmentRetirementDAO.getRetirement(context).get(0).getAssetmentCode());
    }

    @Test
    public void disposeScannedAgainIsRefusedAndSequenceRecordsAtOnce() {
        // Recording A0001 first makes the next scan of it come back as already scanned.
        AssetmentRetirementDAO.insertAssetmentRetirementTransaction(context, "A0001");
        open("DisposeController", 0);
        scan(BarcodeFormat.QR_CODE, "A0001");
        assertEquals("※スキャン済みです", text(R.id.capture_info));
        assertFalse(activity.findViewById(R.id.ok_button).isEnabled());
        activity.findViewById(R.id.cansel_button).performClick();
        scan(BarcodeFormat.QR_CODE, "Z9999");
        assertEquals("※未登録番号です", text(R.id.capture_info));
        // An unregistered number can still be confirmed for disposal.
        assertTrue(activity.findViewById(R.id.ok_button).isEnabled());

        // Reopening replaces the controller and activity fields with a mode 2 dispose screen.
        open("DisposeController", 2);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_nextpage).getVisibility());
        scan(BarcodeFormat.CODE_128, "A0002");
        scan(BarcodeFormat.CODE_128, "A0001"); // already recorded: not again
        scan(BarcodeFormat.CODE_128, "Z9999");
        List<Retirement> recorded = AssetmentRetirementDAO.getRetirement(context);
        // The three rows are A0001 from setup, A0002 and Z9999. Z9999 is recorded although it has
        // no master row.
        assertEquals(3, recorded.size());
        assertEquals("Z9999", recorded.get(2).getAssetmentCode());
        // The hint counts 2, for A0002 and Z9999; A0001 was rejected.
        assertEquals("連続モード: 2件 読取済", text(R.id.current_scan_mode_hint_tv));
    }

    @Test
    public void menuOpensDifferenceListWhoseScanButtonScansAgain() {
        open("InventoryController", 2);
        shadowOf(activity).clickMenuItem(R.id.menu_inventory_difference_list);
        InventoryDifferenceListActivity list = Robolectric.buildActivity(InventoryDifferenceListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        list.findViewById(R.id.scan_button_difference).performClick();
        // The scanner launched from the list replaces the activity under test. The hint of 1 shows
        // that the list's intent carried group G01.
        start(shadowOf(list).getNextStartedActivity());
        scan(BarcodeFormat.CODE_128, "A0002");
        assertEquals("連続モード: 1件 読取済", text(R.id.current_scan_mode_hint_tv));
    }

    // helpers

    private void open(String className, int scanMode) {
        // commit() writes at once, so the activity reads the mode when it is created.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("SCAN_MODE", scanMode).commit();
        // The extras DisposeController, or InventoryDifferenceListActivity for group G01, gives the scanner.
        Intent intent = new Intent(context, CaptureActivity.class).putExtra("className", className);
        if (className.equals("InventoryController")) {
            intent.putExtra("group", "本社1F")
                    .putExtra("InventorySettingGroup", new InventorySettingGroup("202612", "G01", "本社1F", "1", 1));
        }
        start(intent);
    }

    private void start(Intent intent) {
        // setup() runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        activity = controller.get();
        // Android reports the preview surface; the activity then opens the camera.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
    }

    /** Shows the camera a frame holding the barcode and waits until the activity has handled it. */
    private void scan(BarcodeFormat format, String text) {
        // Let any delayed preview restart run, as time passes between two scans.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Reflection reaches the private cameraManager field of the activity and the camera field
        // of CameraManager.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraManager"), "camera");
        ShadowCamera shadow = shadowOf(camera);
        // The vibrator is reset so that a vibration left from the previous scan cannot end the
        // wait loop early.
        ShadowVibrator.reset();
        // The frame is built at the preview size, so the width and height the callback reads match
        // the data.
        shadow.invokePreviewCallback(frame(camera.getParameters().getPreviewSize(), format, text));
        // A one-shot callback is gone once it has delivered its frame.
        ReflectionHelpers.setField(shadow, "previewCallback", null);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Decoding runs on its own thread; the activity vibrates when the result reaches it.
        for (long end = System.currentTimeMillis() + 10_000; !shadowOf(vibrator).isVibrating(); ) {
            // The test fails if no decode reaches the activity within 10 seconds.
            assertTrue("no decode of " + text, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield(); // let the decode thread run
        }
    }

    /** An NV21 frame: the barcode drawn black on white in the luminance (Y) plane. */
    private static byte[] frame(Camera.Size size, BarcodeFormat format, String text) {
        // An NV21 frame has a full-size Y plane plus half as many chroma bytes. A 640 by 480
        // preview gives 307200 plus 153600, or 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, (byte) 255);
        // Chroma 128 is neutral, so the frame carries no colour.
        Arrays.fill(data, size.width * size.height, data.length, (byte) 128);
        try {
            BitMatrix m = new MultiFormatWriter().encode(text, format, size.width / 2, size.height / 2,
                    Collections.singletonMap(EncodeHintType.MARGIN, 4));
            // The barcode is centred. A 640 by 480 frame with a 320 by 240 matrix gives left 160
            // and top 120.
            int left = (size.width - m.getWidth()) / 2, top = (size.height - m.getHeight()) / 2;
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    if (m.get(x, y)) {
                        // A dark module becomes luminance 0 at row top plus y and column left plus
                        // x of the Y plane.
                        data[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        } catch (Exception e) {
            // An encode failure becomes a test failure.
            throw new AssertionError(e);
        }
        return data;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Inventory record(String asset) {
        // These are the same year-month and setting code that open() puts in the
        // InventorySettingGroup.
        return InventoryTransactionDAO.getInventoryTransactionRecord(context, "202612", "G01", asset);
    }
}
