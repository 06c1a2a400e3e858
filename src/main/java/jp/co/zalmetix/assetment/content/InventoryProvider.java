/*
 * Serves the inventory table through the shared provider base class, using a private inner helper
 * whose onCreate builds that table's schema. The provider fills the inherited helper and table
 * fields on creation, and no content URI constant is declared here.
 */
package jp.co.zalmetix.assetment.content;

import android.content.Context;

import jp.co.zalmetix.assetment.database.sqlite.AssetmentSQLiteOpenHelper;

import net.sqlcipher.database.SQLiteDatabase;

public class InventoryProvider extends AssetmentContentProvider {

	@Override
	public boolean onCreate() {
		// The helper is an inner class and is bound to this provider instance.
		helper = new InventoryHelper(getContext());
		table = "inventory";

		return true;
	}

	/**
	 * inventoryテーブルヘルパークラス.
	 * 
	 */
	private class InventoryHelper extends AssetmentSQLiteOpenHelper {

		/**
		 * <code>Context</code>を指定してオブジェクトを生成します.
		 * 
		 * @param context
		 *            <code>Context</code>
		 */
		public InventoryHelper(Context context) {
			super(context);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder createTableSql = new StringBuilder();

			// テーブル作成
			createTableSql.append("CREATE TABLE inventory (");
			// id is the text primary key, so inserting a second row with an existing id fails with
			// a constraint error.
			createTableSql.append("id TEXT PRIMARY KEY,");
			createTableSql.append("classification TEXT,");
			createTableSql.append("name TEXT,");
			createTableSql.append("maker TEXT,");
			createTableSql.append("purchase_date TEXT,");
			createTableSql.append("fixed_assets_number TEXT,");
			createTableSql.append("location TEXT,");
			createTableSql.append("division TEXT,");
			createTableSql.append("user TEXT,");
			createTableSql.append("label_status TEXT,");
			createTableSql.append("use_status TEXT,");
			createTableSql.append("memo TEXT,");
			createTableSql.append("report_code TEXT,");
			createTableSql.append("picture TEXT,");
			// scanned and added are required integers, and the CHECK constraints below limit both
			// to 0 or 1, so an insert with 2 is rejected.
			createTableSql.append("scanned INTEGER NOT NULL,");
			createTableSql.append("added INTEGER NOT NULL,");
			createTableSql.append("CONSTRAINT scanned_check CHECK (scanned IN (0, 1)),");
			createTableSql.append("CONSTRAINT added_check CHECK (added IN (0, 1))");
			createTableSql.append(");");

			// The statement has no IF NOT EXISTS, so it fails if an inventory table already
			// exists.
			db.execSQL(createTableSql.toString());
		}
	}
}
