/*
 * Opens the shared database through AssetmentSQLiteOpenHelper using only the context.
 */
package jp.co.zalmetix.assetment.database.sqlite;

import android.content.Context;

/**
 * LCM_LOCATION_MST のヘルパー (アプリ共通のデータベース).
 */
public class LocationMasterHelper extends AssetmentSQLiteOpenHelper {

	public LocationMasterHelper(Context context) {
		super(context);
	}
}
