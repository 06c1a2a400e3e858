/*
 * Opens the shared database through the common helper constructor and adds nothing of its own.
 */
package jp.co.zalmetix.assetment.database.sqlite;

import android.content.Context;

/**
 * TBL_ASSET_RETIREMENT_TRN のヘルパー (アプリ共通のデータベース).
 */
public class AssetmentRetirementTransactionHelper extends AssetmentSQLiteOpenHelper {

	public AssetmentRetirementTransactionHelper(Context context) {
		super(context);
	}
}
