/*
 * Reads the asset status master ASS_ASSET_STATUS_MST through the shared database from DBSingleton,
 * either as a whole code/name list for a selector or one row at a time by ASSET_STATUS_CD. The two
 * lookups run the same query and differ only in the column they return, INVENTORY_REPORT_CD or
 * ADD_INVENTORY_REPORT_CD, with an empty string when the code has no row.
 */
package jp.co.zalmetix.assetment.database.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.util.DBSingleton;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 棚卸状況マスタ
 *
 */
public class InventoryStatusMasterDAO {

	/**
	 * 棚卸状況マスタ
	 * 
	 * @param context コンテクスト
	 * @return 棚卸状況マスタ
	 */
	public static List<Category> getInventoryStatus(Context context) {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context)
				.getDB();
		// SORT_NO gives the display order, and the list below keeps it after the blank entry at
		// index 0, so a table of n rows yields n+1 entries.
		Cursor cursor = db.rawQuery(" SELECT  *  FROM ASS_ASSET_STATUS_MST ORDER BY SORT_NO", null);
		List<Category> inventoryStatusList = new ArrayList<Category>();
		// 先頭は空の選択肢
		inventoryStatusList.add(new Category("", ""));
		while (cursor.moveToNext()) {
			Category category = new Category(cursor.getString(cursor.getColumnIndex("ASSET_STATUS_CD")),
					cursor.getString(cursor.getColumnIndex("ASSET_STATUS_NAME")));
			// 登録
			inventoryStatusList.add(category);
		}
		cursor.close();
		return inventoryStatusList;
	}
	
	/**
	 * 棚卸報告コード
	 * 
	 *  @param context コンテクスト
	 *  @param assetStatusCode 資産状態コード
	 *  @return 棚卸報告コード
	 */
	public static String getInventoryReportCd(
			Context context,
			String assetStatusCode) {
		SQLiteDatabase db = 
				DBSingleton.getDBSingleton(context).getDB();
		String  inventoryReportCode = "";
		Cursor cursor = db.rawQuery(
				" SELECT  *  FROM ASS_ASSET_STATUS_MST WHERE ASSET_STATUS_CD = ?  ORDER BY SORT_NO", 
				new String[]{assetStatusCode});
		// Only the first matching row is read, so if ASSET_STATUS_CD were duplicated the one that
		// SORT_NO puts first wins; with no match the initial empty string is returned.
		if (cursor.moveToNext()) {
			inventoryReportCode = cursor.getString(
					cursor.getColumnIndex("INVENTORY_REPORT_CD"));
			cursor.close();
		} else {
			cursor.close();
		}
		return inventoryReportCode;
	}
	
	/**
	 * 追加棚卸報告コード
	 * 
	 *  @param context コンテクスト
	 *  @param assetStatusCode 資産状態コード
	 *  @return 棚卸報告コード
	 */
	public static String getInventoryAddReportCd(
			Context context,
			String assetStatusCode) {
		SQLiteDatabase db = 
				DBSingleton.getDBSingleton(context).getDB();
		String addInventoryReportCd = "";
		Cursor cursor = db.rawQuery(
				" SELECT  *  FROM ASS_ASSET_STATUS_MST WHERE ASSET_STATUS_CD = ?  ORDER BY SORT_NO", 
				new String[]{assetStatusCode});
		// Same lookup as getInventoryReportCd, reading ADD_INVENTORY_REPORT_CD instead, with the
		// same first-row and empty-string rules.
		if (cursor.moveToNext()) {
			addInventoryReportCd = cursor.getString(
					cursor.getColumnIndex("ADD_INVENTORY_REPORT_CD"));
			cursor.close();
		} else {
			cursor.close();
		}
		return addInventoryReportCd;
	}

}
