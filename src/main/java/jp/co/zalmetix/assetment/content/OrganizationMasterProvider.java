/*
 * Binds the OGM_ORG_MST table and its helper to the shared provider base class, and publishes the
 * content URI that addresses this provider.
 */
package jp.co.zalmetix.assetment.content;

import android.net.Uri;

import jp.co.zalmetix.assetment.database.sqlite.OrganizationMasterHelper;

public class OrganizationMasterProvider extends AssetmentContentProvider {


	/** CONTENT_URI */
	public static final Uri CONTENT_URI = Uri
			.parse("content://jp.co.zalmetix.assetment.content.organizationmasterprovider");
	
	
	/**
	 * Fills the inherited helper and table fields, then returns true to report success.
	 */
	@Override
	public boolean onCreate() {
		helper = new OrganizationMasterHelper(getContext());
		table = "OGM_ORG_MST";

		return true;
	}
}
