/*
 * Passes the context to the shared helper and adds no behaviour of its own.
 */
package jp.co.zalmetix.assetment.database.sqlite;

import android.content.Context;

/**
 * VIW_SKV_LABEL_STATUS のヘルパー (アプリ共通のデータベース).
 */
public class LabelStatusHelper extends AssetmentSQLiteOpenHelper {

	public LabelStatusHelper(Context context) {
		super(context);
	}
}
