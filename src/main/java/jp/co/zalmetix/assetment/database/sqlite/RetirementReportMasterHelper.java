/*
 * Opens the application database via AssetmentSQLiteOpenHelper and adds nothing beyond the
 * constructor.
 */
package jp.co.zalmetix.assetment.database.sqlite;

import android.content.Context;

/**
 * TBL_RETIREMENT_REPORT_MST のヘルパー (アプリ共通のデータベース).
 */
public class RetirementReportMasterHelper extends AssetmentSQLiteOpenHelper {

	public RetirementReportMasterHelper(Context context) {
		super(context);
	}
}
