/*
 * Reads inventory-result definitions from a report view for three uses: a selectable list, a
 * single lookup by code, and a map from code to colour. Each method gets the database from
 * DBSingleton, runs one query and closes the cursor before returning plain Java objects.
 */
package jp.co.zalmetix.assetment.database.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.zalmetix.assetment.util.DBSingleton;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 棚卸結果を実際に持っているテーブルに対しての アクセスするDAO
 * 
 *
 */
public class InventoryReportDAO {
    
    
    /**
     *(英数混じった)棚卸結果の分類コード・名称の情報を, Listで取得. 
     * 
     * @param context アクティビティー
     * @return 棚卸結果の情報群.
     */
    public static List<Category> getInventoryReport(Context context) {
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();

        // 表示フラグが 1 のものだけを取得.
        String sql = " SELECT  *  FROM VIW_SKV_INVENTORY_REPORT WHERE VIEW_FLG = ? " +
                                " ORDER BY SORT_NO";
        // Only rows with VIEW_FLG 1 are kept, ordered by SORT_NO.
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(1) });

        //---------空白の分類をはじめに追加----------
        List<Category> categories = new ArrayList<Category>();
        // A blank entry goes in first, so index 0 is always the empty choice and real results
        // start at index 1; the list has at least one element even when the query finds nothing.
        categories.add ( new Category("", "") );

        while ( cursor.moveToNext()) {
            // Uses the two-argument constructor, so view_flag stays 0 in these entries.
            Category category = new Category(
                   cursor.getString(cursor.getColumnIndex("INVENTORY_REPORT_CD")), cursor.getString(cursor.getColumnIndex("INVENTORY_REPORT_NAME"))
            );
            categories.add( category );
        }
        cursor.close();
        
        return categories;
    }

    /**
     * 棚卸結果コードに対応する棚卸結果の情報を取得.
     * 
     * @param context アクティビティー
     * @param reportcode 棚卸結果コード.
     * @return 棚卸結果の情報. 該当がなければ null.
     */
    public static Category getInventoryReportInfo(Context context,String reportcode) {
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();

        String sql = " SELECT  *  FROM VIW_SKV_INVENTORY_REPORT WHERE INVENTORY_REPORT_CD = ?" +
                                " ORDER BY SORT_NO";
        // String.valueOf turns a null code into the text "null" rather than a SQL NULL. Unlike the
        // list method, this query applies no VIEW_FLG filter, so it also finds results that are
        // not shown.
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(reportcode) });


        Category category = null;
        boolean nextFlg = false;
        // The loop breaks after the first row, so only the lowest-SORT_NO match is returned;
        // nextFlg records whether any row was read at all.
        while ( cursor.moveToNext()) {
                    category = new Category(
                       cursor.getString(cursor.getColumnIndex("INVENTORY_REPORT_CD")),
                       cursor.getString(cursor.getColumnIndex("INVENTORY_REPORT_NAME")),
                       cursor.getInt(cursor.getColumnIndex("VIEW_FLG"))
                    );
                    nextFlg = true;
                    break;
        }

        cursor.close();

        if(nextFlg == false) category = null;
        return category;
    }

    /**
     * 棚卸結果の各結果の色を取得.
     * @param context アクティビティー
     * @return HashMap<String,String> 　KEY: 棚卸結果コード, VALUE: 色.
     */
    public static HashMap<String, String> getInventoryReportColor(Context context) {
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();

        Cursor cursor = db.rawQuery(  " SELECT  *  FROM VIW_SKV_INVENTORY_REPORT ORDER BY SORT_NO", null);
        HashMap<String, String> reportColors = new HashMap<String, String>();

        while ( cursor.moveToNext() ) {
            // If a code repeats, later rows overwrite earlier ones, so the entry with the highest
            // SORT_NO wins; the HashMap itself keeps no order.
            reportColors.put( cursor.getString(cursor.getColumnIndex("INVENTORY_REPORT_CD")), cursor.getString(cursor.getColumnIndex("COLOR_KBN")) );
        }

        cursor.close();
        return reportColors;
    }
}
