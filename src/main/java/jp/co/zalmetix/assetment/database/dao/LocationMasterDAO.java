/*
 * Loads the location master LCM_LOCATION_MST as LOC_CD/LOC_NAME pairs in SORT_NO order, preceded
 * by a blank pair, for use as a selection list.
 */
package jp.co.zalmetix.assetment.database.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.util.DBSingleton;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * ロケーションマスタ
 * 
 */
public class LocationMasterDAO {

	/**
	 * ロケーションマスタ
	 * 
	 * @param context コンテクスト
	 * @return ロケーションマスタ
	 */
	public static List<Category> getLocation(Context context) {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		Cursor cursor = db.rawQuery(" SELECT  *  FROM LCM_LOCATION_MST ORDER BY SORT_NO", null);
		List<Category> locationList = new ArrayList<Category>();
		// ロケーション
		locationList.add(new Category("", ""));
		// 結果
		while (cursor.moveToNext()) {
			Category category = new Category(cursor.getString(cursor
					.getColumnIndex("LOC_CD")), cursor.getString(cursor
					.getColumnIndex("LOC_NAME")));
			// Rows are appended after the blank entry, so an empty table still yields a one-item
			// list rather than an empty one.
			locationList.add(category);
		}
		// 閉じる
		cursor.close();
		return locationList;
	}

}
