/*
 * Finishes the given activity whether the dialog is dismissed by a button or cancelled, so either
 * way of leaving the dialog ends the screen.
 */
package jp.co.zalmetix.assetment.scan;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * ダイアログを閉じたときに画面を終了する.
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private final Activity activityToFinish;

	public FinishListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		activityToFinish.finish();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activityToFinish.finish();
	}
}
