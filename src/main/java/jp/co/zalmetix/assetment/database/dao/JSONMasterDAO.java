/*
 * Copies each object of a JSON array into a row of the named table inside one transaction,
 * building one INSERT per object from its keys as quoted column names and its values as escaped
 * string literals. Any thrown JSONException or SQL error skips setTransactionSuccessful, so
 * endTransaction rolls back every row of the batch.
 */
package jp.co.zalmetix.assetment.database.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import java.util.Iterator;

import jp.co.zalmetix.assetment.util.DBSingleton;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各マスタ管理DAO
 * JSON管理
 */
public class JSONMasterDAO {
		
	/**
	 * JSON情報の登録
	 * JSONファイル情報を対応するTBLに登録するメソッド
	 *
	 * @param context コンテクスト
	 *  @param tableName テーブル名
	 *  @param jsonArray JSON配列
	 *  @throws JSONException JSON変換エラー
	 */
	public static void insertJSONRecords(
			Context context, 
			String tableName,
			JSONArray jsonArray) 
		throws JSONException {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		db.beginTransaction();
		try {
			StringBuilder keyName = new StringBuilder();
			StringBuilder valueName = new StringBuilder();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Iterator<?> iter = jsonObject.keys();
				// 既に存在する資産は登録しない
				if (tableName.equals("ASM_ASSET_MST"))  {
					// For the asset master, an object whose ASSET_CD is already stored is skipped
					// before anything is appended, so the builders cleared at the end of the last
					// pass stay empty for the next object.
					String assetCd = jsonObject.getString("ASSET_CD");
					if (AssetmentMasterDAO.isAssetmentExists(context, assetCd)) {
						continue;
					}
				}
				while (iter.hasNext()) {
					String key = (String) iter.next();
					keyName.append(quoteIdentifier(key)).append(", ");
					String value = DatabaseUtils.sqlEscapeString(jsonObject.getString(key));
					valueName.append(value);
					valueName.append(", ");
				}
				// 末尾の区切り文字を削除
				keyName.delete(keyName.lastIndexOf(","), keyName.length() - 1);
				// Each delete trims the last comma but keeps the final space, so "A", "B",
				// becomes "A", "B" . An object with no keys leaves lastIndexOf at -1, which makes
				// delete throw and rolls back the batch.
				valueName.delete(valueName.lastIndexOf(","), valueName.length() - 1);
				db.execSQL(" INSERT INTO " + quoteIdentifier(tableName) + " ( " + keyName.toString() + " ) "
									+ " VALUES " + " ( " + valueName.toString() + " ) ");
				valueName.delete(0, valueName.length());
				keyName.delete(0, keyName.length());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * テーブル名・カラム名を識別子として引用符で囲む
	 *
	 * @param name 名前
	 * @return 引用符付きの名前
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
