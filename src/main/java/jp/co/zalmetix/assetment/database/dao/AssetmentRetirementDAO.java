/*
 * Keeps the local list of assets marked for retirement and tracks which entries still have to be
 * sent. SEND_FLG is 1 for an entry waiting to be sent and 0 once sent. Inserts start at 1, the
 * unsent query selects 1, successSend sets the listed codes to 0, and changeUnsent resets every
 * row to 1. A new row takes a SORT_NO one above the current maximum, which getNextSortNumber reads
 * before the INSERT. Each method obtains the database from DBSingleton on its own call and closes
 * any cursor it opens.
 */
package jp.co.zalmetix.assetment.database.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.util.DBSingleton;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 資産除却テーブルDAO.
 * 
 *
 */
public class AssetmentRetirementDAO {

    
    /**
     * 資産除却のレコードを照会.
     * 
     * @param context アクティビティー
     * @return　資産除却レコード.
     */
    public static List<Retirement> getRetirement(Context context) {
        // There is no ORDER BY, so the list comes back in whatever order SQLite returns the rows.
        final String SQL = ""
                + " SELECT  * "
                + " FROM TBL_ASSET_RETIREMENT_TRN";

        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();
        
        Cursor cursor = db.rawQuery(SQL, null);

        List<Retirement> retirements = new ArrayList<Retirement>();
 
        while ( cursor.moveToNext()) {
            Retirement retirement = new Retirement(
                    cursor.getString(cursor.getColumnIndex("ASSET_CD"))
                    , cursor.getInt(cursor.getColumnIndex("SEND_FLG"))
                    , cursor.getInt(cursor.getColumnIndex("SORT_NO"))
            );
            
            retirements.add ( retirement );
        }

        cursor.close();
        
        return retirements;
    }
    
    /**
     * 未送信の資産除却のレコードを照会.
     * 
     * @param context アクティビティー
     * @return 未送信の資産除却レコード.
     */
    public static List<Retirement> unsentRetirementReport(Context context) {
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();

        final String SQL = ""
                + " SELECT  * "
                + " FROM TBL_ASSET_RETIREMENT_TRN "
                + "WHERE SEND_FLG = ? ";
        // Only rows with flag 1, the unsent state, are selected; the value is bound as text.
        Cursor cursor = db.rawQuery(SQL, new String[] { "1" });
        
        List<Retirement> unsentRetirements = new ArrayList<Retirement>();
 
        while ( cursor.moveToNext()) {
            Retirement retirement = new Retirement(
                    cursor.getString(cursor.getColumnIndex("ASSET_CD"))
                    , cursor.getInt(cursor.getColumnIndex("SEND_FLG"))
                    , cursor.getInt(cursor.getColumnIndex("SORT_NO"))
            );
            
            unsentRetirements.add ( retirement );
        }

        cursor.close();
        
        return unsentRetirements;
    }

    /**
     * 資産除却レコードを挿入. 
     * 
     * @param context アクティビティー
     * @param assetmentCode 挿入する資産管理コード.
     */
    public static void insertAssetmentRetirementTransaction(Context context, String assetmentCode) {
        // 新規ソートナンバーも作成する.
        final int sortNumber = getNextSortNumber(context);

        // The sort number is an int concatenated into the SQL, while the asset code is bound.
        // SEND_FLG is written as 1 so that unsentRetirementReport picks up the new row. For
        // example, with a current maximum SORT_NO of 4 the new row gets 5.
        final String SQL = ""
                + " INSERT INTO TBL_ASSET_RETIREMENT_TRN ( "
                + "ASSET_CD, SEND_FLG, SORT_NO"
                + " ) "
                + " VALUES "
                + " ( "
                + "?, "   // 資産管理コード.
                + "1, "   // 資産情報送信フラグ.
                + sortNumber   // ソートナンバー.
                + " ) "
                ;

        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();

        // Nothing here checks for an existing row with the same code; containsAssetmentTransaction
        // performs that check separately.
        db.execSQL(SQL, new String[] { assetmentCode });
    }

    /**
     * すでに資産除却の対象に挿入されているかどうかのチェック.
     * 
     * @param context アクティビティー 
     * @param assetmentCode 確認する資産管理コード.
     * @return 履歴がある場合 true.
     */
    public static boolean containsAssetmentTransaction(Context context, String assetmentCode) {
        // クエリーの発行.
        final String SQL = " SELECT  COUNT (*)  FROM TBL_ASSET_RETIREMENT_TRN WHERE ASSET_CD = ? ";
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();
        // The code is bound to the placeholder, and the cursor yields the single COUNT row.
        Cursor cursor = db.rawQuery(SQL, new String[] { assetmentCode });

        // COUNT() 関数の返り値は１行固定.
        int numRecords = 0;
        if ( cursor.moveToNext ()) {
            numRecords = cursor.getInt ( 0 );
        }

        cursor.close();
        
        // True when one or more rows carry the code.
        return numRecords > 0;
    }

    /**
     * 新規に挿入するソートナンバーを求める.
     * 
     * @param context アクティビティー
     * @return 新規挿入したいとおもうソートナンバー.
     */
    public static int getNextSortNumber(Context context) {
        //最大値取得.
        final String SQL = " SELECT  MAX (SORT_NO)  FROM TBL_ASSET_RETIREMENT_TRN";
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();
        // MAX over an empty table gives a single row holding NULL rather than no row at all.
        Cursor cursor = db.rawQuery(SQL, null);
        int nextNumber = 0;
        // 集合関数を利用しても必ずカーソルは１レコードを返す.
        while (cursor.moveToNext()) {
            // The loop body runs once because the aggregate returns one row; a maximum of 7 yields
            // 8.
            nextNumber = cursor.getInt(0) + 1;
        }
        cursor.close();
        return nextNumber;
    }
    
    /**
     * 送信に成功した. 
     * 
     * @param context アクティビティー
     * @param sentRecords 送信に成功したレコード.
     */
    public static void successSend(Context context, List<Retirement> sentRecords) {
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();
        
        // Each record issues its own UPDATE keyed only by ASSET_CD, so every row with that code is
        // marked as sent; an empty list changes nothing.
        for (Retirement retirement : sentRecords) {
            final String SQL = " UPDATE "
                    + "TBL_ASSET_RETIREMENT_TRN "
                    + "SET SEND_FLG = ?  WHERE ASSET_CD = ? ";
            
            // Writing 0 marks the row as sent, which takes it out of the unsentRetirementReport
            // results.
            db.execSQL(SQL, new String[] { "0", retirement.getAssetmentCode() });
        }
    }

    
    /**
     * すべての送信フラグを未送信にする.
     * 
     * @param context アクティビティー
     */
    public static void changeUnsent(Context context) {
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();
        
        // There is no WHERE clause, so every row goes back to the unsent value 1 and is offered
        // again by unsentRetirementReport.
        final String SQL = " UPDATE TBL_ASSET_RETIREMENT_TRN SET SEND_FLG = ? ";
            
        db.execSQL(SQL, new String[] { "1" });
    }

    /**
     * テーブルをクリアにする. 
     * 
     * @param context アクティビティー
     * @return 常に true.
     */
    public static boolean clearAll(Context context) {
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();
        final String SQL = " DELETE FROM TBL_ASSET_RETIREMENT_TRN";
        // Deletes every row; true is returned only when execSQL returns normally, because a
        // failure surfaces as an exception instead.
        db.execSQL(SQL);
        return true;
    }
}
