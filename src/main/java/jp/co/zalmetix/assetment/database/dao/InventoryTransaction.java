package jp.co.zalmetix.assetment.database.dao;

/**
 * 棚卸処理
 * 
 */
public class InventoryTransaction {

	/**
	 * 棚卸設定コード
	 */
	private String inventorySettingCode;
	/**
	 * 資産番号
	 */
	private final String assetmentCode;
	
	/**
	 * 資産カテゴリコード
	 */
	private final String assetmentCategoryCode;
	
	/**
	 * 資産名
	 */
	private final String assetmentName;

	/**
	 * 画像名
	 */
	private final String imageName;

	/**
	 * メーカー名
	 */
	private final String makerName;

	/**
	 * 購入日
	 */
	private final String purchaseDate;

	/**
	 * 固定資産番号
	 */
	private final String fixedAssetNumber;

	/**
	 * ロケーション
	 */
	private final String locationCode;

	/**
	 * 使用状態
	 */
	private final String useStatusKbn;

	/**
	 * ラベル状態
	 */
	private final String labelStatusKbn;
	
	/**
	 * 使用組織
	 */
	private final String useOrganizationCode;

	/**
	 * 使用者
	 */
	private final String useUserCode;

	/**
	 * 棚卸報告
	 */
	private final String inventoryReportCode;

	/**
	 * 棚卸メモ
	 */
	private final String inventoryMemo;

	/**
	 * 最終フラグ
	 */
	private final Integer endFlag;
	
	/**
	 * 追加フラグ
	 */
	private final Integer addFlag;
	
	/**
	 * スキャンフラグ
	 */
	private final Integer scanFlag;

	/**
	 * 順序
	 */
	private final Integer sortNumber;
	
	/**
	 * 棚卸時間
	 */
	private final String inventory_do_time;
	/**
	 * 棚卸した人
	 */
	private final String inventory_do_user_code;
	/**
	 * 資産ステータスコード
	 */
	private String aststatuscode;
	
	/**
	 * Unlike most fields this one is mutable, so the status code can change after construction.
	 */
	public String getAststatuscode() {
		return aststatuscode;
	}

	/**
	 * Overwrites the value set by the constructor; nothing here checks it against the status
	 * master.
	 */
	public void setAststatuscode(String aststatuscode) {
		this.aststatuscode = aststatuscode;
	}

	public String getInventory_do_time() {
		return inventory_do_time;
	}

	public String getInventory_do_user_code() {
		return inventory_do_user_code;
	}
	/**
	 * 棚卸処理
	 * 
	 * @param assetmentCode 資産番号
	 * @param assetmentCategoryCode 資産カテゴリコード
	 * @param assetmentName 資産名
	 * @param imageName 画像名
	 * @param makerName メーカー名
	 * @param purchaseDate 購入日
	 * @param fixedAssetNumber 固定資産番号
	 * @param locationCode ロケーション
	 * @param useStatusKbn 使用状態
	 * @param labelStatusKbn ラベル状態
	 * @param useOrganizationCode 使用組織
	 * @param useUserCode 使用者
	 * @param inventoryReportCode 棚卸報告
	 * @param inventoryMemo 棚卸メモ
	 * @param endFlag 最終フラグ
	 * @param addFlag 追加フラグ
	 * @param scanFlag スキャンフラグ
	 * @param sortNumber 順序
	 * @param inventory_do_time 棚卸時間
	 * @param inventory_do_user_code 棚卸した人
	 * @param aststatuscode 資産ステータスコード
	 */
	public InventoryTransaction(
			String assetmentCode,
			String assetmentCategoryCode,
			String assetmentName,
			String imageName,
			String makerName,
			String purchaseDate,
			String fixedAssetNumber,
			String locationCode,
			String useStatusKbn,
			String labelStatusKbn,
			String useOrganizationCode,
			String useUserCode,
			String inventoryReportCode,
			String inventoryMemo,
			Integer endFlag,
			Integer addFlag,
			Integer scanFlag, 
			Integer sortNumber,
			String inventory_do_time,
			String inventory_do_user_code,
			String aststatuscode) {
		// Values are stored as given; nothing is checked, so null Integer flags remain null and
		// unboxing them to int would throw.
		this.assetmentCode = assetmentCode;
		this.assetmentCategoryCode = assetmentCategoryCode;
		this.assetmentName = assetmentName;
		this.imageName = imageName;
		this.makerName = makerName;
		this.purchaseDate = purchaseDate;
		this.fixedAssetNumber = fixedAssetNumber;
		this.locationCode = locationCode;
		this.useStatusKbn = useStatusKbn;
		this.labelStatusKbn = labelStatusKbn;
		this.useOrganizationCode = useOrganizationCode;
		this.useUserCode = useUserCode;
		this.inventoryReportCode = inventoryReportCode;
		this.inventoryMemo = inventoryMemo;
		// The flags are Integer rather than int, so a missing value can be told apart from 0.
		this.endFlag = endFlag;
		this.addFlag = addFlag;
		this.scanFlag = scanFlag;
		this.sortNumber = sortNumber;
		this.inventory_do_time=inventory_do_time;
		this.inventory_do_user_code=inventory_do_user_code;
		this.aststatuscode=aststatuscode;
	}
	
