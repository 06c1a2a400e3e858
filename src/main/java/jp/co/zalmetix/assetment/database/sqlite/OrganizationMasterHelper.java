/*
 * Reuses the common helper constructor and defines no further members of its own.
 */
package jp.co.zalmetix.assetment.database.sqlite;

import android.content.Context;

/**
 * OGM_ORG_MST のヘルパー (アプリ共通のデータベース).
 */
public class OrganizationMasterHelper extends AssetmentSQLiteOpenHelper {

	public OrganizationMasterHelper(Context context) {
		super(context);
	}
}
