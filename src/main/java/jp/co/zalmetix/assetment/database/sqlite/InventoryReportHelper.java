/*
 * Passes the context straight to AssetmentSQLiteOpenHelper and defines no further behaviour.
 */
package jp.co.zalmetix.assetment.database.sqlite;

import android.content.Context;

/**
 * VIW_SKV_INVENTORY_REPORT のヘルパー (アプリ共通のデータベース).
 */
public class InventoryReportHelper extends AssetmentSQLiteOpenHelper {

	public InventoryReportHelper(Context context) {
		super(context);
	}
}
