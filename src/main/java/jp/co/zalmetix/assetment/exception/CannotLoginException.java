/*
 * Checked exception carrying the server's error text; LoginHTTPPost throws it with the ERRORS
 * value when a login reply's SUCCESS is not "true".
 */
package jp.co.zalmetix.assetment.exception;

public class CannotLoginException extends Exception {
	
	private static final long serialVersionUID = 922116362375439661L;
	
	// エラー理由
	private final String reason;
	
	/**
	 * コンストラクタ
	 */
	public CannotLoginException(String reason){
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
