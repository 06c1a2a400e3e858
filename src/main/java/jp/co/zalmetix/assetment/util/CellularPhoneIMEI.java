package jp.co.zalmetix.assetment.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * サーバーへ送る端末IDを取得する.
 */
public class CellularPhoneIMEI {

	/**
	 * 端末ID (IMEI) を取得する. 取得できない端末では ANDROID_ID を返す.
	 *
	 * @param context コンテクスト
	 * @return 端末ID
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String deviceId = manager.getDeviceId();
			if (deviceId != null) {
				return deviceId;
			}
		} catch (SecurityException e) {
			// 端末IDを読めない OS では ANDROID_ID を使う
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
