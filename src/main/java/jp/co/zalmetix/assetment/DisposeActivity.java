/*
 * Shows the dispose screen by inflating its layout and handing the form view to a
 * DisposeController, which wires the buttons. The shared menu is inherited, with this screen's own
 * entry disabled.
 */
package jp.co.zalmetix.assetment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * 除却処理画面のActivity
 */
public class DisposeActivity extends AssetmentActivity {

    /**
     * Activityの作成を行う
     *
     * @param savedInstanceState オブジェクトの状態
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dispose);
        // The controller is not kept in a field; it stays reachable through the click listeners it
        // registers on the views.
        new DisposeController(this, findViewById(R.id.dispose_form));

    }

    /**
     * 表示中の画面のメニューを選択不可にする
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_dispose);
        // Disabled rather than removed, so the entry is still shown but cannot open a second copy
        // of this screen.
        item.setEnabled(false);
        return super.onPrepareOptionsMenu(menu);
    }
}
