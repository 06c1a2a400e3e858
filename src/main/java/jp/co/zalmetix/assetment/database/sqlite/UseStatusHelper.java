/*
 * Passes the context straight to the shared helper and has no other behaviour.
 */
package jp.co.zalmetix.assetment.database.sqlite;

import android.content.Context;

/**
 * VIW_SKV_USE_STATUS のヘルパー (アプリ共通のデータベース).
 */
public class UseStatusHelper extends AssetmentSQLiteOpenHelper {

	public UseStatusHelper(Context context) {
		super(context);
	}
}
