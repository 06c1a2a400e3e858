package jp.co.zalmetix.assetment.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 送信データのヘッダーに付ける送信日時.
 */
public class SendDate {

	/**
	 * 現在日時を yyyy/MM/dd HH:mm:ss で取得する.
	 *
	 * @return 送信日時
	 */
	public static String getDate() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}
}
