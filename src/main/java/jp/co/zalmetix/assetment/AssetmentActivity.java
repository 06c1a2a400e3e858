/*
 * Supplies the shared options menu for the app's screens. Subclasses inherit the inflated menu and
 * a handler that opens the login, preparation, inventory, dispose or dispose-list screen by
 * starting a new activity for the chosen item. A subclass can disable its own entry in
 * onPrepareOptionsMenu, as DisposeActivity does, so the menu cannot reopen the screen already in
 * front.
 */
package jp.co.zalmetix.assetment;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * アプリ共通のメニューが表示されるActivity
 * ログイン, 資産管理業務準備, スキャン開始, 除却処理, 除却一覧のMenuを持つ
 *
 */
public abstract class AssetmentActivity extends Activity {
    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // メニューの設定
        getMenuInflater().inflate(R.menu.option_menu, menu);

        // Returning true is what makes the menu appear; returning false would keep it hidden.
        return true;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intent intent;
        // Each selection starts a new activity on top of the current one without finishing it, so
        // Back returns to the screen the menu was opened from.
        switch (item.getItemId()) {
            case R.id.menu_connection:
                intent = new Intent(AssetmentActivity.this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_prepare:
                intent = new Intent(AssetmentActivity.this, PrepareActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_inventory:
                intent = new Intent(AssetmentActivity.this, InventoryActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_dispose:
                intent = new Intent(AssetmentActivity.this, DisposeActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_dispose_list:
                intent = new Intent(AssetmentActivity.this, DisposeListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Returns true even for ids not listed, so every selection counts as consumed and the
        // superclass handler is never reached.
        return true;
    }

}
