/*
 * Checked exception holding a reason string; RetirementReportHTTPPost.checkResponse throws it with
 * the server's ERRORS value whenever SUCCESS is not "true".
 */
package jp.co.zalmetix.assetment.exception;

public class CannotSendRetirementRecordException extends Exception {

	private static final long serialVersionUID = 6931812820412310653L;
	
	// エラー理由
	private final String reason;
	
	/**
	 * コンストラクタ
	 */
	public CannotSendRetirementRecordException(String reason){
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
