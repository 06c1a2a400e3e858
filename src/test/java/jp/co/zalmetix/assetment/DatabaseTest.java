/*
 * Checks the data rules behind the screens against a Robolectric application context: masters
 * imported from JSON and read back through the DAOs, inventory progress and unsent counts as
 * records are scanned, added and sent, a content-provider delete, and the login time limit kept in
 * shared preferences. Each test starts from the masters that TestData.importMasters loads in
 * setUp, so the counts asserted here come from that data: four assets, and three G01 records of
 * which one is ended.
 */
package jp.co.zalmetix.assetment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.zalmetix.assetment.content.AssetmentMasterProvider;
import jp.co.zalmetix.assetment.database.dao.AssetmentCategoryMasterDAO;
import jp.co.zalmetix.assetment.database.dao.AssetmentImage;
import jp.co.zalmetix.assetment.database.dao.AssetmentMaster;
import jp.co.zalmetix.assetment.database.dao.AssetmentMasterDAO;
import jp.co.zalmetix.assetment.database.dao.Category;
import jp.co.zalmetix.assetment.database.dao.Inventory;
import jp.co.zalmetix.assetment.database.dao.InventorySettingGroupProgress;
import jp.co.zalmetix.assetment.database.dao.InventoryTransactionDAO;
import jp.co.zalmetix.assetment.database.dao.JSONMasterDAO;
import jp.co.zalmetix.assetment.util.DateSwitchANDCompare;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The database rules that the screens rest on: import, read-back, progress, unsent records, provider
 * delete and the login time limit.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // setUp runs before every test, and Robolectric gives each test a new application, so
        // writes made by one test do not carry over to the next.
        context = RuntimeEnvironment.getApplication();
        TestData.importMasters(context);
    }

    @Test
    public void importedMastersReadBackThroughDaos() throws Exception {
        // An asset already in the register is not imported twice.
        JSONMasterDAO.insertJSONRecords(context, "ASM_ASSET_MST",
                new JSONArray("[{\"ASSET_CD\":\"A0001\",\"ASSET_NAME\":\"重複\"}]"));
        // Four is the register size after import, so the repeated A0001 row added nothing.
        assertEquals(4, AssetmentMasterDAO.countAssetmentMasterRecord(context));

        AssetmentMaster master = AssetmentMasterDAO.getAssetmentRecord(context, "A0001");
        assertEquals("ノートPC", master.getAssetmentName());
        assertEquals("C01", master.getAssetmentCategoryCode());
        assertEquals("S1", master.getAstStatusCode());
        // An unknown asset code gives null rather than an empty object.
        assertNull(AssetmentMasterDAO.getAssetmentRecord(context, "Z9999"));

        List<Category> categories = AssetmentCategoryMasterDAO.getAssetmentCategory(context);
        // The category list starts with an entry whose code is empty, so the first imported
        // category, パソコン, sits at index 1.
        assertEquals("", categories.get(0).getCode());
        assertEquals("パソコン", categories.get(1).getName());
        assertEquals("什器", AssetmentCategoryMasterDAO.getAssetmentCategoryName(context, "C02"));

        // Of the imported assets, only A0002 carries a saved server-side image, A0002.png.
        List<AssetmentImage> images = AssetmentMasterDAO.getSavedServerSideAssetmentImage(context);
        assertEquals(1, images.size());
        assertEquals("A0002.png", images.get(0).getImageName());
    }

    @Test
    public void progressAndUnsentCountsFollowScansAndSends() {
        InventorySettingGroupProgress progress =
                InventoryTransactionDAO.progressInventoryTransaction(context, "202612", "G01");
        // Progress is a whole-number percentage of ended records over the total: 1 of 3 gives 33.
        assertEquals(3, progress.getTotalInventory());
        assertEquals(1, progress.getEndInventory());
        assertEquals(33, progress.getInventoryProgress());
        assertEquals(0, InventoryTransactionDAO.getUnsentCount(context));

        // Scanning A0002, which is in G01, and inserting A0004, which is not, both count as ended.
        // The ended count goes from 1 to 3 and two records become unsent.
        InventoryTransactionDAO.scannedInventoryTransaction(context, "202612", "G01", "A0002");
        InventoryTransactionDAO.insertInventoryTransaction(context, "202612", "G01", "A0004");
        assertEquals(3, InventoryTransactionDAO
                .progressInventoryTransaction(context, "202612", "G01").getEndInventory());
        assertEquals(2, InventoryTransactionDAO.getUnsentCount(context));

        Inventory added = InventoryTransactionDAO.getInventoryTransactionRecord(context, "202612", "G01", "A0004");
        // A record inserted this way carries addFlag 1 and sortFlag 1.
        assertEquals(1, added.getAddFlag());
        assertEquals(1, added.getSortFlag());
        assertEquals(2, InventoryTransactionDAO.unsentInventoryTransactionRecord(context, "202612", "G01").size());

        // successSend is given the unsent list itself, so every record in it is marked sent and
        // the unsent count returns to 0.
        InventoryTransactionDAO.successSend(context, "202612", "G01",
                InventoryTransactionDAO.unsentInventoryTransactionRecord(context, "202612", "G01"));
        assertEquals(0, InventoryTransactionDAO.getUnsentCount(context));
    }

    @Test
    public void providerDeleteEmptiesItsTable() {
        // A null selection deletes every row behind the provider's URI, here the asset master.
        context.getContentResolver().delete(AssetmentMasterProvider.CONTENT_URI, null, null);
        assertEquals(0, AssetmentMasterDAO.countAssetmentMasterRecord(context));
        // The G01 total stays 3 after the register is emptied, so progress is counted from the
        // inventory records and not from the asset master.
        assertEquals(3, InventoryTransactionDAO.progressInventoryTransaction(context, "202612", "G01")
                .getTotalInventory());
    }

    @Test
    public void loginTimeLimitExpiresAtLimit() {
        // The limit is written as text in DateSwitchANDCompare.LIMIT_FORMAT.
        SimpleDateFormat format = new SimpleDateFormat(DateSwitchANDCompare.LIMIT_FORMAT);
        // This test has not written LIMIT yet, and with no limit stored isTimeOut reports a
        // time-out.
        assertTrue(DateSwitchANDCompare.isTimeOut(context));

        // A limit 60 000 ms ahead has not been reached yet. One 60 000 ms behind has already
        // passed.
        setLimit(format.format(new Date(System.currentTimeMillis() + 60_000L)));
        assertFalse(DateSwitchANDCompare.isTimeOut(context));

        setLimit(format.format(new Date(System.currentTimeMillis() - 60_000L)));
        assertTrue(DateSwitchANDCompare.isTimeOut(context));
    }

    private void setLimit(String limit) {
        // commit() writes synchronously, so the next isTimeOut call sees the new LIMIT in the
        // login preferences.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("LIMIT", limit).commit();
    }
}
