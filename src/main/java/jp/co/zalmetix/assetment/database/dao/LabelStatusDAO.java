/*
 * Loads the label status choices from the view VIW_SKV_LABEL_STATUS in SORT_NO order as code/name
 * pairs, with a blank pair first so a selector can show no choice.
 */
package jp.co.zalmetix.assetment.database.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.util.DBSingleton;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * ラベル状態
 * 
 */
public class LabelStatusDAO {

	/**
	 * ラベル状態マスタ
	 * 
	 * @param context コンテクスト
	 * @return ラベル状態マスタ
	 */
	public static List<Category> getLabelStatus(Context context) {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context)
				.getDB();
		Cursor cursor = db.rawQuery(" SELECT  *  FROM VIW_SKV_LABEL_STATUS ORDER BY SORT_NO", null);
		List<Category> labelStatusList = new ArrayList<Category>();
		// 先頭は空の選択肢
		labelStatusList.add(new Category("", ""));
		while (cursor.moveToNext()) {
			// LABEL_STATUS_KBN becomes the code and LABEL_STATUS_NAME the name, and every row is
			// added, duplicates included.
			Category category = new Category(cursor.getString(cursor.getColumnIndex("LABEL_STATUS_KBN")),
					cursor.getString(cursor.getColumnIndex("LABEL_STATUS_NAME")));
			// 登録
			labelStatusList.add(category);
		}
		cursor.close();
		return labelStatusList;
	}

}
