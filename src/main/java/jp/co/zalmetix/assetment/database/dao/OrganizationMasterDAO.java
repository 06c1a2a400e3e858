/*
 * Loads the organization master OGM_ORG_MST in SORT_NO order as Organization objects built from
 * ORG_CD and ORG_NAME, with a blank Organization first for an unselected choice.
 */
package jp.co.zalmetix.assetment.database.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.util.DBSingleton;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 組織マスタ
 * 
 */
public class OrganizationMasterDAO {

	/**
	 * 組織マスタ
	 * 
	 * @param context コンテクスト
	 * @return 組織マスタ
	 */
	public static List<Organization> getOrganization(Context context) {
		// DB
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		Cursor cursor = db.rawQuery(" SELECT  *  FROM OGM_ORG_MST ORDER BY SORT_NO", null);
		List<Organization> organizationList = new ArrayList<Organization>();
		// 先頭は空の選択肢
		organizationList.add(new Organization("", ""));
		// Index 0 always holds the blank entry, so real organizations start at index 1, and an
		// empty table returns just that one entry.
		while (cursor.moveToNext()) {
			Organization organization = new Organization(
					cursor.getString(cursor.getColumnIndex("ORG_CD")),
					cursor.getString(cursor.getColumnIndex("ORG_NAME")));
			
			organizationList.add(organization);
		}
		cursor.close();
		return organizationList;

	}

}
