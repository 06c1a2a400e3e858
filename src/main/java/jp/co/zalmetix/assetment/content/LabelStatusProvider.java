/*
 * Binds the VIW_SKV_LABEL_STATUS source and its helper to the shared provider base class, and
 * publishes the content URI that addresses this provider.
 */
package jp.co.zalmetix.assetment.content;

import android.net.Uri;

import jp.co.zalmetix.assetment.database.sqlite.LabelStatusHelper;

public class LabelStatusProvider extends AssetmentContentProvider {

	/** CONTENT_URI */
	public static final Uri CONTENT_URI = Uri.parse("content://jp.co.zalmetix.assetment.content.labelstatusprovider");

	/**
	 * Fills the inherited helper and table fields, then returns true.
	 */
	@Override
	public boolean onCreate() {
		helper = new LabelStatusHelper(getContext());
		table = "VIW_SKV_LABEL_STATUS";

		return true;
	}
}
