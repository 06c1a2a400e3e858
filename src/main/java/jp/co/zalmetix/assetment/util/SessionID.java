package jp.co.zalmetix.assetment.util;

/**
 * 送信処理ごとのセッションIDを生成する.
 */
public class SessionID {

	/**
	 * セッションIDを生成する (生成時刻のミリ秒).
	 *
	 * @return セッションID
	 */
	public static long generateSessionID() {
		return System.currentTimeMillis();
	}
}
