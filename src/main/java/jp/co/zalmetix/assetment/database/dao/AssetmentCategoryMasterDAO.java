/*
 * Reads the asset category master through the database held by DBSingleton. One method lists every
 * category in SORT_NO order behind a blank entry, and the other looks up a single name by its
 * code. Each method runs a raw query, copies the columns it needs and closes the cursor before
 * returning.
 */
package jp.co.zalmetix.assetment.database.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.util.DBSingleton;

import net.sqlcipher.database.SQLiteDatabase;

public class AssetmentCategoryMasterDAO {

	/**
	 * 資産カテゴリマスタを取得
	 * 
	 * @param context
	 * @return 先頭に空のカテゴリを含む資産カテゴリのリスト
	 */
	public static List<Category> getAssetmentCategory(Context context) {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		// リスト開放/設定
		List<Category> assetmentCategoryList = null;
		assetmentCategoryList = new ArrayList<Category>();
		// A blank code and name pair always goes first, so a table of 5 rows yields a list of 6
		// items, and an empty table still yields 1.
		Category allNullAssetmentCategory = new Category("", "");
		assetmentCategoryList.add(allNullAssetmentCategory);
		// 資産カテゴリマスターを読み取る
		Cursor cursor = db.rawQuery(" SELECT  *  FROM ASC_ASSET_CATEGORY_MST ORDER BY SORT_NO", null);
		// Columns are found by name, so the SELECT * order does not matter here.
		while (cursor.moveToNext()) {
			// 資産カテゴリ
			Category assetmentCategory = null;
			assetmentCategory = new Category(cursor.getString(cursor.getColumnIndex("AST_CTG_CD")),
					cursor.getString(cursor.getColumnIndex("AST_CTG_NAME")));

			assetmentCategoryList.add(assetmentCategory);
		}
		cursor.close();
		return assetmentCategoryList;
	}

	/**
	 * 資産カテゴリコードを指定して資産カテゴリ名を取得
	 * 
	 * @param context
	 * @param assetmentCategoryCode
	 *            資産カテゴリコード
	 * @return 資産カテゴリ名(該当なしの場合はnull)
	 */
	public static String getAssetmentCategoryName(Context context, String assetmentCategoryCode) {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		String assetmentCategoryName = null;
		// 資産カテゴリマスターを読み取る
		Cursor cursor = db.rawQuery(" SELECT  *  FROM ASC_ASSET_CATEGORY_MST WHERE AST_CTG_CD = ? ",
				new String[] { assetmentCategoryCode });
		// On a fresh cursor, moveToNext moves to the first row. Only that row is read, and the
		// name stays null when no row has the code.
		if (cursor.moveToNext()) {
			assetmentCategoryName = cursor.getString(cursor.getColumnIndex("AST_CTG_NAME"));
		}
		cursor.close();
		return assetmentCategoryName;
	}
}
