/*
 * Drives the dispose screen's buttons. The constructor sets the title, makes Back finish the
 * activity, labels the scan button from the SCAN_MODE value in the "login" preferences and
 * registers itself as click listener. onClick reads that value again, so a mode changed after the
 * screen opened still picks the right target. Scanning opens CaptureActivity or
 * DirectinputActivity, tagged with this class's simple name. The list button opens
 * DisposeListActivity, and the clear button asks for confirmation before emptying the stored scan
 * results through AssetmentRetirementDAO.
 */
package jp.co.zalmetix.assetment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.zalmetix.assetment.database.dao.AssetmentRetirementDAO;
import jp.co.zalmetix.assetment.scan.CaptureActivity;
import jp.co.zalmetix.assetment.scan.DirectinputActivity;

/**
 * 除却処理画面のController
 */
public class DisposeController extends CommonController<Activity, View>
        implements View.OnClickListener {

    private Button btn_back;

    private TextView titlebar_name;
    /**
     * Refreshed from preferences on each scan-button press; the constructor reads the same key
     * into a local variable of the same name instead.
     */
    private int currentScanMode;
    /**
     * The activity, kept as a Context for reading preferences and starting activities from
     * onClick.
     */
    private Context context;

    /**
     * 除却処理画面のコンストラクタ
     * Viewの設定を行う
     *
     * @param activity
     * @param view
     */
    public DisposeController(final Activity activity, final View view) {
        super(activity, view);

        titlebar_name = (TextView) view().findViewById(R.id.titlebar_name);
        titlebar_name.setText(activity.getResources().getString(R.string.menu_dispose));

        btn_back = (Button) view().findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                mActivity.finish();

            }
        });

        // 現在のスキャンモードの取得
        context = activity;
        SharedPreferences pref = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
        // A missing key yields 0. Only 0, 2 and 4 change the label; any other value leaves the
        // button with its text from the layout.
        int currentScanMode = pref.getInt("SCAN_MODE", 0);
        if (currentScanMode == 0) {
            ((Button) view().findViewById(R.id.dispose_scan_button)).setText(R.string.scanmode_select_normal);
        } else if (currentScanMode == 2) {
            ((Button) view().findViewById(R.id.dispose_scan_button)).setText(R.string.scanmode_select_sequence);
        } else if (currentScanMode == 4) {
            ((Button) view().findViewById(R.id.dispose_scan_button)).setText(R.string.scanmode_select_input);
        }

        // スキャンボタンの設定
        view().findViewById(R.id.dispose_scan_button).setOnClickListener(this);

        view().findViewById(R.id.dispose_difference_list_button).setOnClickListener(this);

        // スキャン結果クリアボタン
        view().findViewById(R.id.scan_list_clear_button).setOnClickListener(this);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        Intent intent = null;

        switch (v.getId()) {
            case R.id.dispose_scan_button: {

                // Gives "DisposeController", which the started scan activity receives under the
                // "className" extra.
                String className = DisposeController.class.getSimpleName();

                // スキャンモードの取得
                SharedPreferences pref = context.getSharedPreferences("login", Context.MODE_PRIVATE);
                currentScanMode = pref.getInt("SCAN_MODE", 0);

                // Only 4 leads to direct input; 0, 2 and every other value open CaptureActivity.
                if (currentScanMode != 4) {
                    // スキャン処理のActivityへ遷移
                    intent = new Intent(context, CaptureActivity.class);

                    intent.putExtra("className", className);

                    context.startActivity(intent);
                } else {
                    // 直接入力のActivityへ遷移
                    intent = new Intent(context, DirectinputActivity.class);
                    intent.putExtra("className", className);
                    context.startActivity(intent);
                }

                break;
            }
            case R.id.dispose_difference_list_button:
                intent = new Intent(context, DisposeListActivity.class);

                context.startActivity(intent);
                break;

            case R.id.scan_list_clear_button:
                // 削除の確認
                AlertDialog.Builder dlg = new AlertDialog.Builder(activity());
                dlg.setTitle("確認");
                dlg.setMessage("スキャン結果をクリアしますか？");
                dlg.setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Runs only after "はい": the records are cleared first, then a second
                        // dialog reports completion; "いいえ" has a null listener and only closes the
                        // dialog.
                        AssetmentRetirementDAO.clearAll(activity());
                        AlertDialog.Builder dlg = new AlertDialog.Builder(mActivity);
                        dlg.setMessage("スキャン結果をクリアしました");
                        dlg.setPositiveButton("OK", null);
                        dlg.show();

                    }
                });

                dlg.setNegativeButton("いいえ", null);
                dlg.show();

                break;
            default:
                break;
        }
    }
}
