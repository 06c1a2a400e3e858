/*
 * Loads use status choices from the view VIW_SKV_USE_STATUS as USE_STATUS_KBN/USE_STATUS_NAME
 * pairs in SORT_NO order, with a blank pair first.
 */
package jp.co.zalmetix.assetment.database.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.util.DBSingleton;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 使用状態
 * 
 */
public class UseStatusDAO {

	/**
	 * 使用状態マスタ
	 * 
	 * @param context コンテクスト
	 * @return 使用状態マスタ
	 */
	public static List<Category> getUseStatus(Context context) {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		Cursor cursor = db
				.rawQuery(
						" SELECT  *  FROM VIW_SKV_USE_STATUS ORDER BY SORT_NO",
						null);
		List<Category> useStatusList = new ArrayList<Category>();
		// 先頭は空の選択肢
		useStatusList.add(new Category("", ""));
		// The cursor is read to the end and closed before returning, and with no rows the result
		// is only the blank pair, so callers always get at least one item.
		while (cursor.moveToNext()) {
			Category category = new Category(cursor.getString(cursor
					.getColumnIndex("USE_STATUS_KBN")),
					cursor.getString(cursor.getColumnIndex("USE_STATUS_NAME")));

			useStatusList.add(category);
		}
		cursor.close();
		return useStatusList;
	}

}
