/*
 * Reads the asset master table through the database handle that DBSingleton hands out, and never
 * writes to it. Two lookups return one AssetmentMaster for an asset code, given either directly or
 * through an Inventory record. Two COUNT queries report how many master rows exist and whether a
 * given code exists. A scan collects image entries for rows that carry an image number. Each
 * method fetches the database itself, runs a parameterised raw query, copies values out of the
 * Cursor and closes it before returning, so no call order is required.
 */
package jp.co.zalmetix.assetment.database.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.util.DBSingleton;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * ASM_ASSET_MST テーブルの {@link AssetmentMaster} DBデータにアクセスするDAO.
 * 
 */
public class AssetmentMasterDAO {

    /**
     * {@link Inventory} パラメータに対応するテーブルデータを取得する.
     * 
     * @param context アクティビティー
     * @param inventory インベントリー状態.
     * @return 該当する {@link AssetmentMaster} 情報. 該当がなければ null.
     */
    public static AssetmentMaster getAssetmentRecordByInventoryRecord(Context context, Inventory inventory) {
        // The handle is fetched from the singleton on every call; this class caches nothing
        // between calls.
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();

        // クエリーの発行.
		final String SQL = ""
                + " SELECT  * "
                + " FROM ASM_ASSET_MST "
                + "WHERE ASSET_CD = ? ";

        // The asset code is bound as a parameter rather than concatenated into the SQL; a null
        // Inventory throws here before any query runs.
        Cursor cursor = db.rawQuery(SQL, new String[] { inventory.getAssetmentCode() });
		AssetmentMaster assetRecord = null;
        // Only the first matching row is mapped, so any extra rows with the same ASSET_CD are
        // ignored; with no match, assetRecord stays null and null is returned.
        if (cursor.moveToNext()) {
			// Columns are looked up by name, so the argument order must follow the AssetmentMaster
			// constructor rather than the table layout; IMAGE_NO is read as an int here.
			assetRecord = new AssetmentMaster(
						  cursor.getString(cursor.getColumnIndex("ASSET_CD"))
						, cursor.getString(cursor.getColumnIndex("AST_CTG_CD"))
						, cursor.getString(cursor.getColumnIndex("ASSET_NAME"))
						, cursor.getInt(cursor.getColumnIndex("IMAGE_NO"))
						, cursor.getString(cursor.getColumnIndex("IMAGE_NAME"))
						, cursor.getString(cursor.getColumnIndex("MAKER_NAME"))
						, cursor.getString(cursor.getColumnIndex("BUY_OFF_YMD"))
						, cursor.getString(cursor.getColumnIndex("FIXED_ASSET_NO"))
						, cursor.getString(cursor.getColumnIndex("LOC_CD"))
						, cursor.getString(cursor.getColumnIndex("USE_STATUS_KBN"))
						, cursor.getString(cursor.getColumnIndex("LABEL_STATUS_KBN"))
                        , cursor.getString(cursor.getColumnIndex("SIYOU_ORG_CD"))
                        , cursor.getString(cursor.getColumnIndex("SIYOU_USER_CD"))
                        , cursor.getString(cursor.getColumnIndex("AST_STATUS_CD"))
			);
		}
		// The cursor is closed on both the found and not-found paths before the result is handed
		// back.
		cursor.close();
		
		return assetRecord;
	}
	
    /**
     * 資産管理コードに対応するテーブルデータを取得する.
     * 
     * @param context アクティビティー
     * @param assetmentRecordCode 資産管理コード
     * @return 該当する {@link AssetmentMaster} 情報. 該当がなければ null.
     */
    public static AssetmentMaster getAssetmentRecord(Context context, String assetmentRecordCode) {
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();

        // クエリーの発行.
		final String SQL = ""
                + " SELECT  * "
                + " FROM ASM_ASSET_MST "
                + "WHERE ASSET_CD = ? ";

        // Same query and column mapping as the Inventory-based lookup, but keyed by a code passed
        // in directly.
        Cursor cursor = db.rawQuery(SQL, new String[] { assetmentRecordCode });
		AssetmentMaster assetRecord = null;
        if (cursor.moveToNext()) {
            assetRecord = new AssetmentMaster(
						  cursor.getString(cursor.getColumnIndex("ASSET_CD"))
						, cursor.getString(cursor.getColumnIndex("AST_CTG_CD"))
						, cursor.getString(cursor.getColumnIndex("ASSET_NAME"))
						, cursor.getInt(cursor.getColumnIndex("IMAGE_NO"))
						, cursor.getString(cursor.getColumnIndex("IMAGE_NAME"))
						, cursor.getString(cursor.getColumnIndex("MAKER_NAME"))
						, cursor.getString(cursor.getColumnIndex("BUY_OFF_YMD"))
						, cursor.getString(cursor.getColumnIndex("FIXED_ASSET_NO"))
						, cursor.getString(cursor.getColumnIndex("LOC_CD"))
						, cursor.getString(cursor.getColumnIndex("USE_STATUS_KBN"))
                        , cursor.getString(cursor.getColumnIndex("LABEL_STATUS_KBN"))
                        , cursor.getString(cursor.getColumnIndex("SIYOU_ORG_CD"))
                        , cursor.getString(cursor.getColumnIndex("SIYOU_USER_CD"))
                        , cursor.getString(cursor.getColumnIndex("AST_STATUS_CD"))
			);
		}
		cursor.close();
		
		return assetRecord;
	}
	
