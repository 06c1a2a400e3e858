/*
 * Sends the unsent retirement records to a server after the user confirms. onClick checks the
 * login timeout and then asks for confirmation; a yes starts a SendData background task. SendData
 * reads connection settings from the "login" preferences and the dispose date and memo from the
 * "dispose" preferences, using today's date when none is stored, and posts all unsent records as
 * one report. Results are shown through runnables posted to mAsyncHandler, and the disposeDate and
 * ischange fields carry values from the background step into those runnables. On success the
 * records are marked sent and, if the date was generated, it is shown and saved back to
 * preferences.
 */
package jp.co.zalmetix.assetment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import jp.co.zalmetix.assetment.database.dao.AssetmentRetirementDAO;
import jp.co.zalmetix.assetment.database.dao.Retirement;
import jp.co.zalmetix.assetment.database.dao.RetirementReport;
import jp.co.zalmetix.assetment.exception.CannotSendRetirementRecordException;
import jp.co.zalmetix.assetment.exception.RequestException;
import jp.co.zalmetix.assetment.net.RetirementReportHTTPPost;
import jp.co.zalmetix.assetment.util.BackHomePageUtil;
import jp.co.zalmetix.assetment.util.CellularPhoneIMEI;
import jp.co.zalmetix.assetment.util.DateSwitchANDCompare;
import jp.co.zalmetix.assetment.util.SessionID;

public class DisposeListController  extends CommonController<Activity, View> {

    /** タイトルバー **/
    private TextView titlebar_name;

    /** 除却日 **/
    private String disposeDate;
 
    /** 現在日に変更があるかないかのフラグ **/
    private boolean ischange;
    
    
    /**
     * Needs R.id.titlebar_name in the given view, otherwise findViewById returns null and setText
     * fails.
     */
    public DisposeListController(Activity activity, View view) {
        super(activity, view);
        titlebar_name = (TextView) view().findViewById(R.id.titlebar_name);
        titlebar_name.setText(activity.getResources().getString(R.string.button_list_dispose));
    }

