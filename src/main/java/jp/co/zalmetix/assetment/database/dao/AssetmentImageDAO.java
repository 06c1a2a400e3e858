/*
 * Finds the images that still need sending for an inventory period and setting, and clears the
 * picture flag once one is sent. unsentAssetmentImage joins inventory transactions to the asset
 * master. It keeps rows whose picture and send flags are "1" and whose image name starts with
 * LOCAL/. successSendAssetmentImage then sets PICTURE_FLG to 0 for one asset, so the same query no
 * longer returns that asset.
 */
package jp.co.zalmetix.assetment.database.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.util.DBSingleton;

import net.sqlcipher.database.SQLiteDatabase;

public class AssetmentImageDAO {

	/**
	 * 棚卸年月、棚卸種別を指定して未送信画像を抽出します.
	 * 
	 * @param context
	 *            <code>Context</code>
	 * @param inventoryYM
	 *            棚卸年月
	 * @param inventorySettingCode
	 *            棚卸種別
	 * @return <code>List<AssetmentImage></code>
	 */
	public static List<AssetmentImage> unsentAssetmentImage(Context context, String inventoryYM,
			String inventorySettingCode) {

		// A null asset code adds no asset condition, so every matching asset in the period and
		// setting is returned.
		return unsentAssetmentImage(context, inventoryYM, inventorySettingCode, null);
	}

	/**
	 * 棚卸年月、棚卸種別を指定して未送信画像を抽出します.
	 * 
	 * @param context
	 *            <code>Context</code>
	 * @param inventoryYM
	 *            棚卸年月
	 * @param inventorySettingCode
	 *            棚卸種別
	 * @param assetmentCode
	 *            資産コード(nullの場合は絞り込みなし)
	 * @return <code>List<AssetmentImage></code>
	 */
	public static List<AssetmentImage> unsentAssetmentImage(Context context, String inventoryYM,
			String inventorySettingCode, String assetmentCode) {

		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		// 棚卸年月、棚卸種別条件
		String sql;
		Cursor cursor = null;
		// The IMAGE_NAME LIKE test sits in WHERE, so transaction rows with no matching asset drop
		// out, because their joined name is NULL and never matches.
		sql = " SELECT ASM_ASSET_MST.ASSET_CD, ASM_ASSET_MST.IMAGE_NO, ASM_ASSET_MST.IMAGE_NAME "
				+ "FROM IVT_INVENTORY_TRN " + "LEFT OUTER JOIN ASM_ASSET_MST ON ( IVT_INVENTORY_TRN.ASSET_CD = ASM_ASSET_MST.ASSET_CD ) "
				+ " WHERE IVT_INVENTORY_TRN.INVENTORY_YM = ? " + " AND IVT_INVENTORY_TRN.INVENTORY_SETTING_CD = ? "
				+ " AND IVT_INVENTORY_TRN.PICTURE_FLG = ?" + " AND IVT_INVENTORY_TRN.SEND_FLG = ?" + " AND ASM_ASSET_MST.IMAGE_NAME LIKE ?";

		//asset_mst.image_nameの先頭文字列「LOCAL/」で絞り込む
		if (assetmentCode != null) {
			// 資産の指定があった場合は、そのコードで絞り込む
			cursor = db.rawQuery(sql + " AND ASM_ASSET_MST.ASSET_CD = ?", new String[] { inventoryYM,
					inventorySettingCode, "1", "1", AssetmentImage.LOCAL_IMAGE_FILE_PATH + "%", assetmentCode });
		} else {
			// 資産の指定なしならそのまま
			cursor = db.rawQuery(sql, new String[] { inventoryYM, inventorySettingCode, "1", "1", AssetmentImage.LOCAL_IMAGE_FILE_PATH + "%" });
		}
		
		// リスト開放/設定
		List<AssetmentImage> assetmentImageRecords = null;
		assetmentImageRecords = new ArrayList<AssetmentImage>();
		AssetmentImage assetmentImageRecord;

		while (cursor.moveToNext()) {
			// 棚卸データ
			assetmentImageRecord = new AssetmentImage(cursor.getString(0), cursor.getString(1), cursor.getString(2));
			assetmentImageRecords.add(assetmentImageRecord);
		}
		cursor.close();

		return assetmentImageRecords;
	}

	/**
	 * Assetment画像の送信成功処理（画像を送信した場合に画像フラグを落とす）
	 * 
	 * @param context
	 * @param yearMonth
	 *            年月
	 * @param settingCode
	 *            設定コード
	 * @param assetmentCode
	 *            資産コード
	 */
	public static void successSendAssetmentImage(Context context, String yearMonth, String settingCode,
			String assetmentCode) {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();

		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE IVT_INVENTORY_TRN");
		sql.append(" SET PICTURE_FLG = ? ");
		sql.append(" WHERE INVENTORY_YM = ? ");
		sql.append(" AND INVENTORY_SETTING_CD = ? ");
		sql.append(" AND ASSET_CD = ? ");

		// Only PICTURE_FLG is reset to "0", and SEND_FLG keeps its value. Matching is on period,
		// setting and asset, so every transaction row for that asset in that period and setting is
		// updated.
		db.execSQL(sql.toString(), new String[] { "0", yearMonth, settingCode, assetmentCode });
	}
}
