/*
 * Binds the ASM_ASSET_MST table and its helper to the shared provider base class, and publishes
 * the content URI that addresses this provider.
 */
package jp.co.zalmetix.assetment.content;

import android.net.Uri;

import jp.co.zalmetix.assetment.database.sqlite.AssetmentMasterHelper;

public class AssetmentMasterProvider extends AssetmentContentProvider {

	/** CONTENT_URI */
	public static final Uri CONTENT_URI = Uri
			.parse("content://jp.co.zalmetix.assetment.content.assetmentmasterprovider");

	/**
	 * Fills the inherited helper and table fields, then returns true.
	 */
	@Override
	public boolean onCreate() {
		helper = new AssetmentMasterHelper(getContext());
		table = "ASM_ASSET_MST";

		return true;
	}
}