    /**
     * When the login has timed out, nothing is sent: the user is told to log in again and the home
     * page is opened.
     */
    public void onClick() {
        // タイムアウトチェック
        if (DateSwitchANDCompare.isTimeOut(mActivity)) {
            new AlertDialog.Builder(mActivity).setTitle(R.string.timeout_title)
            .setMessage("ログイン期限が切れました\n「設定・接続」画面にて再度ログインを行ってください")
            .setPositiveButton("OK", null).show();
            // The return below keeps the send dialog from opening after going home.
            BackHomePageUtil.goBackHomePage(mActivity);
            return;
        }
        // 送信ダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(activity());
        // タイトルを設定
        builder.setTitle("確認");
        // メッセージを設定
        builder.setMessage("一覧をサーバーへ送信しますか？");
        // 「はい」ボタンの処理
        builder.setPositiveButton("はい", new AlertDialog.OnClickListener() {
            // Each yes press starts its own SendData task; nothing guards against two sends
            // running at once.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                (new SendData(DisposeListController.this)).start();
            }
        });
        // 「いいえ」は何もしない
        builder.setNegativeButton("いいえ", null);
        // ダイアログを開く
        builder.show();
    }

    
    /**
     * Writes under the same "dispose" keys that SendData reads, so later sends reuse these values;
     * commit writes synchronously.
     */
    private void saveSharedPreferences(String disposeDate, String disposeMemo) {
        SharedPreferences pref = activity().getSharedPreferences("dispose", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString("DISPOSE_DATE", disposeDate);
        e.putString("DISPOSE_MEMO", disposeMemo);
        e.commit();
    }
    
    
    /**
     * Returns the builder rather than a dialog, so the caller calls show; used for request
     * failures with the status code as the message.
     */
    private AlertDialog.Builder getHttpErrorAlertInstance(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setTitle("error");
        alert.setMessage(message);
        alert.setPositiveButton("OK", null);
        alert.create();
        return alert;
    }

    /**
     * Fixed-text failure alert used for any exception not caught by the more specific handlers.
     */
    private AlertDialog.Builder getCannotSendAlertInstance() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setTitle("データの送信に失敗しました");
        alert.setMessage("データの送信に失敗したため処理を終了します");
        alert.setPositiveButton("OK", null);
        alert.create();
        return alert;
    }
    
    /**
     * An inner class, so execute reads and writes the controller's disposeDate and ischange fields
     * directly.
     */
    public class SendData extends AsyncProcess<DisposeListController> {
        public SendData(DisposeListController controller) {
            super(controller, R.string.msg_send_data);
        }

        @Override
        public void execute() throws Exception {
            // IMEI取得.
            String imei = CellularPhoneIMEI.getDeviceId(mActivity);
            // セッションID取得.
            long sessionId = SessionID.generateSessionID();

            // Missing settings come back as empty strings and are passed to the post as they are.
            SharedPreferences pref = mActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
            // URL.
            String uriText = pref.getString("URL", "");
            // ユーザーコード.
            String userCode = pref.getString("USER_CODE", "");
            // パスワード.
            String password = pref.getString("PASSWORD", "");
            // トークン
            String token = pref.getString("TOKEN", "");
            
            SharedPreferences disposePref = mActivity.getSharedPreferences("dispose", Context.MODE_PRIVATE);
            // Stored in the field, not a local, so the posted runnable can read it.
            disposeDate = disposePref.getString("DISPOSE_DATE", "");
            String disposeMemo = disposePref.getString("DISPOSE_MEMO", "");
 
            // Reset on every run, so a date that was already stored is never overwritten by the
            // success callback.
            ischange = false;
            // With no stored dispose date, today's date is built here, before the report, in
            // yyyy/MM/dd form. Calendar.MONTH counts from 0, so January becomes 0 + 1 = 1, padded
            // to "01"; day 5 becomes "05".
            if(disposeDate.equals("")) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int monthOfYear = calendar.get(Calendar.MONTH) + 1;
                int dayOfMonth = calendar.get(Calendar.DATE);
                
                String formatMonthOfYear =  String.valueOf(monthOfYear);
                if(formatMonthOfYear.length() == 1) {
                    formatMonthOfYear = "0" + formatMonthOfYear;
                }
                String formatDayOfMonth =  String.valueOf(dayOfMonth);
                if(formatDayOfMonth.length() == 1) {
                    formatDayOfMonth = "0" + dayOfMonth;
                }
                
                disposeDate = String.valueOf(year) +"/" + formatMonthOfYear +  "/" + formatDayOfMonth;
                ischange = true;
            }
            
            // 送信対象データ取得.
            List<Retirement> retirements = AssetmentRetirementDAO.unsentRetirementReport(activity());
            // With no unsent records a notice is posted and execute ends; the generated date is
            // not saved in this case.
            if (retirements.size() == 0) {
                mAsyncHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle("送信").setMessage("送信の対象となるスキャン結果は存在しません").setPositiveButton("OK", null).show();
                    }
                });
                return;
            }

            // One report carries the date, the memo and every unsent record.
            RetirementReport report = new RetirementReport(disposeDate, disposeMemo, retirements);
            try {
                // データ送信.
                if (RetirementReportHTTPPost.sendRetirementReport(uriText, imei, sessionId, userCode, password, token, report)) {
                    // 送信済.
                    AssetmentRetirementDAO.successSend(mActivity, report.getRetirements());
                    mAsyncHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only a generated date is shown and saved; the memo saved with it is
                            // read from the dispose_memo field on screen, not the stored memo, so
                            // on-screen edits are kept.
                            if(ischange) {
                                ((TextView) view().findViewById(R.id.dispose_date)).setText(disposeDate);
                                saveSharedPreferences(((TextView) view().findViewById(R.id.dispose_date)).getText().toString(), ((EditText) view().findViewById(R.id.dispose_memo)).getText().toString());
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle("送信").setMessage("スキャン結果を送信しました").setPositiveButton("OK", null).show();
                        }
                    });
                }
            } catch (final CannotSendRetirementRecordException e) {
                // The reason from the exception is shown and the exception is not rethrown, so
                // execute ends normally.
                mAsyncHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                        alertDialog.setTitle("保存").setMessage(e.getReason()).setPositiveButton("OK", null).show();
                    }
                });
            } catch (final RequestException e) {
                // The message is the status code followed by "error", for example 500 gives
                // "500error"; the exception is then rethrown to AsyncProcess.
                mAsyncHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getHttpErrorAlertInstance(e.getStatusCode() + "error").show();
                    }
                });
                throw e;
            } catch (Exception e) {
                // Any other failure shows the fixed failure alert and is rethrown as well.
                mAsyncHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getCannotSendAlertInstance().show();
                    }
                });
                throw e;
            }
        }
    }
}
