/*
 * Screen opened from the menu's prepare entry: it loads the prepare layout, passes the form view
 * to a PrepareController, and disables its own prepare options-menu item.
 */
package jp.co.zalmetix.assetment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class PrepareActivity extends AssetmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prepare);
		new PrepareController(this, findViewById(R.id.prepare_form));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.menu_prepare);
		item.setEnabled(false);
		return super.onPrepareOptionsMenu(menu);
	}
}
