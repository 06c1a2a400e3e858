/*
 * Returns the user to MenuTopActivity from any screen.
 */
package jp.co.zalmetix.assetment.util;

import android.app.Activity;
import android.content.Intent;

import jp.co.zalmetix.assetment.MenuTopActivity;

/**
 * トップメニューへ戻る.
 */
public class BackHomePageUtil {

	/**
	 * 途中の画面を閉じてトップメニューを開き直す.
	 *
	 * @param activity 現在の画面
	 */
	public static void goBackHomePage(Activity activity) {
		Intent intent = new Intent(activity, MenuTopActivity.class);
		// CLEAR_TOP closes the activities above an existing MenuTopActivity in the task instead of
		// stacking another menu on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
}
