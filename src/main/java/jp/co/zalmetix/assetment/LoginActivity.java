/*
 * Shows the connection settings screen. onCreate fills the URL, user name and password fields and
 * the scan-mode radio group from the "login" shared preferences, the same store the inventory list
 * settings use. Form handling goes to a LoginController built over the login_form view, and the
 * hardware back key is passed to its detectIsChange. onClick finishes the activity for a view
 * whose id is btn_back.
 */
package jp.co.zalmetix.assetment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class LoginActivity extends Activity implements View.OnClickListener {

    private LoginController loginController;

    private Button btn_back;


    private TextView titlebar_name;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        loginController = new LoginController(this, findViewById(R.id.login_form));

        /*
         * Get connection setting value
         */
        SharedPreferences pref = getSharedPreferences("login", Context.MODE_PRIVATE);

        // url
        EditText urlEditText = (EditText)findViewById(R.id.url);
        // Missing entries default to an empty string, so on a first launch the fields are blank.
        urlEditText.setText(pref.getString("URL", ""));

        // user name
        EditText userNameEditText = (EditText)findViewById(R.id.username);
        userNameEditText.setText(pref.getString("USER_NAME", ""));

        // password
        EditText passwordEditText = (EditText)findViewById(R.id.password);
        passwordEditText.setText(pref.getString("PASSWORD", ""));

        // scan mode
        int index = pref.getInt("SCAN_MODE", 0);
        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.scanmode_select_group);
        // SCAN_MODE is a child index into the radio group, default 0 for the first child; for
        // example, 1 checks the second child. getChildAt returns null for an index past the last
        // child, and a child that is not a RadioButton is skipped too, so in those cases no button
        // is checked here.
        View scanmode = radioGroup.getChildAt(index);
        if (scanmode instanceof RadioButton) {
            ((RadioButton)scanmode).setChecked(true);
        }

        /*
         * Set titleBar
         */
        titlebar_name = (TextView)findViewById(R.id.titlebar_name);
        titlebar_name.setText(getResources().getString(R.string.menu_connection));
    }

    /**
     * デバイスのHardwareキーが押された場合にonKeyDownメソッドが実行されます
     * このメソッドを実装しない場合thisをコールしてくれない
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Return button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            loginController.detectIsChange();
            // Returns without calling super, so whether the screen closes is left to
            // loginController.
            return false;
        }
        // Default return
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;

            default:
                break;
        }
    }
}
