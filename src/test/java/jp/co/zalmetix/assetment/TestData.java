/*
 * Fills the app's local tables through JSONMasterDAO and writes the login preferences, so a screen
 * starts as if data had been imported and a user had signed in. importMasters supplies four
 * assets, three inventory groups with their transactions, and the code tables the screens look up.
 * login stores the token, time limit and server version, which ServerSendTest pairs with the
 * server's sessions.
 */
package jp.co.zalmetix.assetment;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.zalmetix.assetment.database.dao.JSONMasterDAO;
import jp.co.zalmetix.assetment.util.DateSwitchANDCompare;

import org.json.JSONArray;

/**
 * Local data that the tests put in the database the way the app imports it, and a logged-in user.
 */
public final class TestData {

    private TestData() {
    }

    /**
     * Each call fills one table. The text uses single quotes and unquoted keys, which org.json's
     * lenient parser accepts. Codes tie the tables together: assets use categories C01/C02,
     * statuses S1/S2, location L01, organisation O01 and users U001/U002.
     */
    public static void importMasters(Context context) throws Exception {
        // A0002 already has an image (IMAGE_NO 1). A0003 has none until ServerSendTest.recordWork
        // names one. A0004 is the only asset in status S2.
        insert(context, "ASM_ASSET_MST", "["
                + "{ASSET_CD:'A0001',AST_CTG_CD:'C01',ASSET_NAME:'ノートPC',MAKER_NAME:'富士',BUY_OFF_YMD:'2024/04/01',"
                + "FIXED_ASSET_NO:'F-1',LOC_CD:'L01',USE_STATUS_KBN:'1',LABEL_STATUS_KBN:'1',SIYOU_ORG_CD:'O01',"
                + "SIYOU_USER_CD:'U001',AST_STATUS_CD:'S1'},"
                + "{ASSET_CD:'A0002',AST_CTG_CD:'C02',ASSET_NAME:'会議机',IMAGE_NO:'1',IMAGE_NAME:'A0002.png',"
                + "SIYOU_USER_CD:'U002',AST_STATUS_CD:'S1'},"
                + "{ASSET_CD:'A0003',AST_CTG_CD:'C01',ASSET_NAME:'プリンタ',AST_STATUS_CD:'S1'},"
                + "{ASSET_CD:'A0004',AST_CTG_CD:'C02',ASSET_NAME:'書庫',AST_STATUS_CD:'S2'}]");
        insert(context, "ASC_ASSET_CATEGORY_MST",
                "[{AST_CTG_CD:'C01',AST_CTG_NAME:'パソコン',SORT_NO:'1'},{AST_CTG_CD:'C02',AST_CTG_NAME:'什器',SORT_NO:'2'}]");
        // Only G01 and G02 belong to 202612. G01 is selected (SEL_FLG 1) and G02 is not, while G03
        // is selected but belongs to 202611.
        insert(context, "IVS_INVENTORY_SETTING_MST", "["
                + "{INVENTORY_YM:'202612',INVENTORY_SETTING_CD:'G01',INVENTORY_NAME:'本社1F',SEL_FLG:'1',SORT_NO:'1'},"
                + "{INVENTORY_YM:'202612',INVENTORY_SETTING_CD:'G02',INVENTORY_NAME:'本社2F',SEL_FLG:'0',SORT_NO:'2'},"
                + "{INVENTORY_YM:'202611',INVENTORY_SETTING_CD:'G03',INVENTORY_NAME:'倉庫',SEL_FLG:'1',SORT_NO:'3'}]");
        // G01 holds A0001 (END_FLG 1, report 01), A0002 (no report) and A0003 (report 02). G02
        // starts with no rows, and G03 holds A0004.
        insert(context, "IVT_INVENTORY_TRN", "["
                + "{INVENTORY_YM:'202612',INVENTORY_SETTING_CD:'G01',ASSET_CD:'A0001',INVENTORY_REPORT_CD:'01',END_FLG:'1',SORT_NO:'1'},"
                + "{INVENTORY_YM:'202612',INVENTORY_SETTING_CD:'G01',ASSET_CD:'A0002',END_FLG:'0',SORT_NO:'2'},"
                + "{INVENTORY_YM:'202612',INVENTORY_SETTING_CD:'G01',ASSET_CD:'A0003',INVENTORY_REPORT_CD:'02',END_FLG:'0',SORT_NO:'3'},"
                + "{INVENTORY_YM:'202611',INVENTORY_SETTING_CD:'G03',ASSET_CD:'A0004',END_FLG:'0',SORT_NO:'1'}]");
        // Defines report codes 01 and 02, which the transaction rows and the asset statuses refer
        // to.
        insert(context, "VIW_SKV_INVENTORY_REPORT", "["
                + "{INVENTORY_REPORT_CD:'01',INVENTORY_REPORT_NAME:'現品確認',VIEW_FLG:'1',COLOR_KBN:'blue',SORT_NO:'1'},"
                + "{INVENTORY_REPORT_CD:'02',INVENTORY_REPORT_NAME:'所在不明',VIEW_FLG:'1',COLOR_KBN:'red',SORT_NO:'2'}]");
        // Both statuses map INVENTORY_REPORT_CD to 01 and ADD_INVENTORY_REPORT_CD to 02.
        insert(context, "ASS_ASSET_STATUS_MST", "["
                + "{ASSET_STATUS_CD:'S1',ASSET_STATUS_NAME:'使用中',INVENTORY_REPORT_CD:'01',ADD_INVENTORY_REPORT_CD:'02',SORT_NO:'1'},"
                + "{ASSET_STATUS_CD:'S2',ASSET_STATUS_NAME:'保管中',INVENTORY_REPORT_CD:'01',ADD_INVENTORY_REPORT_CD:'02',SORT_NO:'2'}]");
        insert(context, "LCM_LOCATION_MST",
                "[{LOC_CD:'L01',LOC_NAME:'本社1F',SORT_NO:'1'},{LOC_CD:'L02',LOC_NAME:'本社2F',SORT_NO:'2'}]");
        insert(context, "OGM_ORG_MST", "[{ORG_CD:'O01',ORG_NAME:'総務部',SORT_NO:'1'}]");
        insert(context, "USM_USER_MST",
                "[{USER_CD:'U001',USER_NAME:'田中',SORT_NO:'1'},{USER_CD:'U002',USER_NAME:'鈴木',SORT_NO:'2'}]");
        insert(context, "VIW_SKV_LABEL_STATUS", "[{LABEL_STATUS_KBN:'1',LABEL_STATUS_NAME:'貼付済',SORT_NO:'1'}]");
        insert(context, "VIW_SKV_USE_STATUS", "[{USE_STATUS_KBN:'1',USE_STATUS_NAME:'使用',SORT_NO:'1'}]");
    }

    /** A user logged in until an hour from now, as a successful login leaves the preferences. */
    public static void login(Context context, String version) {
        // The limit is one hour past now in DateSwitchANDCompare.LIMIT_FORMAT, so the stored
        // session stays unexpired while a test runs. TOKEN "token" must equal the key a test
        // registers in the server's sessions, and ServerSendTest passes 2.2.0 or 2.1.0 as VERSION
        // to pick the app's send behaviour.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("USER_CODE", "U001")
                .putString("LIMIT", new SimpleDateFormat(DateSwitchANDCompare.LIMIT_FORMAT)
                        .format(new Date(System.currentTimeMillis() + 3_600_000L)))
                .putString("TOKEN", "token")
                .putString("VERSION", version)
                .commit();
    }

    /**
     * Parses the text into a JSONArray and hands it to JSONMasterDAO.insertJSONRecords for the
     * named table; a parse or insert failure is thrown to the calling test.
     */
    private static void insert(Context context, String table, String json) throws Exception {
        JSONMasterDAO.insertJSONRecords(context, table, new JSONArray(json));
    }
}
