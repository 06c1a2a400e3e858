/*
 * Drives the inventory list, group difference list and dispose list screens against AssetServer,
 * then checks both what reached it and how the local database is marked afterwards. Each test
 * starts from the masters TestData imports, a logged-in user whose token the server already
 * accepts, and the server URL in the login preferences. recordWork then adds the same unsent work
 * to the local tables, along with a photo file. Helpers click a button, answer its confirmation
 * dialog and wait for the result dialog while the app's worker threads post to the server.
 * assertSentAndMarked and assertUnsent check the two outcomes, and clearing server.sessions is how
 * a test makes the server refuse.
 */
package jp.co.zalmetix.assetment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import jp.co.zalmetix.assetment.database.dao.AssetmentImage;
import jp.co.zalmetix.assetment.database.dao.AssetmentImageDAO;
import jp.co.zalmetix.assetment.database.dao.AssetmentRetirementDAO;
import jp.co.zalmetix.assetment.database.dao.InventorySettingGroup;
import jp.co.zalmetix.assetment.database.dao.InventoryTransactionDAO;
import jp.co.zalmetix.assetment.util.DBSingleton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Sending inventory results (send all, save one group) and retirements to the stand-in asset
 * server, each from its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSendTest extends ServerTestBase {

    /**
     * Image name stored in ASM_ASSET_MST.IMAGE_NAME for A0003. assertSentAndMarked shows the app
     * uploads it as "/aA0003_1.jpg", without the LOCAL prefix, and assertPhotoUnsentAfter
     * overwrites the same file.
     */
    private static final String PHOTO = "LOCAL/aA0003_1.jpg";

    @Before
    public void setUpRegister() throws Exception {
        TestData.importMasters(context);
        // The server version stored here decides how send-all posts;
        // sendAllToAnOlderServerSendsEachGroupOnce calls this again with 2.1.0.
        TestData.login(context, "2.2.0");
        // Registers the token that TestData.login stored, so the server accepts the app's requests
        // as user U001 without a call to login.do. Tests remove it with sessions.clear() to get a
        // refusal.
        server.sessions.put("token", "U001");
        // Points the app at the server started on a free port for this test.
        prefs("login").edit().putString("URL", url).commit();
    }

    /** G01: A0002 scanned, A0003 photographed; G02 (not selected): A0001 added. */
    private void recordWork() throws Exception {
        // G01 of 202612 is the selected group (SEL_FLG 1 in TestData). Its A0002 row already
        // exists with END_FLG 0 and is now marked scanned.
        InventoryTransactionDAO.scannedInventoryTransaction(context, "202612", "G01", "A0002");
        // G02 has SEL_FLG 0, so this new row must stay unsent after send-all; it is the one record
        // getUnsentCount still reports afterwards.
        InventoryTransactionDAO.insertInventoryTransaction(context, "202612", "G02", "A0001");
        // The photo goes where the camera screen puts it: AssetmentImage.IMAGE_FILE_PATH, fixed when
        // the class loads. Robolectric gives each test another external storage folder, so after an
        // earlier test in this JVM that path is not under this test's folder.
        File photo = new File(AssetmentImage.IMAGE_FILE_PATH + PHOTO);
        // The folder under IMAGE_FILE_PATH may not exist yet in this test's storage.
        photo.getParentFile().mkdirs();
        // A 960 x 720 image has the same 4:3 shape as the 640 x 480 limit, so scaling by 2/3 hits
        // both sides and the upload can be checked on width and height. It is written as PNG data
        // even though the name ends in .jpg.
        ImageIO.write(new BufferedImage(960, 720, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Gives A0003 the photo's name; upinventry.do later sets this name on the server's asset
        // when the file with it was uploaded first.
        DBSingleton.getDBSingleton(context).getDB().execSQL(
                "UPDATE ASM_ASSET_MST SET IMAGE_NAME = ? WHERE ASSET_CD = ?", new String[] {PHOTO, "A0003"});
        // Flags G01's A0003 row as photographed and to be sent. This makes it one of the three
        // unsent records assertUnsent counts and the one photo unsentAssetmentImage finds for G01.
        DBSingleton.getDBSingleton(context).getDB().execSQL("UPDATE IVT_INVENTORY_TRN SET PICTURE_FLG = 1, SEND_FLG = 1"
                + " WHERE INVENTORY_SETTING_CD = ? AND ASSET_CD = ?", new String[] {"G01", "A0003"});
    }

    /**
     * Opens a fresh inventory screen, confirms the send-all question and returns the dialog that
     * follows. awaitDialog is given the confirmation dialog, so that dialog and any progress
     * dialog are skipped.
     */
    private AlertDialog sendAll() {
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        return awaitDialog(clickAndConfirm(inventory, R.id.btn_save_all, "一覧をサーバーへ送信しますか？"));
    }

    @Test
    public void sendAllSendsEachRecordAndPhotoOfTheSelectedGroups() throws Exception {
        recordWork();

        AlertDialog done = sendAll();

        assertEquals("棚卸情報を送信しました", message(done));
        // From server 2.2.0 on, one request per record.
        assertEquals(2, server.inventorySends.size());
        // Requests arrive in record order: A0002 first, then A0003, whose photo was uploaded
        // alongside.
        assertEquals("[A0002]", assetCodes(server.inventorySends.get(0)));
        assertEquals("[A0003]", assetCodes(server.inventorySends.get(1)));
        assertSentAndMarked();
    }

    @Test
    public void sendAllToAnOlderServerSendsEachGroupOnce() throws Exception {
        // Rewrites the login preferences with version 2.1.0 before any screen starts, so the app
        // sends each group in one body.
        TestData.login(context, "2.1.0");
        recordWork();

        assertEquals("棚卸情報を送信しました", message(sendAll()));

        assertEquals(1, server.inventorySends.size());
        // Both G01 records go in one body, and G02 still sends nothing.
        assertEquals("[A0002, A0003]", assetCodes(server.inventorySends.get(0)));
        assertSentAndMarked();
    }

    @Test
    public void saveGroupSendsThisGroupsRecordsAndPhotos() throws Exception {
        recordWork();
        // The fresh screen lists the groups. Clicking position 0 opens the first one, and the
        // Intent it starts carries that group to the difference list screen built from it.
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        ListView groups = inventory.findViewById(R.id.inventory_group_list);
        groups.performItemClick(null, 0, 0);
        Intent open = shadowOf(inventory).getNextStartedActivity();
        InventoryDifferenceListActivity list =
                Robolectric.buildActivity(InventoryDifferenceListActivity.class, open).setup().get();

        // The question speaks of saving to the DB, but as the asserts below show, this button
        // posts the group to upinventry.do.
        AlertDialog done = awaitDialog(clickAndConfirm(list, R.id.btn_save, "一覧をDBへ保存しますか？"));

        assertEquals("棚卸資産を保存しました", message(done));
        // Even with 2.2.0 in the preferences, this screen sends all of the group's records in one
        // request.
        assertEquals(1, server.inventorySends.size());
        assertEquals("[A0002, A0003]", assetCodes(server.inventorySends.get(0)));
        assertSentAndMarked();
    }

    @Test
    public void sendAllWithNothingToSendOrRefusedSaysSo() throws Exception {
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        // Before recordWork, the tables hold nothing unsent, so the app answers without posting.
        AlertDialog nothing = awaitDialog(clickAndConfirm(inventory, R.id.btn_save_all, "一覧をサーバーへ送信しますか？"));
        assertEquals("送信が必要なデータはありません。", message(nothing));

        // The server refuses (its session ended): its reason shows and nothing is marked sent.
        recordWork();
        // With no registered token, every request fails validHeader, and upinventry.do adds
        // nothing to inventorySends.
        server.sessions.clear();
        AlertDialog refused = awaitDialog(clickAndConfirm(inventory, R.id.btn_save_all, "一覧をサーバーへ送信しますか？"));
        assertEquals("保存", title(refused));
        // With 2.2.0 the first per-record request fails, and the message names its asset, A0002.
        assertEquals("セッションが無効です。再度ログインしてください(資産コード:A0002)", message(refused));
        assertUnsent();

        // Restores the session so the next send succeeds; the damaged-photo case then runs on the
        // same unsent work.
        server.sessions.put("token", "U001");
        assertPhotoUnsentAfter(inventory, R.id.btn_save_all, "一覧をサーバーへ送信しますか？", "棚卸情報を送信しました");
    }

    @Test
    public void saveGroupWithNothingToSendOrRefusedSaysSo() throws Exception {
        // Opens G01 of 202612 directly, with the extra the group list would pass, before any work
        // is recorded.
        InventoryDifferenceListActivity list = Robolectric.buildActivity(InventoryDifferenceListActivity.class,
                new Intent(context, InventoryDifferenceListActivity.class).putExtra("InventorySettingGroup",
                        new InventorySettingGroup("202612", "G01", "本社1F", "1", 1))).setup().get();
        AlertDialog nothing = awaitDialog(clickAndConfirm(list, R.id.btn_save, "一覧をDBへ保存しますか？"));
        assertEquals("DBへ保存する棚卸資産は存在しません", message(nothing));

        recordWork();
        server.sessions.clear();
        AlertDialog refused = awaitDialog(clickAndConfirm(list, R.id.btn_save, "一覧をDBへ保存しますか？"));
        assertEquals("保存", title(refused));
        // Unlike send-all, this screen shows the server's message with no asset code appended.
        assertEquals("セッションが無効です。再度ログインしてください", message(refused));
        assertUnsent();

        server.sessions.put("token", "U001");
        assertPhotoUnsentAfter(list, R.id.btn_save, "一覧をDBへ保存しますか？", "棚卸資産を保存しました");
    }

    @Test
    public void disposeListSendsTheRetirementsWithDateAndMemo() throws Exception {
        // Inserted in the order A0004, then A0001; the sent body keeps that order.
        AssetmentRetirementDAO.insertAssetmentRetirementTransaction(context, "A0004");
        AssetmentRetirementDAO.insertAssetmentRetirementTransaction(context, "A0001");
        // The dispose screen reads these preferences and sends them as RETIREMENT_YMD and
        // RETIREMENT_MEMO.
        prefs("dispose").edit().putString("DISPOSE_DATE", "2026/12/24").putString("DISPOSE_MEMO", "老朽化").commit();
        DisposeListActivity list = Robolectric.buildActivity(DisposeListActivity.class).setup().get();

        AlertDialog done = awaitDialog(clickAndConfirm(list, R.id.btn_save, "一覧をサーバーへ送信しますか？"));

        assertEquals("スキャン結果を送信しました", message(done));
        // One request carries both retirements.
        assertEquals(1, server.retirements.size());
        JSONObject body = server.retirements.get(0);
        assertEquals("2026/12/24", body.getString("RETIREMENT_YMD"));
        assertEquals("老朽化", body.getString("RETIREMENT_MEMO"));
        assertEquals("[A0004, A0001]", assetCodes(body));
        assertEquals(0, AssetmentRetirementDAO.unsentRetirementReport(context).size());
    }

    @Test
    public void disposeSendWithoutDateOrRefusedOrWithNothingToSend() throws Exception {
        DisposeListActivity list = Robolectric.buildActivity(DisposeListActivity.class).setup().get();
        AlertDialog nothing = awaitDialog(clickAndConfirm(list, R.id.btn_save, "一覧をサーバーへ送信しますか？"));
        // There are no retirement rows yet, so nothing is posted.
        assertEquals("送信の対象となるスキャン結果は存在しません", message(nothing));

        AssetmentRetirementDAO.insertAssetmentRetirementTransaction(context, "A0002");
        server.sessions.clear();
        AlertDialog refused = awaitDialog(clickAndConfirm(list, R.id.btn_save, "一覧をサーバーへ送信しますか？"));
        assertEquals("セッションが無効です。再度ログインしてください", message(refused));
        // The refused send leaves the one row unsent.
        assertEquals(1, AssetmentRetirementDAO.unsentRetirementReport(context).size());

        // With no date chosen, today's date is sent, then shown and kept.
        server.sessions.put("token", "U001");
        AlertDialog done = awaitDialog(clickAndConfirm(list, R.id.btn_save, "一覧をサーバーへ送信しますか？"));
        assertEquals("スキャン結果を送信しました", message(done));
        // Computed after the send. The body, the date view and the dispose preferences must all
        // hold this same yyyy/MM/dd value.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        assertEquals(today, server.retirements.get(0).getString("RETIREMENT_YMD"));
        assertEquals(today, ((TextView) list.findViewById(R.id.dispose_date)).getText().toString());
        assertEquals(today, prefs("dispose").getString("DISPOSE_DATE", ""));
    }

    /**
     * The photo file is damaged, so it cannot be read or uploaded: the records are sent, and the
     * photo keeps its not-uploaded flag.
     */
    private void assertPhotoUnsentAfter(Activity screen, int button, String question, String done) throws Exception {
        // By default Robolectric returns a bitmap even for bytes that are not an image; turning
        // that off lets the damaged file fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on Android
        // Three bytes replace the PNG data, so the file is no longer an image.
        Files.write(Paths.get(AssetmentImage.IMAGE_FILE_PATH + PHOTO), new byte[] {1, 2, 3});
        // Checks the precondition first: resizing this file to 640 x 480 gives null.
        assertNull(new AssetmentImage("A0003", null, PHOTO).getBitmapResized(new ArrayList<>(List.of("640", "480"))));
        assertEquals(done, message(awaitDialog(clickAndConfirm(screen, button, question))));
        // The records still go out and are marked sent.
        assertEquals(0, InventoryTransactionDAO.unsentInventoryTransactionRecord(context, "202612", "G01").size());
        // PICTURE_FLG stays 1, so the photo is left to upload on a later send.
        assertEquals(1, InventoryTransactionDAO.getInventoryTransactionRecord(context, "202612", "G01", "A0003").getPictureFlag());
    }

    private void assertUnsent() {
        assertEquals(0, server.inventorySends.size());
        // Counts the two G01 records from recordWork plus G02's A0001.
        assertEquals(3, InventoryTransactionDAO.getUnsentCount(context));
        // Counts A0003's photo.
        assertEquals(1, AssetmentImageDAO.unsentAssetmentImage(context, "202612", "G01").size());
    }

    /** G01's records and photo reached the server and are marked sent; G02's record was left. */
    private void assertSentAndMarked() throws Exception {
        // The server copies SCAN_FLG and INVENTORY_DO_USER_CD into its rows as strings, hence "1".
        JSONObject scanned = find(server.inventory, "INVENTORY_SETTING_CD", "G01", "ASSET_CD", "A0002");
        assertEquals("1", scanned.getString("SCAN_FLG"));
        assertEquals("U001", scanned.getString("INVENTORY_DO_USER_CD"));
        byte[] photo = server.files.get("/aA0003_1.jpg");
        // If the photo is missing, the failure message lists the names that did arrive.
        assertNotNull(server.files.keySet().toString(), photo);
        // Shrunk to the server's limit (640 x 480) before the upload.
        assertEquals(640, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
        assertEquals(480, BitmapFactory.decodeByteArray(photo, 0, photo.length).getHeight());
        // The server sets this name on the asset only when upfile.do received that file before the
        // record came.
        assertEquals("/aA0003_1.jpg", find(server.assets, "ASSET_CD", "A0003").getString("IMAGE_NAME"));
        // G02 was not selected, so the server has no row for its A0001.
        assertNull(find(server.inventory, "INVENTORY_SETTING_CD", "G02", "ASSET_CD", "A0001"));

        assertEquals(0, InventoryTransactionDAO.unsentInventoryTransactionRecord(context, "202612", "G01").size());
        assertEquals(0, AssetmentImageDAO.unsentAssetmentImage(context, "202612", "G01").size());
        // Only G02's record remains unsent.
        assertEquals(1, InventoryTransactionDAO.getUnsentCount(context));
    }

    /**
     * Collects ASSET_CD from each element of body.records, in order, and formats them with
     * List.toString, e.g. "[A0002, A0003]". It throws if records is absent.
     */
    private static String assetCodes(JSONObject body) throws Exception {
        JSONArray records = body.getJSONArray("records");
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            codes.add(records.getJSONObject(i).getString("ASSET_CD"));
        }
        return codes.toString();
    }

    /** The first row whose fields equal the given key/value pairs, or null. */
    private static JSONObject find(List<JSONObject> rows, String... keysAndValues) {
        // Arguments alternate key, value, key, value. A row is dropped at its first mismatching
        // pair, and the first full match is returned. optString gives "" for a missing field, so a
        // missing field matches only an empty value, and with no pairs the first row matches.
        rows:
        for (JSONObject row : rows) {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                if (!keysAndValues[i + 1].equals(row.optString(keysAndValues[i]))) {
                    continue rows;
                }
            }
            return row;
        }
        return null;
    }
}
