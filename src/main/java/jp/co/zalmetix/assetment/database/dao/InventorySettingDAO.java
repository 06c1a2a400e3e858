/*
 * Queries and updates the inventory-setting master, where each row is one setting group under an
 * inventory year-month, with a SEL_FLG selection flag and a SORT_NO. distinctInventoryYearMonth
 * supplies the distinct year-months. The group query then loads the groups for one year-month,
 * optionally only those with SEL_FLG '1'. The two update methods set SEL_FLG either for every row
 * or for one setting code. Each call gets the database from DBSingleton and closes any cursor it
 * opens.
 */
package jp.co.zalmetix.assetment.database.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.util.DBSingleton;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 棚卸設定テーブル {@link InventorySettingGroup} にアクセスする DAO.
 * 
 * できること
 * <ul>
 * <li>棚卸設定年月をすべてリスト.</li>
 * <li>棚卸設定年月から、それにひも付いた棚卸設定グループをリスト.</li>
 * </ul>
 * 
 * 
 */
public class InventorySettingDAO {

    /**
     * 棚卸年月（重複なし）の情報を、List で取得. <br>
     *　降順
     * 
     * @param context アクティビティー
     * @return 棚卸設定年月.
     */
    public static List<String> distinctInventoryYearMonth(Context context) {
        final String SQL = ""
                + " SELECT DISTINCT INVENTORY_YM"
                + " FROM IVS_INVENTORY_SETTING_MST "
                + "ORDER BY INVENTORY_YM DESC";
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();
        
        // DISTINCT removes repeated year-months, and DESC puts the largest value first by SQLite's
        // comparison of the stored column.
        Cursor cursor = db.rawQuery(SQL, null);

        List<String> yearMonthList = new ArrayList<String>();
 
        while ( cursor.moveToNext()) {
            // Column 0 is the only selected column, INVENTORY_YM.
            yearMonthList.add( cursor.getString(0) );
        }

        cursor.close();
        
        return yearMonthList;
    }
    

    /**
     * 棚卸設定年月から、選択フラグが 1 の棚卸設定の群を取得する.
     * 
     * @param context アクティビティー
     * @param inventoryYearMonth 棚卸年月.
     * @return　棚卸設定グループ配列.
     */
    public static List<InventorySettingGroup> getInventorySettingGroupByInventoryListYearMonth(Context context, String inventoryYearMonth) {
        // This overload always filters to groups with SEL_FLG '1'.
        return getInventorySettingGroupByInventoryListYearMonth(context, inventoryYearMonth, true);
    }
    
    /**
     * 棚卸設定年月から、棚卸設定の群を取得する. 
     * 
     * @param context アクティビティー
     * @param inventoryYearMonth 棚卸年月
     * @param isSelFlgOnly true の場合、SEL_FLG が 1 だけに絞る.
     * @return 棚卸設定群.
     */
    public static List<InventorySettingGroup> getInventorySettingGroupByInventoryListYearMonth(Context context, String inventoryYearMonth, boolean isSelFlgOnly) {
        
        
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();
        
        // The year-month is bound, while the SEL_FLG condition is a fixed literal appended only
        // when isSelFlgOnly is true; passing false returns every group for that month.
        final String SQL = ""
                + " SELECT  * "
                + " FROM IVS_INVENTORY_SETTING_MST "
                + "WHERE INVENTORY_YM = ?"
                + (isSelFlgOnly ? " AND SEL_FLG = '1'" :  "")
                + " ORDER BY SORT_NO";
        
        Cursor cursor = db.rawQuery(SQL, new String[] { 
                inventoryYearMonth 
        });
        
        List<InventorySettingGroup> instances = new ArrayList<InventorySettingGroup>();
        
        while ( cursor.moveToNext()) {
            // SEL_FLG is carried as text, matching the quoted '1' used in the filter above.
            InventorySettingGroup instance = new InventorySettingGroup(
                      cursor.getString(cursor.getColumnIndex("INVENTORY_YM"))
                    , cursor.getString(cursor.getColumnIndex("INVENTORY_SETTING_CD"))
                    , cursor.getString(cursor.getColumnIndex("INVENTORY_NAME"))
                    , cursor.getString(cursor.getColumnIndex("SEL_FLG"))
                    , cursor.getInt(cursor.getColumnIndex("SORT_NO"))
            );
            instances.add ( instance );
        }
        cursor.close();
        
        return instances;
    }

    /**
     * 棚卸設定グループのレコードの数を取得する. 
     * 
     * @param context アクティビティー
     * @return グループのレコード数
     */
    public static int countInventorySettingGroupRecord(Context context) {

        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();
        
        // クエリーの発行.
        final String SQL = ""
                + " SELECT  COUNT (*) "
                + " FROM IVS_INVENTORY_SETTING_MST";
        
        Cursor cursor = db.rawQuery(SQL, null);

        // COUNT() 関数の返り値は１行固定.
        int numRecord = 0;
        // COUNT(*) always returns one row, so an empty table gives 0.
        if ( cursor.moveToNext ()) {
            numRecord = cursor.getInt ( 0 );
        }

        cursor.close();

        return numRecord;
    }
    
    /**
     * 配下の選択フラグを一度にすべて更新.
     * 
     * @param context アクティビティー
     * @param selFlg 設定値.
     */
    public static void updateSelFlgAll(Context context, String selFlg) {
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();

        // WHERE 1 = 1 matches every row, so all setting groups of every year-month get the same
        // flag.
        final String SQL = " UPDATE IVS_INVENTORY_SETTING_MST SET SEL_FLG = ? WHERE 1 = 1";
        
        db.execSQL(SQL, new String[] {
                selFlg
        });
    }
    
    /**
     * 単一の設定の選択フラグを更新.
     * 
     * @param context アクティビティー
     * @param inventorySettingCode 対象·棚卸設定コード.
     * @param selFlg 設定値
     */
    public static void updateSelFlg(Context context, String inventorySettingCode
            , String selFlg) {
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();

        final String SQL_SETTING_GROUP = ""
                + " UPDATE IVS_INVENTORY_SETTING_MST "
                + "SET SEL_FLG = ? "
                + "WHERE INVENTORY_SETTING_CD = ?";
        
        // Arguments follow placeholder order, the new flag first and then the setting code; a code
        // with no matching row updates nothing.
        db.execSQL(SQL_SETTING_GROUP, new String[] {
                selFlg 
              , inventorySettingCode
        });
    }    
}