    /**
     * 資産マスタレコードの数を取得する.
     * 
     * @param context アクティビティー
     * @return 資産マスタの数.
     */
    public static int countAssetmentMasterRecord(Context context) {
        
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();
        
        // クエリーの発行.
        final String SQL = ""
                + " SELECT  COUNT (*) "
                + " FROM ASM_ASSET_MST";
        
        // The query has no placeholders, so null is passed as the selection arguments.
        Cursor cursor = db.rawQuery(SQL, null);

        // COUNT() 関数の返り値は１行固定.
        int numRecord = 0;
        // COUNT(*) yields one row even for an empty table, so the result is 0 rather than missing
        // when the table has no records.
        if ( cursor.moveToNext ()) {
            numRecord = cursor.getInt ( 0 );
        }

        cursor.close();

        return numRecord;
    }
    
    /**
     * 資産管理コードがマスタに存在しているか. 
     * 
     * @param context アクティビティー
     * @param assetmentCode 確認する資産管理コード.
     * @return 存在する場合 true.
     */
    public static boolean isAssetmentExists(Context context, String assetmentCode) {
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();

        // クエリーの発行.
        final String SQL = ""
                + " SELECT  COUNT (*) "
                + " FROM ASM_ASSET_MST "
                + "WHERE ASSET_CD = ?";

        Cursor cursor = db.rawQuery(SQL, new String[] { assetmentCode });

        // COUNT() 関数の返り値は１行固定.
        int numRecords = 0;
        if ( cursor.moveToNext ()) {
            numRecords = cursor.getInt ( 0 );
        }

        cursor.close();
        
        // Any count above zero means present, so a code stored in several rows still gives true.
        return numRecords > 0;
    }

    /**
     * すでにサーバーに保存されているイメージの名前を取得する.
     * 
     * IMAGE_NO が空でない ASM_ASSET_MST のレコードを取り出す.
     * 
     * @param context アクティビティー
     * @return サーバー側に保存されているイメージの名前群.
     */
    public static List<AssetmentImage> getSavedServerSideAssetmentImage(Context context) {
        DBSingleton dbsing = DBSingleton.getDBSingleton( context );
        SQLiteDatabase db = dbsing.getDB();

        // クエリーの発行.
        final String SQL = ""
                + " SELECT  * "
                + " FROM ASM_ASSET_MST "
                + "WHERE IMAGE_NO <> ?";

        // The bound value is compared with IMAGE_NO; rows whose IMAGE_NO is NULL also drop out,
        // because a <> comparison against NULL is never true in SQL.
        Cursor cursor = db.rawQuery(SQL, new String[] { "" });

        List<AssetmentImage> images = new ArrayList<AssetmentImage>();
        // Each qualifying row becomes one entry, so the method returns an empty list, not null,
        // when no row matches.
        while ( cursor.moveToNext ()) {
            // Unlike the single-record lookups, IMAGE_NO is read as a String here to fit the
            // AssetmentImage constructor.
            AssetmentImage instance = new AssetmentImage(
                      cursor.getString(cursor.getColumnIndex("ASSET_CD"))
                    , cursor.getString(cursor.getColumnIndex("IMAGE_NO"))
                    , cursor.getString(cursor.getColumnIndex("IMAGE_NAME"))
            );
            images.add ( instance );
        }

        cursor.close();
        
        return images;
    }
}
