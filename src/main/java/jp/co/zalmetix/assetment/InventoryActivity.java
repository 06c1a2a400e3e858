/*
 * Hosts the inventory screen. It inflates the inventory layout and hands the form view to an
 * InventoryController, which receives every activity result. The inventory menu item is greyed out
 * while this screen is open.
 */
package jp.co.zalmetix.assetment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

/**
 * 棚卸画面
 */
public class InventoryActivity extends AssetmentActivity {

	private InventoryController inventoryController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventory);
		// The controller gets the inventory_form view, so that view must exist in
		// R.layout.inventory.
		inventoryController = new InventoryController(this, findViewById(R.id.inventory_form));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		inventoryController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The item is disabled because it would lead back to the screen already showing.
		menu.findItem(R.id.menu_inventory).setEnabled(false);
		return super.onPrepareOptionsMenu(menu);
	}
}
