/*
 * Binds the LCM_LOCATION_MST table and its helper to the shared provider base class, and publishes
 * the content URI that addresses this provider.
 */
package jp.co.zalmetix.assetment.content;

import android.net.Uri;

import jp.co.zalmetix.assetment.database.sqlite.LocationMasterHelper;

public class LocationMasterProvider extends AssetmentContentProvider {


	/** CONTENT_URI */
	public static final Uri CONTENT_URI = Uri
			.parse("content://jp.co.zalmetix.assetment.content.locationmasterprovider");
	
	
	/**
	 * Fills the inherited helper and table fields, then returns true to report success.
	 */
	@Override
	public boolean onCreate() {
		helper = new LocationMasterHelper(getContext());
		table = "LCM_LOCATION_MST";

		return true;
	}
}
