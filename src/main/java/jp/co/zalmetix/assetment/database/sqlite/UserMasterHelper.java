/*
 * Uses the AssetmentSQLiteOpenHelper setup unchanged, with only the context given.
 */
package jp.co.zalmetix.assetment.database.sqlite;

import android.content.Context;

/**
 * USM_USER_MST のヘルパー (アプリ共通のデータベース).
 */
public class UserMasterHelper extends AssetmentSQLiteOpenHelper {

	public UserMasterHelper(Context context) {
		super(context);
	}
}
