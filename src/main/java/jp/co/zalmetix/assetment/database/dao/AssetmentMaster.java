package jp.co.zalmetix.assetment.database.dao;

/**
 * Value holder for an asset master row. Only assetmentCode and astStatusCode have no setter;
 * assetmentCode is final, so it is fixed once the object is built.
 */
public class AssetmentMaster {

	/** 資産コード */
	private final String assetmentCode;
	/** 資産カテゴリコード */
	private String assetmentCategoryCode;
	/** 資産名 */
	private String assetmentName;
	/** 画像枚数 */
	private int imageNumber;
	/** 画像名 */
	private String imageName;
	/** メーカー名 */
	private String makerName;
	/** 購入日 */
	private String buyOffDate;
	/** 固定資産番号 */
	private String fixedAssetNumber;
	/** 設置場所 */
	private String locationCode;
	/** 設置状況 */
	private String useStatus;
	/** ラベル状況 */
	private String labelStatus;
	/** 使用担当組織 */
	private String siyouOrganizationCode;
	/** 使用担当者 */
	private String siyouUserCode;
	/** ステータスコード */
	private String astStatusCode;

	/**
	 * コンストラクタ
	 * 
	 * @param assetmentCode
	 * @param assetmentCategoryCode
	 * @param assetmentName
	 * @param imageNumber
	 * @param imageName
	 * @param makerName
	 * @param buyOffDate
	 * @param fixedAssetNumber
	 * @param locationCode
	 * @param useStatus
	 * @param labelStatus
	 * @param siyouOrganizationCode
	 * @param siyouUserCode
	 * @param astStatusCode
	 */
	public AssetmentMaster(String assetmentCode, String assetmentCategoryCode, String assetmentName, int imageNumber,
			String imageName, String makerName, String buyOffDate, String fixedAssetNumber, String locationCode,
			String useStatus, String labelStatus, String siyouOrganizationCode, String siyouUserCode,
			String astStatusCode) {
		this.assetmentCode = assetmentCode;
		this.assetmentCategoryCode = assetmentCategoryCode;
		this.assetmentName = assetmentName;
		this.imageNumber = imageNumber;
		this.imageName = imageName;
		this.makerName = makerName;
		this.buyOffDate = buyOffDate;
		this.fixedAssetNumber = fixedAssetNumber;
		this.locationCode = locationCode;
		this.useStatus = useStatus;
		this.labelStatus = labelStatus;
		this.siyouOrganizationCode = siyouOrganizationCode;
		this.siyouUserCode = siyouUserCode;
		this.astStatusCode = astStatusCode;
	}

	/**
	 * @return the assetmentCategoryCode
	 */
	public String getAssetmentCategoryCode() {
		return assetmentCategoryCode;
	}

	/**
	 * @param assetmentCategoryCode
	 *            the assetmentCategoryCode to set
	 */
	public void setAssetmentCategoryCode(String assetmentCategoryCode) {
		this.assetmentCategoryCode = assetmentCategoryCode;
	}

	/**
	 * @return the assetmentName
	 */
	public String getAssetmentName() {
		return assetmentName;
	}

	/**
	 * @param assetmentName
	 *            the assetmentName to set
	 */
	public void setAssetmentName(String assetmentName) {
		this.assetmentName = assetmentName;
	}

	/**
	 * @return the imageNumber
	 */
	public int getImageNumber() {
		return imageNumber;
	}

	/**
	 * @param imageNumber
	 *            the imageNumber to set
	 */
	public void setImageNumber(int imageNumber) {
		this.imageNumber = imageNumber;
	}

	/**
	 * @return the imageName
	 */
	public String getImageName() {
		return imageName;
	}

	/**
	 * @param imageName
	 *            the imageName to set
	 */
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * @return the makerName
	 */
	public String getMakerName() {
		return makerName;
	}

	/**
	 * @param makerName
	 *            the makerName to set
	 */
	public void setMakerName(String makerName) {
		this.makerName = makerName;
	}

	/**
	 * @return the buyOffDate
	 */
	public String getBuyOffDate() {
		return buyOffDate;
	}

	/**
	 * @param buyOffDate
	 *            the buyOffDate to set
	 */
	public void setBuyOffDate(String buyOffDate) {
		this.buyOffDate = buyOffDate;
	}

	/**
	 * @return the fixedAssetNumber
	 */
	public String getFixedAssetNumber() {
		return fixedAssetNumber;
	}

	/**
	 * @param fixedAssetNumber
	 *            the fixedAssetNumber to set
	 */
	public void setFixedAssetNumber(String fixedAssetNumber) {
		this.fixedAssetNumber = fixedAssetNumber;
	}

	/**
	 * @return the locationCode
	 */
	public String getLocationCode() {
		return locationCode;
	}

	/**
	 * @param locationCode
	 *            the locationCode to set
	 */
	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	/**
	 * @return the useStatus
	 */
	public String getUseStatus() {
		return useStatus;
	}

	/**
	 * @param useStatus
	 *            the useStatus to set
	 */
	public void setUseStatus(String useStatus) {

		this.useStatus = useStatus;
	}

	/**
	 * @return the labelStatus
	 */
	public String getLabelStatus() {
		return labelStatus;
	}

	/**
	 * @param labelStatus
	 *            the labelStatus to set
	 */
	public void setLabelStatus(String labelStatus) {
		this.labelStatus = labelStatus;
	}

	/**
	 * @return the siyouOrganizationCode
	 */
	public String getSiyouOrganizationCode() {
		return siyouOrganizationCode;
	}

	/**
	 * @param siyouOrganizationCode
	 *            the siyouOrganizationCode to set
	 */
	public void setSiyouOrganizationCode(String siyouOrganizationCode) {
		this.siyouOrganizationCode = siyouOrganizationCode;
	}

	/**
	 * @return the siyouUserCode
	 */
	public String getSiyouUserCode() {
		return siyouUserCode;
	}

	/**
	 * @param siyouUserCode
	 *            the siyouUserCode to set
	 */
	public void setSiyouUserCode(String siyouUserCode) {
		this.siyouUserCode = siyouUserCode;
	}

	/**
	 * @return the assetmentCode
	 */
	public String getAssetmentCode() {
		return assetmentCode;
	}

	/**
	 * 
	 * @return ステータスコード
	 */
	public String getAstStatusCode() {
		return astStatusCode;
	}
}
