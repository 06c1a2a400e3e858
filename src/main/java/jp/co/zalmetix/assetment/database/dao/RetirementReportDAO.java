/*
 * Stores and reads the retirement report header in TBL_RETIREMENT_REPORT_MST and collects its
 * unsent asset rows from TBL_ASSET_RETIREMENT_TRN. saveRetirementReport chooses between update and
 * insert by counting header rows with the previous date, and an update also marks every retirement
 * row unsent. unsentRetirementReport then pairs the first header row with the rows whose SEND_FLG
 * is 0.
 */
package jp.co.zalmetix.assetment.database.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.util.DBSingleton;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 除棚報告DAO
 * 
 */
public class RetirementReportDAO {

	/**
	 * 除棚報告を取得する
	 * 
	 * @param context コンテクスト
	 * @return 除棚報告
	 */
	public static RetirementReport getRetirementReport(Context context) {
		RetirementReport result = null;
		
		SQLiteDatabase db = DBSingleton.getDBSingleton(context)
				.getDB();
		Cursor cursor = db.rawQuery(
				" SELECT  *  FROM TBL_RETIREMENT_REPORT_MST", null);
		List<RetirementReport> retirementReports = new ArrayList<RetirementReport>();
		while (cursor.moveToNext()) {
			RetirementReport retirementReport = new RetirementReport(cursor
					.getString(cursor.getColumnIndex("RETIREMENT_YMD")),
					cursor.getString(cursor.getColumnIndex("RETIREMENT_MEMO")));
			retirementReports.add(retirementReport);
		}
		cursor.close();
		// 先頭の1件のみ返す
		if(retirementReports.size()>0){
			// The query has no ORDER BY, so with several header rows the one returned is whichever
			// SQLite yields first, and an empty table gives null.
			result = retirementReports.get(0);
		}
		return result;
	}

	/**
	 * 除棚報告を保存する
	 * 
	 * @param context コンテクスト
	 * @param beforeRetirementDate 除棚日（変更前）
	 * @param afterRetirementDate 除棚日（変更後）
	 * @param retirementMemo 除棚メモ
	 */
	public static void saveRetirementReport(
			Context context,
			String beforeRetirementDate,
			String afterRetirementDate,
			String retirementMemo) {
		// Keyed by the previous date: if a row with beforeRetirementDate exists it is rewritten
		// with the new date and memo, otherwise a new row is added with afterRetirementDate,
		// leaving any other header rows in place.
		if (containsRetirementReport(context, beforeRetirementDate)) {
			updateRetirementReport(context, beforeRetirementDate,
					afterRetirementDate, retirementMemo);
			
		} else {
			
			insertRetirementReport(context, afterRetirementDate, retirementMemo);
		}
	}

	/**
	 * 除棚報告が存在するかどうかを判断する
	 * 
	 * @param context コンテクスト
	 * @param retirementDate 除棚日
	 * @return 除棚報告
	 */
	private static boolean containsRetirementReport(
			Context context,
			String retirementDate) {
		// Starts true and is cleared only when the COUNT is zero; count also stays 0 if the cursor
		// returns no row.
		boolean result = true;
		SQLiteDatabase db = DBSingleton.getDBSingleton(context)
				.getDB();
		Cursor cursor = null;
		int count = 0;
		try {
			
			cursor = db.rawQuery(" SELECT  COUNT (*)  FROM TBL_RETIREMENT_REPORT_MST "
									+ "WHERE RETIREMENT_YMD = ?",
									new String[] { retirementDate });
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (count <= 0) {
			result = false;
		}
		return result;
	}

	/**
	 * 除棚報告を更新する
	 * 
	 * @param context コンテクスト
	 * @param beforeRetirementDate 除棚日（変更前）
	 * @param afterRetirementDate 除棚日（変更後）
	 * @param retirementMemo 除棚メモ
	 */
	private static void updateRetirementReport(
			Context context,
			String beforeRetirementDate,
			String afterRetirementDate,
			String retirementMemo) {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context)
				.getDB();
		// Rewrites the row matched by the old date, and the next statement sets SEND_FLG 0 on
		// every row of TBL_ASSET_RETIREMENT_TRN, not only those tied to this date, so
		// unsentRetirementReport returns all of them again.
		db.execSQL(
				" UPDATE TBL_RETIREMENT_REPORT_MST SET RETIREMENT_YMD = ?, RETIREMENT_MEMO = ? WHERE RETIREMENT_YMD = ? ",
				new String[] { afterRetirementDate, retirementMemo,
						beforeRetirementDate });
		// 全件を未送信に戻す
		db.execSQL(" UPDATE TBL_ASSET_RETIREMENT_TRN SET SEND_FLG = ? ",
				new String[] { "0" });
	}

	/**
	 * 除棚報告を登録する
	 * 
	 * @param context コンテクスト
	 * @param retirementDate 除棚日
	 * @param retirementMemo 除棚メモ
	 */
	private static void insertRetirementReport(
			Context context,
			String retirementDate,
			String retirementMemo) {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context)
				.getDB();
		// Nothing here checks for an existing row; saveRetirementReport calls this only after
		// finding no row with the previous date.
		db.execSQL(
				" INSERT INTO TBL_RETIREMENT_REPORT_MST ( RETIREMENT_YMD, RETIREMENT_MEMO ) "
						+ " VALUES " + " ( ?, ? ) ", new String[] {
						retirementDate, retirementMemo });
	}

	/**
	 * 未送信の除棚を取得する
	 * 
	 * @param context コンテクスト
	 * @return 未送信の除棚
	 */
	public static RetirementReport unsentRetirementReport(Context context) {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context)
				.getDB();
		Cursor cursor = db.rawQuery(
				" SELECT  *  FROM TBL_RETIREMENT_REPORT_MST", null);
		String retirementDate = null;
		String retirementMemo = null;
		// Only the first header row is read, and with an empty table the date and memo stay null,
		// yet a report object is still returned.
		if (cursor.moveToNext()) {
			retirementDate = cursor.getString(cursor
					.getColumnIndex("RETIREMENT_YMD"));
			retirementMemo = cursor.getString(cursor
					.getColumnIndex("RETIREMENT_MEMO"));
		}
		cursor.close();
		// SEND_FLG = 0 selects the unsent rows, so each Retirement built here carries sendFlag 0,
		// in SORT_NO order.
		cursor = db.rawQuery(" SELECT  *  FROM TBL_ASSET_RETIREMENT_TRN WHERE SEND_FLG = ?  ORDER BY SORT_NO",
				new String[] { "0" });
		List<Retirement> retirements = new ArrayList<Retirement>();
		while (cursor.moveToNext()) {
			Retirement retirement = new Retirement(cursor.getString(cursor
					.getColumnIndex("ASSET_CD")),
					cursor.getInt(cursor.getColumnIndex("SEND_FLG")),
					cursor.getInt(cursor.getColumnIndex("SORT_NO")));
			retirements.add(retirement);
		}
		cursor.close();
		// 除棚報告
		return new RetirementReport(
				retirementDate, retirementMemo, retirements);
	}

}
