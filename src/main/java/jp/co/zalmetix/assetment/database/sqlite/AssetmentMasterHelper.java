/*
 * Uses the shared AssetmentSQLiteOpenHelper setup and adds no members of its own.
 */
package jp.co.zalmetix.assetment.database.sqlite;

import android.content.Context;

/**
 * ASM_ASSET_MST のヘルパー (アプリ共通のデータベース).
 */
public class AssetmentMasterHelper extends AssetmentSQLiteOpenHelper {

	public AssetmentMasterHelper(Context context) {
		super(context);
	}
}
