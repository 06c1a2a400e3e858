/*
 * Hosts the inventory group selection screen. It hands the form view to an
 * InventoryGroupSelController and forwards every activity result to that controller.
 */
package jp.co.zalmetix.assetment;

import android.content.Intent;
import android.os.Bundle;

/**
 * 棚卸グループ選択画面
 */
public class InventoryGroupSelActivity extends AssetmentActivity {

	private InventoryGroupSelController inventoryGroupSelController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventory_group_sel);
		inventoryGroupSelController = new InventoryGroupSelController(this, findViewById(R.id.inventory_group_sel_form));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The superclass runs first, and then the controller sees the same request and result
		// codes.
		inventoryGroupSelController.onActivityResult(requestCode, resultCode, data);
	}
}
