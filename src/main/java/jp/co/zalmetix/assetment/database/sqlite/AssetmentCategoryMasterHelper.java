/*
 * Passes only the context to AssetmentSQLiteOpenHelper and adds no behaviour of its own.
 */
package jp.co.zalmetix.assetment.database.sqlite;

import android.content.Context;

/**
 * ASC_ASSET_CATEGORY_MST のヘルパー (アプリ共通のデータベース).
 */
public class AssetmentCategoryMasterHelper extends AssetmentSQLiteOpenHelper {

	public AssetmentCategoryMasterHelper(Context context) {
		super(context);
	}
}
