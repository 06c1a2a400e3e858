/*
 * Reads and writes stocktaking rows in IVT_INVENTORY_TRN. Each row is keyed by year-month, setting
 * code and asset code, and every database call goes through the handle that DBSingleton returns
 * for the context. The list and count queries build their SQL from three ints kept in the "login"
 * preferences: a filter, a sort field and a sort direction. The same preferences supply the user
 * code stamped on writes. SEND_FLG drives uploading: inserts and scans set it to 1,
 * updateInventoryTransaction writes whatever the Inventory carries,
 * unsentInventoryTransactionRecord reads the rows at 1, and successSend resets them to 0.
 */
package jp.co.zalmetix.assetment.database.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.zalmetix.assetment.util.DBSingleton;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Stateless holder of static methods with no fields, so calls can come in any order and need
 * nothing but a Context.
 */
public class InventoryTransactionDAO {

	/**
	 * Counts the rows the paged list would show for the group's year-month and setting code. It
	 * builds its SQL from the same filter branches and join subqueries as
	 * getInventoryTransactionListByInventorySettingGroup, so the count matches the list's row set.
	 * The ORDER BY built here does not change the value count(*) returns.
	 */
	public static int getInventoryTransactionListCountByInventorySettingGroup(
			Context context, InventorySettingGroup inventorySettingGroup){
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		
		int count = 0;
		SharedPreferences pref = context.getSharedPreferences(
				"login", Context.MODE_PRIVATE);
		
		//条件分岐
		int filter_setting = pref.getInt("FILTER_SETTING", 0);
		String FILTER_SETTINGWHERE;
		String[] args;
		// The bind array must match the placeholders: two for year-month and setting code, plus
		// one for filter 1 or 2.
		if (filter_setting == 1){
			// Filter 1 keeps finished rows (END_FLG 1), filter 2 unfinished ones (END_FLG 0),
			// filter 3 rows whose report is shown red, as the list does; other settings apply no
			// filter.
			FILTER_SETTINGWHERE=" AND IVT_INVENTORY_TRN.END_FLG = ? ";
			args = new String[] {inventorySettingGroup.getInventoryYearMonth(),
			inventorySettingGroup.getInventorySettingCode(),Inventory.INVENTORY_END_STRING};
		}else if(filter_setting== 2){
			FILTER_SETTINGWHERE=" AND IVT_INVENTORY_TRN.END_FLG = ? ";
			args = new String[] {inventorySettingGroup.getInventoryYearMonth(),
			inventorySettingGroup.getInventorySettingCode(),Inventory.INVENTORY_NOT_YET_STRING};
		}else if(filter_setting== 3){
			FILTER_SETTINGWHERE=" AND IVT_INVENTORY_TRN.INVENTORY_REPORT_CD=VIW_SKV_INVENTORY_REPORT.INVENTORY_REPORT_CD AND COLOR_KBN = 'red'";
			args = new String[] {inventorySettingGroup.getInventoryYearMonth(),
			inventorySettingGroup.getInventorySettingCode()};
			}
		else{
			//指定なし
			FILTER_SETTINGWHERE="";
			args = new String[] {inventorySettingGroup.getInventoryYearMonth(),
			inventorySettingGroup.getInventorySettingCode()};
		}
		
		//取得して優先させる項目と昇順降順の判断
		int SORT_FIELD = pref.getInt("SORT_FIELD", 0);
		//int 0:desc それ以外:asc
		int SORT_TYPE = pref.getInt("SORT_TYPE", 0);
		String orderby="";
		if (SORT_TYPE == 0)
			orderby = " DESC ";
		else
			orderby = " ASC ";
		
		//ソート項目ごとのジョインのテーブル名とカラム名
		String join_table = "";
		String join_column = "";
		// Each branch joins a subquery aliased location on ASSET_CD. Fields 1, 3 and 2 add SORT_NO
		// from the location, organisation or user master, reached through the asset's LOC_CD,
		// SIYOU_ORG_CD or SIYOU_USER_CD.
		if(SORT_FIELD == 1){
			//場所
			join_table =" left join ( SELECT ASM_ASSET_MST.ASSET_CD,ASM_ASSET_MST.AST_STATUS_CD,LCM_LOCATION_MST.SORT_NO"
					+" FROM ASM_ASSET_MST left join LCM_LOCATION_MST"
					+" on ASM_ASSET_MST.LOC_CD=LCM_LOCATION_MST.LOC_CD) as location "
					+" on "
					+" location.ASSET_CD=IVT_INVENTORY_TRN.ASSET_CD";
			join_column="location.SORT_NO";
		}else if(SORT_FIELD == 3){
			//組織
			join_table =" left join ( SELECT ASM_ASSET_MST.ASSET_CD,ASM_ASSET_MST.AST_STATUS_CD,OGM_ORG_MST.SORT_NO"
					+" FROM ASM_ASSET_MST left join OGM_ORG_MST"
					+" on ASM_ASSET_MST.SIYOU_ORG_CD=OGM_ORG_MST.ORG_CD) as location "
					+" on "
					+" location.ASSET_CD=IVT_INVENTORY_TRN.ASSET_CD";
			join_column="location.SORT_NO";
		}else if(SORT_FIELD == 2){
			//ユーザ
			join_table =" left join ( SELECT ASM_ASSET_MST.ASSET_CD,ASM_ASSET_MST.AST_STATUS_CD,USM_USER_MST.SORT_NO"
					+ " FROM ASM_ASSET_MST "
					+ "left join USM_USER_MST"
					+ " on ASM_ASSET_MST.SIYOU_USER_CD=USM_USER_MST.USER_CD) as location "
					+ " on  location.ASSET_CD=IVT_INVENTORY_TRN.ASSET_CD";
			join_column="location.SORT_NO";
		}else{
			//デフォルト
			join_table =" left join ( SELECT ASM_ASSET_MST.ASSET_CD,ASM_ASSET_MST.AST_STATUS_CD"
				+" FROM ASM_ASSET_MST ) as location on "
				+" location.ASSET_CD=IVT_INVENTORY_TRN.ASSET_CD";
			// With no sort field, rows are ordered by the raw asset code, while the list method
			// orders by its lowercased form.
			join_column="IVT_INVENTORY_TRN.ASSET_CD";
		}
		
		
		//全体
		String SELECT = " SELECT count(*) FROM IVT_INVENTORY_TRN"+join_table;
		// Filter 3's WHERE refers to VIW_SKV_INVENTORY_REPORT, so the view is added to FROM as a
		// comma join after the left join. Rows whose INVENTORY_REPORT_CD has no match in the view
		// drop out of the result.
		if(filter_setting==3)
		{
			SELECT += ",VIW_SKV_INVENTORY_REPORT  ";
		}
		 
		String WHERE = " WHERE IVT_INVENTORY_TRN.INVENTORY_YM = ? "+ 
		   " AND IVT_INVENTORY_TRN.INVENTORY_SETTING_CD = ? "+FILTER_SETTINGWHERE;
		
		String ORDER = " ORDER BY "+
		   join_column +""+orderby;
		
		Cursor cursor = db.rawQuery(SELECT+WHERE+ORDER,args);	
		// count(*) yields exactly one row, so the loop runs once and its value replaces the
		// initial 0.
		while(cursor.moveToNext()){
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	
	/**
	 * Loads one page of Inventory rows for the group in the order chosen by the saved sort field
	 * and direction. limit is appended as written after the LIMIT keyword, so "20" returns at most
	 * 20 rows.
	 */
	public static List<Inventory> getInventoryTransactionListByInventorySettingGroup(
			Context context, InventorySettingGroup inventorySettingGroup,String limit){
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		
		List<Inventory> ret = new ArrayList<Inventory>();
		SharedPreferences sharedPref = context.getSharedPreferences(
				"login", Context.MODE_PRIVATE);
		
		//条件分岐
		int filter_setting = sharedPref.getInt("FILTER_SETTING", 0);
		
		String FILTER_SETTINGWHERE;
		String[] args;
		if (filter_setting == 1){
			FILTER_SETTINGWHERE=" AND IVT_INVENTORY_TRN.END_FLG = ? ";
			args = new String[] {inventorySettingGroup.getInventoryYearMonth(),
			inventorySettingGroup.getInventorySettingCode(),Inventory.INVENTORY_END_STRING};
		}else if(filter_setting== 2){
			FILTER_SETTINGWHERE=" AND IVT_INVENTORY_TRN.END_FLG = ? ";
			args = new String[] {inventorySettingGroup.getInventoryYearMonth(),
			inventorySettingGroup.getInventorySettingCode(),Inventory.INVENTORY_NOT_YET_STRING};
		}else if(filter_setting== 3){
			// Filter 3 joins the report view and keeps rows whose COLOR_KBN is 'red'; the count
			// method uses the same condition.
			FILTER_SETTINGWHERE=" AND IVT_INVENTORY_TRN.INVENTORY_REPORT_CD=VIW_SKV_INVENTORY_REPORT.INVENTORY_REPORT_CD AND COLOR_KBN = 'red'";
			args = new String[] {inventorySettingGroup.getInventoryYearMonth(),
			inventorySettingGroup.getInventorySettingCode()};
			}
		else{
			//指定なし
			FILTER_SETTINGWHERE="";
			args = new String[] {inventorySettingGroup.getInventoryYearMonth(),
			inventorySettingGroup.getInventorySettingCode()};
		}
		
		//取得して優先させる項目と昇順降順の判断
		int SORT_FIELD = sharedPref.getInt("SORT_FIELD", 0);
		//int 1:desc それ以外:asc
		int SORT_TYPE = sharedPref.getInt("SORT_TYPE", 0);
		String orderby="";
		if (SORT_TYPE == 1)
			orderby = " DESC ";
		else
			orderby = " ASC ";
		//ソート項目ごとのジョインのテーブル名とカラム名
		String join_table = "";
		String join_column = "";
		// Every branch must keep the alias location and its AST_STATUS_CD column, because the
		// SELECT below reads location.AST_STATUS_CD whatever the sort field. The left join keeps
		// transaction rows that have no asset master, leaving their status NULL.
		if(SORT_FIELD == 1){
			//場所
			join_table =" left join ( SELECT ASM_ASSET_MST.ASSET_CD,ASM_ASSET_MST.AST_STATUS_CD,LCM_LOCATION_MST.SORT_NO"
					+" FROM ASM_ASSET_MST left join LCM_LOCATION_MST"
					+" on ASM_ASSET_MST.LOC_CD=LCM_LOCATION_MST.LOC_CD) as location "
					+" on "
					+" location.ASSET_CD=IVT_INVENTORY_TRN.ASSET_CD";
			join_column="location.SORT_NO";
		}
		else if(SORT_FIELD == 3){
			//組織
			join_table =" left join ( SELECT ASM_ASSET_MST.ASSET_CD,ASM_ASSET_MST.AST_STATUS_CD,OGM_ORG_MST.SORT_NO"
					+" FROM ASM_ASSET_MST left join OGM_ORG_MST"
					+" on ASM_ASSET_MST.SIYOU_ORG_CD=OGM_ORG_MST.ORG_CD) as location "
					+" on "
					+" location.ASSET_CD=IVT_INVENTORY_TRN.ASSET_CD";
			join_column="location.SORT_NO";
		}else if(SORT_FIELD == 2){
			//ユーザ
			join_table =" left join ( SELECT ASM_ASSET_MST.ASSET_CD,ASM_ASSET_MST.AST_STATUS_CD,USM_USER_MST.SORT_NO"
					+ " FROM ASM_ASSET_MST "
					+ "left join USM_USER_MST"
					+ " on ASM_ASSET_MST.SIYOU_USER_CD=USM_USER_MST.USER_CD) as location "
					+ " on  location.ASSET_CD=IVT_INVENTORY_TRN.ASSET_CD";
			join_column="location.SORT_NO";
		}
		else{
			join_table =" left join ( SELECT ASM_ASSET_MST.ASSET_CD,ASM_ASSET_MST.AST_STATUS_CD"
					+" FROM ASM_ASSET_MST ) as location on "
					+" location.ASSET_CD=IVT_INVENTORY_TRN.ASSET_CD";
			// Lowercasing makes the default order ignore case, so a01 and A02 sort as a01, A02
			// instead of by the case of their letters.
			join_column=" lower (IVT_INVENTORY_TRN.ASSET_CD) ";
		}
		
		
		// These 14 columns are read back by name when each Inventory is built below.
		String SELECT = " SELECT IVT_INVENTORY_TRN.INVENTORY_YM"+
		   ",IVT_INVENTORY_TRN.INVENTORY_SETTING_CD"+
		   ",IVT_INVENTORY_TRN.ASSET_CD"+
		   ",IVT_INVENTORY_TRN.INVENTORY_REPORT_CD"+
		   ",IVT_INVENTORY_TRN.INVENTORY_MEMO"+
		   ",IVT_INVENTORY_TRN.END_FLG"+
		   ",IVT_INVENTORY_TRN.ADD_FLG"+
		   ",IVT_INVENTORY_TRN.SCAN_FLG"+
		   ",IVT_INVENTORY_TRN.PICTURE_FLG"+
		   ",IVT_INVENTORY_TRN.SEND_FLG"+
		   ",IVT_INVENTORY_TRN.INVENTORY_DO_TIME"+
		   ",IVT_INVENTORY_TRN.INVENTORY_DO_USER_CD"+
		   ",IVT_INVENTORY_TRN.SORT_NO"+
		   ",location.AST_STATUS_CD"+
		   " FROM IVT_INVENTORY_TRN"+join_table ;
		
		 // Same reason as in the count query: filter 3's WHERE needs the report view in FROM.
		 if(filter_setting==3)
		 {
			 SELECT += ",VIW_SKV_INVENTORY_REPORT  ";
		 }
		
		String WHERE = " WHERE IVT_INVENTORY_TRN.INVENTORY_YM = ? "+ 
		   " AND IVT_INVENTORY_TRN.INVENTORY_SETTING_CD = ? "+
		   FILTER_SETTINGWHERE;
		
		 String ORDER = " ORDER BY "+
		   join_column +""+orderby;	
		 
		String LIMIT = " limit " + limit ;
		
		Cursor cursor = db.rawQuery(SELECT+WHERE+ORDER+LIMIT,args);	
		
		while(cursor.moveToNext()){
			// The constructor takes SORT_NO before INVENTORY_DO_TIME and INVENTORY_DO_USER_CD,
			// unlike the SELECT order. A new column therefore has to follow the constructor's
			// order, not the query's.
			Inventory inventory = new Inventory(
					cursor.getString(cursor.getColumnIndex("INVENTORY_YM"))
			   		, cursor.getString(cursor.getColumnIndex("INVENTORY_SETTING_CD"))
			   		, cursor.getString(cursor.getColumnIndex("ASSET_CD"))
			   		, cursor.getString(cursor.getColumnIndex("INVENTORY_REPORT_CD"))
			   		, cursor.getString(cursor.getColumnIndex("INVENTORY_MEMO"))
			   		, cursor.getInt(cursor.getColumnIndex("END_FLG"))
			   		, cursor.getInt(cursor.getColumnIndex("ADD_FLG"))
			   		, cursor.getInt(cursor.getColumnIndex("SCAN_FLG"))
			   		, cursor.getInt(cursor.getColumnIndex("PICTURE_FLG"))
			   		, cursor.getInt(cursor.getColumnIndex("SEND_FLG"))
			   		, cursor.getInt(cursor.getColumnIndex("SORT_NO"))
			   		, cursor.getString(cursor.getColumnIndex("INVENTORY_DO_TIME"))
			   		, cursor.getString(cursor.getColumnIndex("INVENTORY_DO_USER_CD"))
			   		, cursor.getString(cursor.getColumnIndex("AST_STATUS_CD"))
			   		);
			ret.add(inventory);
		}
		cursor.close();
		return ret;
	}
	
	/**
	 * 棚卸トランザクションを1件取得する
	 * @param yearMonth 年月
	 * @param settingCode 棚卸設定コード
	 * @param assetmentCode 資産コード
	 * @return 該当なしの場合はnull
	 */
	public static Inventory getInventoryTransactionRecord(Context context, String yearMonth, String settingCode,
			String assetmentCode){
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		
		Inventory ret = null;
		// The inner comma join with ASM_ASSET_MST means a transaction row whose asset has no
		// master row is not found. If several rows match, ADD_FLG DESC and then SORT_NO decide
		// which one is returned.
		Cursor cursor = db.rawQuery(" SELECT IVT_INVENTORY_TRN.INVENTORY_YM"+
				   ",IVT_INVENTORY_TRN.INVENTORY_SETTING_CD"+
				   ",IVT_INVENTORY_TRN.ASSET_CD"+
				   ",IVT_INVENTORY_TRN.INVENTORY_REPORT_CD"+
				   ",IVT_INVENTORY_TRN.INVENTORY_MEMO"+
				   ",IVT_INVENTORY_TRN.END_FLG"+
				   ",IVT_INVENTORY_TRN.ADD_FLG"+
				   ",IVT_INVENTORY_TRN.SCAN_FLG"+
				   ",IVT_INVENTORY_TRN.PICTURE_FLG"+
				   ",IVT_INVENTORY_TRN.SEND_FLG"+
				   ",IVT_INVENTORY_TRN.INVENTORY_DO_TIME"+
				   ",IVT_INVENTORY_TRN.INVENTORY_DO_USER_CD"+
				   ",IVT_INVENTORY_TRN.SORT_NO"+
				   ",ASM_ASSET_MST.AST_STATUS_CD"+				
				   " FROM IVT_INVENTORY_TRN,ASM_ASSET_MST"+
				   " WHERE IVT_INVENTORY_TRN.INVENTORY_YM = ? "+ 
				   " AND IVT_INVENTORY_TRN.INVENTORY_SETTING_CD = ? "+ 
				   " AND IVT_INVENTORY_TRN.ASSET_CD = ? "+
				   " AND ASM_ASSET_MST.ASSET_CD=IVT_INVENTORY_TRN.ASSET_CD"+
				   " ORDER BY ADD_FLG DESC, SORT_NO", new String[]{yearMonth, settingCode,assetmentCode});	
			
		if(cursor.moveToNext()){
			ret = new Inventory(
				cursor.getString(cursor.getColumnIndex("INVENTORY_YM"))
		   		, cursor.getString(cursor.getColumnIndex("INVENTORY_SETTING_CD"))
		   		, cursor.getString(cursor.getColumnIndex("ASSET_CD"))
		   		, cursor.getString(cursor.getColumnIndex("INVENTORY_REPORT_CD"))
		   		, cursor.getString(cursor.getColumnIndex("INVENTORY_MEMO"))
		   		, cursor.getInt(cursor.getColumnIndex("END_FLG"))
		   		, cursor.getInt(cursor.getColumnIndex("ADD_FLG"))
		   		, cursor.getInt(cursor.getColumnIndex("SCAN_FLG"))
		   		, cursor.getInt(cursor.getColumnIndex("PICTURE_FLG"))
		   		, cursor.getInt(cursor.getColumnIndex("SEND_FLG"))
		   		, cursor.getInt(cursor.getColumnIndex("SORT_NO"))
		   		, cursor.getString(cursor.getColumnIndex("INVENTORY_DO_TIME"))
		   		, cursor.getString(cursor.getColumnIndex("INVENTORY_DO_USER_CD"))
		   		, cursor.getString(cursor.getColumnIndex("AST_STATUS_CD"))
		   		);
		}
		cursor.close();
		
		return ret;
	}
	
	/**
	 * Saves an edit in three statements, in this order: asset master fields from assetmentMaster,
	 * then AST_STATUS_CD from inventory, then the transaction row. The first WHERE uses
	 * assetmentMaster's asset code and the others use inventory's, so both objects must refer to
	 * the same asset.
	 */
	public static void updateInventoryTransaction(Context context,
			AssetmentMaster assetmentMaster, Inventory inventory){
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		
		db.execSQL(" UPDATE ASM_ASSET_MST SET "
				+"AST_CTG_CD = ?"
					+", ASSET_NAME = ?"
					+", IMAGE_NAME = ?"
					
					+", MAKER_NAME = ?"
					+", BUY_OFF_YMD = ?"
					
					+", FIXED_ASSET_NO = ?"
					+", LOC_CD = ?"
					+", USE_STATUS_KBN = ?"
					+", SIYOU_ORG_CD = ?"
					+", SIYOU_USER_CD = ?"
					
					+", LABEL_STATUS_KBN = ? "
				+" WHERE ASSET_CD = ? ",new String[]{
				assetmentMaster.getAssetmentCategoryCode(),
				assetmentMaster.getAssetmentName(),
				assetmentMaster.getImageName(),
				assetmentMaster.getMakerName(),
				assetmentMaster.getBuyOffDate(),
				assetmentMaster.getFixedAssetNumber(),
				assetmentMaster.getLocationCode(),
				assetmentMaster.getUseStatus(),
				assetmentMaster.getSiyouOrganizationCode(),
				assetmentMaster.getSiyouUserCode(),
				assetmentMaster.getLabelStatus(),
				assetmentMaster.getAssetmentCode()
		});
		
		db.execSQL(" UPDATE ASM_ASSET_MST SET "
				+"AST_STATUS_CD = ?"
				+" WHERE ASSET_CD = ?",new String[]{
				inventory.getAststatuscode(),
				inventory.getAssetmentCode()
		});
				
		// The time and user are taken from the clock and the login preferences, not from
		// inventory. SCAN_FLG and SORT_NO keep their stored values.
		db.execSQL(" UPDATE IVT_INVENTORY_TRN SET "
				+"INVENTORY_REPORT_CD = ?"
				+", INVENTORY_MEMO = ?"
				+", END_FLG = ?"
				+", ADD_FLG = ?"
				+", SEND_FLG = ?"
				+", PICTURE_FLG = ?"
				+", INVENTORY_DO_TIME = ?"
				+", INVENTORY_DO_USER_CD = ? "
				+" WHERE INVENTORY_YM = ? "
					+" AND INVENTORY_SETTING_CD = ? "
					+" AND ASSET_CD = ? ", new String[]{
						inventory.getInventoryReportCode(),
						inventory.getInventoryMemo(),
						Integer.toString(inventory.getEndFlag()),
						Integer.toString(inventory.getAddFlag()),
						Integer.toString(inventory.getSendFlag()),
						Integer.toString(inventory.getPictureFlag()),
						formatDate(),
						getUserCode(context),
						inventory.getInventoryYearMonth(),
						inventory.getInventorySettingCode(),
						inventory.getAssetmentCode()
				});
	}	
	/**
	 * Falls back to the empty string when USER_CODE is absent from the login preferences, and the
	 * writes then stamp that value as the user.
	 */
	public static String getUserCode(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				"login", Context.MODE_PRIVATE);
		
		return prefs.getString("USER_CODE", "");
	}
	public static String formatDate(){
		// A new formatter on each call means no SimpleDateFormat instance is shared. It uses the
		// device's default time zone, so 2:05:09 pm renders its time part as 14:05:09.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return dateFormat.format(new Date());
	}
	
	public static void insertInventoryTransaction(Context context,
			String yearMonth, String settingCode, String assetmentCode){
		// The sort number is read before the insert, so with added rows numbered up to 3 the new
		// row gets 4.
		int sortNo = getNextSortNumber(context, yearMonth, settingCode);
		
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		
		// END_FLG, ADD_FLG, SCAN_FLG and SEND_FLG are all written as literal 1s. SEND_FLG 1 is
		// what unsentInventoryTransactionRecord selects. The int sortNo is concatenated into the
		// SQL, while the strings are bound.
		db.execSQL(" INSERT INTO IVT_INVENTORY_TRN"
				+" ( "
					+"INVENTORY_YM"
					+", INVENTORY_SETTING_CD"
					+", ASSET_CD"
					+", END_FLG"
					+", ADD_FLG"
					+", SCAN_FLG"
					+", SEND_FLG"	
					+", SORT_NO"
					+", INVENTORY_DO_TIME"
					+", INVENTORY_DO_USER_CD"
				+" ) "
				+" VALUES "
					+" ( "
					+"?, ?, ?, 1, 1, 1, 1, "+sortNo+", ?,? "
					+" ) "
				,new String[]{yearMonth, settingCode, assetmentCode,formatDate(),getUserCode(context)}
		);
	}
	
	/**
	 * Sets END_FLG, SCAN_FLG and SEND_FLG to 1 on an existing row and restamps the time and user.
	 * An UPDATE on a missing key changes nothing, so an asset without a row needs
	 * insertInventoryTransaction instead.
	 */
	public static void scannedInventoryTransaction(Context context, 
			String yearMonth, String settingCode, String assetmentCode) {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		
		db.execSQL(" UPDATE IVT_INVENTORY_TRN"
				+" SET "
				+"END_FLG = ?"
				+", SCAN_FLG = ?"
				+", SEND_FLG = ?"
				
				+",INVENTORY_DO_TIME = ?"
				+", INVENTORY_DO_USER_CD = ? "
				+" WHERE INVENTORY_YM = ? "
				+" AND INVENTORY_SETTING_CD = ? "
				+" AND ASSET_CD = ? "
				,new String[]{
				"1","1","1"
				,formatDate(),getUserCode(context)
				,yearMonth, settingCode, assetmentCode
				}
		);
		
	}
	/**
	 * Changes only the report code. The flags, time, user and SEND_FLG stay as they were, so this
	 * change alone does not queue the row for sending.
	 */
	public static void updateInventoryReportCd(Context context,String reportCd,
			String yearMonth, String settingCode, String assetmentCode) {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		
		db.execSQL(" UPDATE IVT_INVENTORY_TRN"
				+" SET "
				+"INVENTORY_REPORT_CD = ? "
				+" WHERE INVENTORY_YM = ? "
				+" AND INVENTORY_SETTING_CD = ? "
				+" AND ASSET_CD = ? "
				,new String[]{reportCd, yearMonth, settingCode, assetmentCode}
		);
		
	}
	
	/**
	 * Runs two counts over the same key: all rows first, then rows with END_FLG equal to
	 * INVENTORY_END_STRING. For example, 40 rows of which 25 match give
	 * InventorySettingGroupProgress(40, 25).
	 */
	public static InventorySettingGroupProgress progressInventoryTransaction(Context context,String yearMonth, String settingCode){
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		
		int totalCount = 0;
		int endCount = 0;
		
		Cursor cursor = db.rawQuery(" SELECT  COUNT (*)  FROM IVT_INVENTORY_TRN"
			+" WHERE INVENTORY_YM = ? "
			+" AND INVENTORY_SETTING_CD = ? "
			,new String[]{yearMonth, settingCode}
		);
		while(cursor.moveToNext()){
			totalCount = cursor.getInt(0);
		}
		cursor.close();
		
		cursor = db.rawQuery(" SELECT  COUNT (*)  FROM IVT_INVENTORY_TRN"
			+" WHERE INVENTORY_YM = ? "
			+" AND INVENTORY_SETTING_CD = ? "
			+" AND END_FLG = ?"
			,new String[]{yearMonth, settingCode, Inventory.INVENTORY_END_STRING}
		);
		while(cursor.moveToNext()){
			endCount = cursor.getInt(0);
		}
		cursor.close();
		
		return new InventorySettingGroupProgress(totalCount, endCount);
	}
	
	/**
	 * 指定した棚卸対象部のカウントを取得してなければfalse
	 * @param context
	 * @param yearMonth
	 * @param settingCode
	 * @param assetmentCode
	 * @return
	 */
	public static boolean containsInventorySettingGroup(Context context,
			String yearMonth, String settingCode, String assetmentCode) {
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		int ret = 0;
		Cursor cursor = db.rawQuery(" SELECT  COUNT (*)  FROM IVT_INVENTORY_TRN"
				+" WHERE INVENTORY_YM = ? "
				+" AND INVENTORY_SETTING_CD = ? "
				+" AND ASSET_CD = ? "
				,new String[]{yearMonth, settingCode, assetmentCode}
			);
		while(cursor.moveToNext()){
			ret= cursor.getInt(0);
		}
		cursor.close();
		
		// Any count above zero gives true, so a duplicated key still counts as present.
		return (ret > 0 ? true : false);
	}
	
	/**
	 * 次に要るSortNoを取得する
	 * @param yearMonth
	 * @param settingCode
	 * @return
	 */
	public static int getNextSortNumber(Context context,String yearMonth, String settingCode){
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		int ret = 0;
		// Only added rows (ADD_FLG 1) count toward the maximum, so added rows are numbered one
		// after another; a maximum of 7 returns 8. MAX is an aggregate, so one row comes back and
		// the loop runs once.
		Cursor cursor = db.rawQuery(" SELECT  MAX (SORT_NO)  FROM IVT_INVENTORY_TRN"
				+" WHERE INVENTORY_YM = ? "
				+" AND INVENTORY_SETTING_CD = ? "
				+" AND ADD_FLG = ? "
				,new String[]{yearMonth, settingCode,"1"}
			);
			while(cursor.moveToNext()){
				ret= cursor.getInt(0) + 1;
			}
		cursor.close();
		
		return ret;
	}
	
	/**
	 * Passing null as the asset code tells the full overload to leave out its asset filter and
	 * return every unsent row of the group.
	 */
	public static List<InventoryTransaction> unsentInventoryTransactionRecord(Context context,String yearMonth, String settingCode){
		return unsentInventoryTransactionRecord(context, yearMonth, settingCode, null);
	}
	public static List<InventoryTransaction> unsentInventoryTransactionRecord(Context context,String yearMonth, String settingCode, String assetmentCode){
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		
		// The left outer join keeps transaction rows that have no asset master, and their master
		// columns come back NULL. SEND_FLG = 1 marks rows that are still unsent.
		String sql = " SELECT ASM_ASSET_MST.ASSET_CD"
				+", ASM_ASSET_MST.AST_CTG_CD"
				+", ASM_ASSET_MST.ASSET_NAME"
				+", ASM_ASSET_MST.IMAGE_NAME"
				+", ASM_ASSET_MST.MAKER_NAME"
				+", ASM_ASSET_MST.BUY_OFF_YMD"
				+", ASM_ASSET_MST.FIXED_ASSET_NO"
				+", ASM_ASSET_MST.LOC_CD"
				+", ASM_ASSET_MST.USE_STATUS_KBN"
				+", ASM_ASSET_MST.LABEL_STATUS_KBN"
				+", ASM_ASSET_MST.SIYOU_ORG_CD"
				+", ASM_ASSET_MST.SIYOU_USER_CD"
				+", IVT_INVENTORY_TRN.INVENTORY_REPORT_CD"
				+", IVT_INVENTORY_TRN.INVENTORY_MEMO"
				+", IVT_INVENTORY_TRN.END_FLG"
				+", IVT_INVENTORY_TRN.ADD_FLG"
				+", IVT_INVENTORY_TRN.SCAN_FLG"
				+", IVT_INVENTORY_TRN.SORT_NO"
				+", IVT_INVENTORY_TRN.INVENTORY_DO_TIME"
				+", IVT_INVENTORY_TRN.INVENTORY_DO_USER_CD"
				+", ASM_ASSET_MST.AST_STATUS_CD"
				+" FROM IVT_INVENTORY_TRN"
				+" LEFT OUTER JOIN ASM_ASSET_MST"
				+" ON ( "
				+"IVT_INVENTORY_TRN.ASSET_CD"
				+" = "
				+"ASM_ASSET_MST.ASSET_CD"
				+" ) "
				+" WHERE IVT_INVENTORY_TRN.INVENTORY_YM = ? "
				+" AND IVT_INVENTORY_TRN.INVENTORY_SETTING_CD = ? "
				+" AND IVT_INVENTORY_TRN.SEND_FLG = ?";
		
		Cursor cursor = null;
		String[] param = null;
		// The asset filter is on ASM_ASSET_MST.ASSET_CD, so when a code is given, a row without
		// its master row no longer matches. The asset code is bound last to match the appended
		// placeholder.
		if(assetmentCode != null){
			param = new String[]{yearMonth, settingCode, "1", assetmentCode};
			sql += (" AND ASM_ASSET_MST.ASSET_CD = ?");
		}else{
			param = new String[]{yearMonth, settingCode, "1"};
		}
		cursor = db.rawQuery(sql, param);
	
		List<InventoryTransaction> ret = new ArrayList<InventoryTransaction>();
		while(cursor.moveToNext()){
			// Values are read by position, so indexes 0 to 20 must stay aligned with the SELECT
			// list. Indexes 14 to 16 are END_FLG, ADD_FLG and SCAN_FLG, 17 is SORT_NO, and 20 is
			// AST_STATUS_CD.
			InventoryTransaction inventoryTransaction = new InventoryTransaction(
				cursor.getString(0)
		   		, cursor.getString(1)
		   		, cursor.getString(2)
		   		, cursor.getString(3)
		   		, cursor.getString(4)
		   		, cursor.getString(5)
		   		, cursor.getString(6)
		   		, cursor.getString(7)
		   		, cursor.getString(8)
		   		, cursor.getString(9)
		   		, cursor.getString(10)
		   		, cursor.getString(11)
		   		, cursor.getString(12)
		   		, cursor.getString(13)
		   		, cursor.getInt(14)
		   		, cursor.getInt(15)
		   		, cursor.getInt(16)
		   		, cursor.getInt(17)
		   		, cursor.getString(18)
		   		, cursor.getString(19)
		   		, cursor.getString(20)
		   		);
			ret.add(inventoryTransaction);
		}
		cursor.close();
		
		return ret;
	}
	
	/**
	 * Resets SEND_FLG to 0 with one UPDATE per item. Each row is keyed by the passed year-month
	 * and setting code plus the item's asset code.
	 */
	public static void successSend(Context context,String yearMonth, String settingCode, 
			List<InventoryTransaction> inventoryList){
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		
		for(InventoryTransaction inventory : inventoryList){
			db.execSQL(" UPDATE IVT_INVENTORY_TRN SET "
				+"SEND_FLG = ? "
				+" WHERE INVENTORY_YM = ? "
				+" AND INVENTORY_SETTING_CD = ? "
				+" AND ASSET_CD = ? ",new String[]{
				"0",
				yearMonth, settingCode,inventory.getAssetmentCode()
		     });
		}
	}
	
	/**
	 * Single-asset form of the reset above, for a row sent on its own.
	 */
	public static void successSend(Context context,String yearMonth, String settingCode, 
			String assetmentCode){
		SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();
		
		db.execSQL(" UPDATE IVT_INVENTORY_TRN SET "
			+"SEND_FLG = ? "
			+" WHERE INVENTORY_YM = ? "
			+" AND INVENTORY_SETTING_CD = ? "
			+" AND ASSET_CD = ? ",new String[]{
			"0",
			yearMonth, settingCode,assetmentCode
	     });
	}
	
	/**
	 * Counts unsent rows across every year-month and setting. COUNT always returns one row, so the
	 * unchecked moveToNext succeeds even on an empty table and yields 0.
	 */
	public static int getUnsentCount(Context context){

	    SQLiteDatabase db = DBSingleton.getDBSingleton(context).getDB();

	    String sql = " SELECT COUNT(*)  FROM IVT_INVENTORY_TRN"
			+" WHERE IVT_INVENTORY_TRN.SEND_FLG = ?";
	    Cursor c = db.rawQuery(sql,new String[]{"1"});

	    c.moveToNext();

	    int ret =  c.getInt(0);
	    c.close(); // カーソルを閉じる

	    return ret;
	}

	
}
