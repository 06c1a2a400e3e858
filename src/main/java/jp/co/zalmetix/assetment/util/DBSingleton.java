/*
 * Keeps one SQLCipher database handle per application context for the DAOs. The database opens
 * lazily on the first getDB call. It stays open until close.
 */
package jp.co.zalmetix.assetment.util;

import android.content.Context;

import jp.co.zalmetix.assetment.database.sqlite.AssetmentSQLiteOpenHelper;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * アプリで1つのデータベースを保持するシングルトン.
 * すべての DAO がこのデータベースを使う. close() の後の getDB() は再度開く.
 */
public class DBSingleton {

	private static DBSingleton instance;

	private final Context context;
	private final AssetmentSQLiteOpenHelper helper;
	private SQLiteDatabase db;

	private DBSingleton(Context context) {
		this.context = context;
		this.helper = new AssetmentSQLiteOpenHelper(context);
	}

	/**
	 * アプリケーションのデータベースを保持するインスタンスを取得する.
	 *
	 * @param context コンテクスト
	 * @return インスタンス
	 */
	public static synchronized DBSingleton getDBSingleton(Context context) {
		Context application = context.getApplicationContext();
		// A different application context, such as a new test application, closes the old instance
		// and builds a fresh one.
		if (instance == null || instance.context != application) {
			if (instance != null) {
				instance.close();
			}
			instance = new DBSingleton(application);
		}
		return instance;
	}

	/**
	 * データベースを取得する. 閉じていれば開く.
	 *
	 * @return データベース
	 */
	public synchronized SQLiteDatabase getDB() {
		if (db == null) {
			// The database is opened with the key from databaseKey and reused until close() resets
			// it.
			db = helper.getWritableDatabase(AssetmentSQLiteOpenHelper.databaseKey(context));
		}
		return db;
	}

	/**
	 * データベースを閉じる.
	 */
	public synchronized void close() {
		// Setting db to null makes the next getDB open the database again.
		helper.close();
		db = null;
	}
}
