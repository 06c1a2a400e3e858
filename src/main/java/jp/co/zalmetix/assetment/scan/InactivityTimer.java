/*
 * Finishes the activity once five minutes pass with no call to onActivity. Each call cancels the
 * pending finish and schedules it again. onPause and shutdown cancel it without rescheduling.
 */
package jp.co.zalmetix.assetment.scan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 一定時間スキャンが無ければスキャン画面を閉じる.
 */
final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
	}

	void onActivity() {
		// Removing before posting keeps at most one pending finish.
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	void onResume() {
		onActivity();
	}

	void onPause() {
		handler.removeCallbacks(finisher);
	}

	void shutdown() {
		onPause();
	}
}
