package jp.co.zalmetix.assetment.database.dao;

/**
 * 除棚
 * 
 */
public class Retirement {

	/**
	 * 資産番号
	 */
	private final String assetmentCode;

	/**
	 * 送信フラグ
	 */
	private final int sendFlag;

	/**
	 * 順序
	 */
	private final int sortNumber;

	/**
	 * 除棚
	 * 
	 * @param assetmentCode 資産番号
	 * @param sendFlag 送信フラグ
	 * @param sortNumber 順序
	 */
	public Retirement(String assetmentCode, int sendFlag, int sortNumber) {
		// All fields are final; a change in send state means building a new object.
		this.assetmentCode = assetmentCode;
		this.sendFlag = sendFlag;
		this.sortNumber = sortNumber;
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
	 * 送信フラグ
	 * 
	 * @return 送信フラグ
	 */
	public int getSendFlag() {
		
		// In the unsent query this is always 0, because only SEND_FLG = 0 rows are read.
		return this.sendFlag;
	}

	/**
	 * 順序
	 * 
	 * @return 順序
	 */
	public int getSortNumber() {
		return this.sortNumber;
	}

}
