/*
 * Lets the user choose how the inventory list is filtered and sorted, using three spinners whose
 * selected positions are stored as ints under FILTER_SETTING, SORT_FIELD and SORT_TYPE in the
 * "login" shared preferences. onCreate loads each stored position into its spinner and copies it
 * into savedPositions. After that, every spinner selection runs detectDataChanged, which enables
 * the save button only while some position differs from savedPositions. Saving writes the
 * positions both to the preferences and to savedPositions, so the button turns off again. Leaving
 * by the title-bar back button or the hardware back key goes through detectIsChange, which asks
 * about saving only when something is unsaved.
 */
package jp.co.zalmetix.assetment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Settings screen for the inventory list: filter, sort field and sort order, each stored as a
 * spinner position in the "login" preferences. savedPositions holds the last saved positions, so
 * the save button is enabled only while a spinner differs from them.
 */
public class InventoryShowSetting extends AssetmentActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    private Button btn_back;
    private Button btn_nextpage;

    private TextView titlebar_name;

    private Spinner inventory_filter_setting;
    private Spinner inventory_sort_field_setting;
    private Spinner inventory_sort_setting;

    /**
     * Keyed by the same strings as the preference entries. All three keys must be filled before
     * isChange runs, because it unboxes each value and a missing key would throw a
     * NullPointerException; the three init methods called from onCreate fill them.
     */
    private HashMap<String, Integer> savedPositions = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventoryshowsetting);

        // TitleBar back action button
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        // TitleBar next page button
        btn_nextpage = (Button)findViewById(R.id.btn_nextpage);
        btn_nextpage.setVisibility(View.VISIBLE);
        btn_nextpage.setText(R.string.btn_save_detail);
        btn_nextpage.setOnClickListener(this);
        // Starts disabled because the spinners open on the stored positions, so nothing is unsaved
        // yet.
        btn_nextpage.setEnabled(false);

        titlebar_name = (TextView)findViewById(R.id.titlebar_name);
        titlebar_name.setText(R.string.inventory_setting);


        // filter settings
        initFilterSetting();

        // sort field settings
        initSortFieldSetting();

        // sort settings
        initSortSetting();
    }

    /**
     * Fills the filter spinner from the filter_field string array and selects the stored position,
     * which defaults to 0 (the first entry) when nothing was saved. The same position is recorded
     * as the saved baseline.
     */
    private void initFilterSetting() {
        // filter settings
        inventory_filter_setting = (Spinner) findViewById(R.id.inventory_filter_setting);
        inventory_filter_setting.setOnItemSelectedListener(this);
        List<String> filterNames = new ArrayList<String>();
        CharSequence[] filterTexts = getResources().getTextArray(R.array.filter_field);
        for (int i = 0; i < filterTexts.length; i++) {
            filterNames.add(filterTexts[i].toString());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, filterNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inventory_filter_setting.setAdapter(adapter);

        // Get Filter setting value from "login" preferences
        int filter_setting = getSharedPreferences("login", Context.MODE_PRIVATE)
                .getInt("FILTER_SETTING", 0);
        // The stored value is a position in the array, not the entry text, so reordering
        // filter_field in resources changes what an existing stored value selects.
        inventory_filter_setting.setSelection(filter_setting);

        savedPositions.put("FILTER_SETTING", filter_setting);
    }

    /**
     * Initialize the sort field spinner
     */
    private void initSortFieldSetting() {
        // sort field settings
        inventory_sort_field_setting = (Spinner) findViewById(R.id.inventory_sort_field_setting);
        inventory_sort_field_setting.setOnItemSelectedListener(this);
        List<String> sortFieldNames = new ArrayList<String>();
        CharSequence[] sortFieldTexts = getResources().getTextArray(R.array.sort_field);
        for (int i = 0; i < sortFieldTexts.length; i++) {
            sortFieldNames.add(sortFieldTexts[i].toString());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, sortFieldNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inventory_sort_field_setting.setAdapter(adapter);

        // Get sortField setting value from "login" preferences
        int sort_field = getSharedPreferences("login", Context.MODE_PRIVATE).getInt(
                "SORT_FIELD", 0);
        // Same scheme as the filter spinner: a position into sort_field, default 0, also recorded
        // in savedPositions.
        inventory_sort_field_setting.setSelection(sort_field);

        savedPositions.put("SORT_FIELD", sort_field);
    }

    /**
     * Initialize the sort type spinner
     */
    private void initSortSetting() {
        // sort settings
        inventory_sort_setting = (Spinner) findViewById(R.id.inventory_sort_setting);
        inventory_sort_setting.setOnItemSelectedListener(this);
        List<String> sorttype = new ArrayList<String>();
        CharSequence[] sorttypes = getResources().getTextArray(R.array.sort_type);
        for (int i = 0; i < sorttypes.length; i++) {
            sorttype.add(sorttypes[i].toString());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, sorttype);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inventory_sort_setting.setAdapter(adapter);

        // Get sortType setting value from "login" preferences
        int sort_type = getSharedPreferences("login", Context.MODE_PRIVATE).getInt(
                "SORT_TYPE", 0);
        // A position into sort_type, default 0; the init methods have to run before any isChange
        // call.
        inventory_sort_setting.setSelection(sort_type);

        savedPositions.put("SORT_TYPE", sort_type);
    }

    /**
     * Disables the menu_inventory item each time the options menu is about to show, so that entry
     * can't be picked from this screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Disable the inventory menu item
        menu.findItem(R.id.menu_inventory).setEnabled(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:// Detect whether setting data has changed
                detectIsChange();
                break;

            case R.id.btn_nextpage:// save info to "login" preferences
                // Saving updates savedPositions first, so the detectDataChanged call that follows
                // finds no difference and disables the button again.
                saveInventoryShowSettingInfo();

                detectDataChanged();
                break;
            default:
                break;
        }
    }

    /**
     * デバイスのHardwareキーが押された場合にonKeyDownメソッドが実行されます
     * このメソッドを実装しない場合thisをコールしてくれない
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Return button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Detect whether setting data has changed
            detectIsChange();

            // Returns without calling super, so the base key handling is skipped and
            // detectIsChange alone decides when the screen finishes.
            return false;
        }
        // Default return
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Detect whether  data has changed
     * */
    public void detectIsChange() {
        // Example: the filter was saved as 0 and the spinner now shows 2, so isChange is true and
        // a three-button dialog asks whether to save before leaving.
        if (isChange()) {
            // 保存しますか？
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("保存しますか？");
            dlg.setPositiveButton("はい", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "Yes" saves and then finishes with RESULT_OK and an intent that carries no
                    // extras.
                    saveInventoryShowSettingInfo();

                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            dlg.setNeutralButton("いいえ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Only this no-save path puts change=false into the result; the other exits
                    // return RESULT_OK without that extra.
                    bundle.putBoolean("change", false);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // Cancel does nothing itself; the dialog closes and the screen stays open with its
            // changes still unsaved.
            dlg.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // しない
                }
            });
            dlg.show();
        } else {
            // Nothing differs, so the screen closes at once with RESULT_OK and an empty extras
            // bundle.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Save inventory show setting info
     * */
    private void saveInventoryShowSettingInfo() {
        // The baseline is updated together with the preferences, so isChange compares against what
        // was just written.
        savedPositions.put("FILTER_SETTING", inventory_filter_setting.getSelectedItemPosition());
        savedPositions.put("SORT_FIELD", inventory_sort_field_setting.getSelectedItemPosition());
        savedPositions.put("SORT_TYPE", inventory_sort_setting.getSelectedItemPosition());

        // save info to "login" preferences
        SharedPreferences pref = getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("FILTER_SETTING", inventory_filter_setting.getSelectedItemPosition());
        editor.putInt("SORT_FIELD", inventory_sort_field_setting.getSelectedItemPosition());
        editor.putInt("SORT_TYPE", inventory_sort_setting.getSelectedItemPosition());

        // commit writes to storage synchronously before returning, so the values are stored by the
        // time the dialog's save path calls finish.
        editor.commit();
    }

    /**
     * Detect if information changes
     */
    public boolean isChange() {
        // Checks all three spinners against savedPositions, and any single difference makes the
        // result true. Example: sort type saved as 1 and now 0 gives true even if the other two
        // match.
        boolean change = false;

        if (savedPositions.get("FILTER_SETTING").intValue() != inventory_filter_setting.getSelectedItemPosition()) {
            change = true;
        }

        if (savedPositions.get("SORT_FIELD").intValue() != inventory_sort_field_setting.getSelectedItemPosition()) {
            change = true;
        }

        if (savedPositions.get("SORT_TYPE").intValue() != inventory_sort_setting.getSelectedItemPosition()) {
            change = true;
        }

        return change;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every spinner goes through the default branch, so a selection in any of them
        // re-evaluates the save button.
        switch (parent.getId()) {
            default:
                detectDataChanged();
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Detect data has changed
     * */
    public void detectDataChanged() {
        if (isChange()) {
            btn_nextpage.setEnabled(true);
        } else {
            btn_nextpage.setEnabled(false);
        }
    }
}
