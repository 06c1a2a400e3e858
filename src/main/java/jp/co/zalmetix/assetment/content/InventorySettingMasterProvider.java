/*
 * Binds the IVS_INVENTORY_SETTING_MST table and its helper to the shared provider base class, and
 * publishes the content URI that addresses this provider.
 */
package jp.co.zalmetix.assetment.content;

import android.net.Uri;

import jp.co.zalmetix.assetment.database.sqlite.InventorySettingMasterHelper;

public class InventorySettingMasterProvider extends AssetmentContentProvider {
 
	/** CONTENT_URI */
	public static final Uri CONTENT_URI = Uri.parse("content://jp.co.zalmetix.assetment.content.inventorysettingmasterprovider");

	/**
	 * Fills the inherited helper and table fields, then returns true to report that the provider
	 * loaded.
	 */
	@Override
	public boolean onCreate() {
		helper = new InventorySettingMasterHelper(getContext());
		table = "IVS_INVENTORY_SETTING_MST";

		return true;
	}
}
