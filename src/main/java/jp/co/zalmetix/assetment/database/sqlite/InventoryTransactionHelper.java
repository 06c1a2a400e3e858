/*
 * Reuses the AssetmentSQLiteOpenHelper constructor unchanged and adds no members of its own.
 */
package jp.co.zalmetix.assetment.database.sqlite;

import android.content.Context;

/**
 * IVT_INVENTORY_TRN のヘルパー (アプリ共通のデータベース).
 */
public class InventoryTransactionHelper extends AssetmentSQLiteOpenHelper {

	public InventoryTransactionHelper(Context context) {
		super(context);
	}
}
