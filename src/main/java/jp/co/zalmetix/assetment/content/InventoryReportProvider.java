/*
 * Binds the VIW_SKV_INVENTORY_REPORT source and its helper to the shared provider base class, and
 * publishes the content URI that addresses this provider.
 */
package jp.co.zalmetix.assetment.content;

import android.net.Uri;

import jp.co.zalmetix.assetment.database.sqlite.InventoryReportHelper;

public class InventoryReportProvider extends AssetmentContentProvider {

	/** CONTENT_URI */
	public static final Uri CONTENT_URI = Uri.parse("content://jp.co.zalmetix.assetment.content.inventoryreportprovider");

	/**
	 * Fills the inherited helper and table fields, then returns true.
	 */
	@Override
	public boolean onCreate() {
		helper = new InventoryReportHelper(getContext());
		table = "VIW_SKV_INVENTORY_REPORT";

		return true;
	}
}
