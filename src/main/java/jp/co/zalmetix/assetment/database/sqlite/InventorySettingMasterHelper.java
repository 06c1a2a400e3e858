/*
 * Opens the application database via the common helper with only the context given.
 */
package jp.co.zalmetix.assetment.database.sqlite;

import android.content.Context;

/**
 * IVS_INVENTORY_SETTING_MST のヘルパー (アプリ共通のデータベース).
 */
public class InventorySettingMasterHelper extends AssetmentSQLiteOpenHelper {

	public InventorySettingMasterHelper(Context context) {
		super(context);
	}
}
