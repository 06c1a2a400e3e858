/*
 * Builds a ResultHandler by running ZXing's ResultParser over the raw decode result. The activity
 * argument plays no part in the result.
 */
package jp.co.zalmetix.assetment.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

/**
 * 読み取り結果から ResultHandler を作る.
 */
public final class ResultHandlerFactory {

	private ResultHandlerFactory() {
	}

	public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
		return new ResultHandler(ResultParser.parseResult(rawResult));
	}
}
