/*
 * Opens the application database through AssetmentSQLiteOpenHelper using only the context.
 */
package jp.co.zalmetix.assetment.database.sqlite;

import android.content.Context;

/**
 * ASS_ASSET_STATUS_MST のヘルパー (アプリ共通のデータベース).
 */
public class AssetStatusMasterHelper extends AssetmentSQLiteOpenHelper {

	public AssetStatusMasterHelper(Context context) {
		super(context);
	}
}