	/**
	 * 資産番号
	 * 
	 * @return 資産番号
	 */
	public String getAssetmentCode() {
		return this.assetmentCode;
	}
	
	/**
	 * 資産カテゴリコード
	 * 
	 * @return 資産カテゴリコード
	 */
	public String getAssetmentCategoryCode() {
		return this.assetmentCategoryCode;
	}
	
	/**
	 * 資産名
	 * 
	 * @return 資産名
	 */
	public String getAssetmentName() {
		return this.assetmentName;
	}
	
	/**
	 * 画像名
	 * 
	 * @return 画像名
	 */
	public String getImageName() {
		return this.imageName;
	}

	/**
	 * メーカー名
	 * 
	 * @return メーカー名
	 */
	public String getMakerName() {
		return this.makerName;
	}

	/**
	 * 購入日
	 * 
	 * @return 購入日
	 */
	public String getPurchaseDate() {
		return this.purchaseDate;
	}

	/**
	 * 固定資産番号
	 * 
	 * @return 固定資産番号
	 */
	public String getFixedAssetNumber() {
		return this.fixedAssetNumber;
	}
	
	/**
	 * ロケーション
	 * 
	 * @return ロケーション
	 */
	public String getLocationCode() {
		return this.locationCode;
	}

	/**
	 * 使用状態
	 * 
	 * @return 使用状態
	 */
	public String getUseStatusKbn() {
		return this.useStatusKbn;
	}
	
	/**
	 * ラベル状態
	 * 
	 * @return ラベル状態
	 */
	public String getLabelStatusKbn() {
		return this.labelStatusKbn;
	}
	
	/**
	 * 使用組織
	 *
	 * @return 使用組織
	 */
	public String getUseOrganizationCode() {
		return this.useOrganizationCode;
	}

	/**
	 * 使用者
	 * 
	 * @return 使用者
	 */
	public String getUseUserCode() {
		return this.useUserCode;
	}
	
	/**
	 * 棚卸報告
	 * 
	 * @return 棚卸報告
	 */
	public String getInventoryReportCode() {
		return this.inventoryReportCode;
	}
	
	/**
	 * 棚卸メモ
	 * 
	 * @return 棚卸メモ
	 */
	public String getInventoryMemo() {
		return this.inventoryMemo;
	}
	
	/**
	 * 最終フラグ
	 *
	 * @return 最終フラグ
	 */
	public Integer getEndFlag() {
		return this.endFlag;
	}
	
	/**
	 * 追加フラグ
	 *
	 * @return 追加フラグ
	 */
	public Integer getAddFlag() {
		return this.addFlag;
	}
	
	/**
	 * スキャンフラグ
	 *
	 * @return スキャンフラグ
	 */
	public Integer getScanFlag() {
		return this.scanFlag;
	}
	
	/**
	 * 順序
	 *
	 * @return 順序
	 */
	public Integer getSortNumber() {
		return this.sortNumber;
	}
	
	/**
	 * The year-month is never set by the constructor and stays null until this setter is called.
	 */
	public void setInventoryYearMonth(String inventoryYearMonth){
		this.inventoryYearMonth=inventoryYearMonth;
	}
	
	public String getInventoryYearMonth(){
		return this.inventoryYearMonth;
		
	}
	
	/**
	 * The setting code is likewise outside the constructor and stays null until set.
	 */
	public void setInventorySettingCode(String inventorySettingCode){
		this.inventorySettingCode=inventorySettingCode;
	}
	
	public String getInventorySettingCode(){
		return this.inventorySettingCode;
	}
	/**
	 * Declared at the end of the class but an ordinary field, read and written by the two
	 * accessors above.
	 */
	private String inventoryYearMonth;

}
