/*
 * Checked exception holding a reason string; InventoryHTTPPost.checkResponse throws it with the
 * server's ERRORS value whenever SUCCESS is not "true".
 */
package jp.co.zalmetix.assetment.exception;

public class CannotSendInventoryRecordException extends Exception {

	private static final long serialVersionUID = 5038942731062818134L;
	
	// エラー理由
	private final String reason;
	
	/**
	 * コンストラクタ
	 */
	public CannotSendInventoryRecordException(String reason){
		super();
		this.reason = reason;
	}
	
	/**
	 * エラー理由を取得する。
	 * @return
	 */
	public String getReason(){
		return reason;
	}

}
