/*
 * Gives subclasses the four ContentProvider data operations over one table. Each operation opens
 * the SQLCipher database with the key from AssetmentSQLiteOpenHelper.databaseKey. The helper and
 * table fields must be set before the first call.
 */
package jp.co.zalmetix.assetment.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import jp.co.zalmetix.assetment.database.sqlite.AssetmentSQLiteOpenHelper;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 各テーブルの ContentProvider の基底クラス.
 * サブクラスが onCreate で設定した helper と table に対して操作を行う.
 */
public abstract class AssetmentContentProvider extends ContentProvider {

	protected SQLiteOpenHelper helper;
	protected String table;

	private SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase(AssetmentSQLiteOpenHelper.databaseKey(getContext()));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri does not narrow the rows; only selection and selectionArgs do, and no grouping
		// is applied.
		return getDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new row id is appended to the uri. A failed insert returns -1, which gives a uri
		// ending in /-1.
		return ContentUris.withAppendedId(uri, getDatabase().insert(table, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return getDatabase().update(table, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return getDatabase().delete(table, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Every uri gets the directory type, for example an authority a.b gives
		// vnd.android.cursor.dir/vnd.a.b.
		return "vnd.android.cursor.dir/vnd." + uri.getAuthority();
	}
}
