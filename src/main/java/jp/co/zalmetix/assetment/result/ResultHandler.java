/*
 * Wraps a ZXing ParsedResult and turns it into the text the screen shows.
 */
package jp.co.zalmetix.assetment.result;

import com.google.zxing.client.result.ParsedResult;

/**
 * 読み取り結果を画面に表示する内容にする.
 */
public class ResultHandler {

	private final ParsedResult result;

	public ResultHandler(ParsedResult result) {
		this.result = result;
	}

	/**
	 * 表示する内容 (資産番号) を取得する.
	 */
	public CharSequence getDisplayContents() {
		// Carriage returns are dropped, so A1\r\nA2 shows as A1\nA2.
		return result.getDisplayResult().replace("\r", "");
	}
}
