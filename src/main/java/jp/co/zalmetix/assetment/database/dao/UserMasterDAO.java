/*
 * Reads the user master USM_USER_MST in three ways: the full list in SORT_NO order with a blank
 * User first, a map from each asset's ASSET_CD to the name of the user in its SIYOU_USER_CD, and
 * the name for one user code.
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
 * ユーザマスタ
 * 
 */
public class UserMasterDAO {

	/**
	 * ユーザマスタ
	 * 
	 * @param context コンテクスト
	 * @param organization 組織
	 * @return ユーザマスタ
	 */
	public static List<User> getUserMaster(
			Context context,
			Organization organization) {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		// The empty argument array binds nothing, matching the query's lack of placeholders.
		Cursor cursor = db.rawQuery(
						" SELECT  *  FROM USM_USER_MST ORDER BY SORT_NO", new String[] {});
		List<User> useUserList = new ArrayList<User>();
		// 先頭は空の選択肢
		useUserList.add(new User("", ""));
		while (cursor.moveToNext()) {
			User user = new User(cursor.getString(cursor
					.getColumnIndex("USER_CD")),
					cursor.getString(cursor.getColumnIndex("USER_NAME")));
			useUserList.add(user);
		}
		cursor.close();
		return useUserList;
	}
	/**
	 * 資産情報IDの使用者名を取得する
	 * 
	 * @param context コンテクスト
	 * @return 資産情報IDの使用者名
	 */
	public static HashMap<String, String> getDifferenceUserMaster(Context context) {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		// This is an inner join, so assets whose SIYOU_USER_CD matches no user are absent from the
		// map, and the ORDER BY does not carry into a HashMap; a repeated ASSET_CD would keep the
		// last row read.
		String sql=" SELECT USM_USER_MST.USER_NAME,ASM_ASSET_MST.ASSET_CD FROM USM_USER_MST,ASM_ASSET_MST WHERE USM_USER_MST.USER_CD=ASM_ASSET_MST.SIYOU_USER_CD ORDER BY USM_USER_MST.SORT_NO";
		
		Cursor cursor = db.rawQuery(sql, null);
		HashMap<String, String> useUserMap = new HashMap<String, String>();
		
		while (cursor.moveToNext()) {
			useUserMap.put(cursor.getString(cursor.getColumnIndex("ASSET_CD")),
						   cursor.getString(cursor.getColumnIndex("USER_NAME")));
		}
		
		cursor.close();
		return useUserMap;
	}
	/**
	 * 棚卸担当者に対応するユーザ名を取得
	 * 
	 * @param context コンテクスト
	 * @param user_cd ユーザコード
	 * @return ユーザ名
	 */
	public static String getOperationUserName(Context context, String user_cd) {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		String sql=" SELECT USM_USER_MST.USER_NAME FROM USM_USER_MST WHERE USM_USER_MST.USER_CD =? ";
		
		Cursor cursor = db.rawQuery(sql, new String[] { user_cd });
		// Column 0 is USER_NAME, the only selected column; if several rows shared the code only
		// the first is used, and an unknown code returns an empty string.
		if(cursor.moveToNext()){
		  String  operationUserName=cursor.getString(0);
		  cursor.close();
		  return operationUserName;
		}else{
		cursor.close();
		return "";
		}
	}
}
