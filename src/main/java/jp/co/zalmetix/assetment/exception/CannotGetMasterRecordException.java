/*
 * Checked exception carrying a reason string in its own field; getMessage() stays null because the
 * constructor passes no message to super().
 */
package jp.co.zalmetix.assetment.exception;

public class CannotGetMasterRecordException extends Exception {
	
	private static final long serialVersionUID = 922116362375439661L;
	
	// エラー理由
	private final String reason;
	
	/**
	 * コンストラクタ
	 */
	public CannotGetMasterRecordException(String reason){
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
