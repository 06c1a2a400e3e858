package jp.co.zalmetix.assetment.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ログイン期限 (ログイン時にサーバーから受け取った LIMIT) の判定.
 */
public class DateSwitchANDCompare {

	/** LIMIT の書式 */
	public static final String LIMIT_FORMAT = "yyyy/MM/dd HH:mm:ss";

	/**
	 * ログイン期限が切れているか判定する. 期限が無い、または読めない場合も期限切れとする.
	 *
	 * @param context コンテクスト
	 * @return 期限切れなら true
	 */
	public static boolean isTimeOut(Context context) {
		String limit = context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("LIMIT", "");
		try {
			return !new SimpleDateFormat(LIMIT_FORMAT).parse(limit).after(new Date());
		} catch (ParseException e) {
			return true;
		}
	}
}
