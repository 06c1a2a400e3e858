/*
 * Lists the stored retirement records and lets the user edit a dispose date and memo kept in the
 * "dispose" preferences. onCreate joins each retirement code with its asset master and category
 * name to build rows for a display-only list, loads the saved date and memo, and disables the save
 * button. Each memo edit or date pick calls detectDataChanged, which uses isChange to compare the
 * screen with preferences and enables the button only when they differ. Saving writes both values
 * back, marks retirements unsent through AssetmentRetirementDAO.changeUnsent and re-checks the
 * button. Leaving with unsaved changes goes through a three-way dialog.
 */
package jp.co.zalmetix.assetment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zalmetix.assetment.database.dao.AssetmentCategoryMasterDAO;
import jp.co.zalmetix.assetment.database.dao.AssetmentMaster;
import jp.co.zalmetix.assetment.database.dao.AssetmentMasterDAO;
import jp.co.zalmetix.assetment.database.dao.AssetmentRetirementDAO;
import jp.co.zalmetix.assetment.database.dao.Category;
import jp.co.zalmetix.assetment.database.dao.Retirement;

/**
 * 除却一覧画面
 */
public class DisposeListActivity extends Activity implements View.OnClickListener, TextWatcher {

    /**
     * Created in onCreate and used only when the save button is pressed while nothing has changed.
     */
    private DisposeListController disposeListController;

    // 除却日
    private TextView disposeDate;

    // 除却メモ
    private EditText disposeMemo;

    private ListView listView;

    /**
     * Request code that onActivityResult matches to recognize the speech-recognition result.
     */
    private final static int INTENT_REQUEST_DISPOSE_LIST_FROM_VOICE = 1;

    // カレンダー用
    private int year;
    /**
     * The picker's initial date; monthOfYear is zero-based, as Calendar and DatePickerDialog use
     * it.
     */
    private int monthOfYear;
    private int dayOfMonth;

    /**
     * Loaded in onCreate, but isChange reads preferences directly and does not consult these
     * fields.
     */
    private String disposeDateString;// 除却日
    private String disposeMemoString;// 除却メモ

    private Button btn_nextpage;
    private Button btn_back;

    /**
     * 除却一覧のActivityの作成を行う
     * 項目の設定や音声入力の設定もここで行っている
     *
     * @param savedInstanceState 保存された状態
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dispose_list);
        setTitle("スキャン結果一覧");

        disposeListController = new DisposeListController(this, findViewById(R.id.dispose_list_form));

        listView = (ListView) findViewById(R.id.dispose_list);

        // 除却日ボタン
        findViewById(R.id.dispose_date_button).setOnClickListener(this);

        // 除却日表示項目
        disposeDate = (TextView) findViewById(R.id.dispose_date);

        // 音声認識開始ボタン
        findViewById(R.id.dispose_voice_rec_button).setOnClickListener(this);

        // 除却メモ
        disposeMemo = (EditText) findViewById(R.id.dispose_memo);

        findViewById(R.id.dispose_date_button).setOnClickListener(this);

        // 保存ボタン
        findViewById(R.id.btn_save).setOnClickListener(this);

        // One list row is built per retirement record, in the order the DAO returns them.
        List<Retirement> retirementList = AssetmentRetirementDAO.getRetirement(DisposeListActivity.this);

        List<HashMap<String, String>> disposeDataList
                = new ArrayList<HashMap<String, String>>();

        for (int i = 0; i < retirementList.size(); i++) {

            String retireCode = retirementList.get(i).getAssetmentCode();
            AssetmentMaster master
                    = AssetmentMasterDAO.getAssetmentRecord(this, retireCode);
            // Empty defaults, so a code with no master record, or a master with no category or
            // name, still appears with blank columns.
            String categoryName = "";

            // The full category list is fetched and scanned in order for each row that has a
            // category code; the first matching code supplies the name, and with no match the name
            // stays empty.
            if (master != null && master.getAssetmentCategoryCode() != null) {
                // カテゴリコードからカテゴリマスターを取得
                List<Category> categoryList
                        = AssetmentCategoryMasterDAO.getAssetmentCategory(this);

                for (int j = 0; j < categoryList.size(); j++) {
                    if (master.getAssetmentCategoryCode().equals(
                            categoryList.get(j).getCode())) {
                        categoryName = categoryList.get(j).getName();
                        break;
                    }
                }
            }

            String assetmentName = "";
            if (master != null && master.getAssetmentName() != null) {
                assetmentName = master.getAssetmentName();
            }

            // 除却情報を追加
            HashMap<String, String> disposeRow
                    = new HashMap<String, String>();
            disposeRow.put("code", retireCode);
            disposeRow.put("category", categoryName);
            disposeRow.put("name", assetmentName);

            disposeDataList.add(disposeRow);

        }
        // The keys and view ids match what getView fills in itself, so each row shows code,
        // category and name.
        DisposeListAdapter simpleAdapter
                = new DisposeListAdapter(this, disposeDataList,
                R.layout.dispose_list_row,
                new String[]{
                        "code",
                        "category",
                        "name"},
                new int[]{
                        R.id.disposeCode,
                        R.id.disposeCategory,
                        R.id.disposeName

                });
        listView.setAdapter(simpleAdapter);
        // 共通設定ファイルに登録済のデータを画面に表示する
        SharedPreferences pref = getSharedPreferences("dispose", MODE_PRIVATE);
        // Missing keys read as "", so a first visit shows a blank date and memo.
        disposeDate.setText(pref.getString("DISPOSE_DATE", ""));
        disposeMemo.setText(pref.getString("DISPOSE_MEMO", ""));
        // 「保存」ボタン
        btn_nextpage = (Button) findViewById(R.id.btn_nextpage);
        btn_nextpage.setVisibility(View.VISIBLE);
        btn_nextpage.setText(R.string.btn_save_detail);
        btn_nextpage.setOnClickListener(this);
        // Starts disabled because the fields were just loaded from preferences and match them.
        btn_nextpage.setEnabled(false);

        // 画面の値変更をチェック
        disposeMemo.addTextChangedListener(this);

        // 共通設定ファイルに登録済のデータを画面に表示する
        SharedPreferences dispose = getSharedPreferences("dispose", MODE_PRIVATE);

        disposeDateString = dispose.getString("DISPOSE_DATE", "");
        disposeDate.setText(disposeDateString);
        disposeMemoString = dispose.getString("DISPOSE_MEMO", "");

        // 「戻る」ボタン
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The on-screen back button uses the same unsaved-change check as the hardware
                // Back key.
                detectIsChange();
            }
        });
    }

    /**
     * ボタンを押下された時に呼び出される
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.dispose_date_button:

                // カレンダ表示
                Calendar c = Calendar.getInstance();
                // Expects the year/month/day text written by dateSetListener and splits it on "/";
                // a month part of "03" becomes 2 because picker months are zero-based.
                if (disposeDate.getText().length() > 0) {
                    String date = disposeDate.getText().toString();
                    String[] contentsDate = date.split("/");
                    year = Integer.parseInt(contentsDate[0]);
                    monthOfYear = Integer.parseInt(contentsDate[1]) - 1;
                    dayOfMonth = Integer.parseInt(contentsDate[2]);
                } else {
                    // An empty date field opens the picker on today's date.
                    year = c.get(Calendar.YEAR);
                    monthOfYear = c.get(Calendar.MONTH);
                    dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        this, dateSetListener, year, monthOfYear, dayOfMonth);
                datePickerDialog.show();
                break;
            case R.id.dispose_voice_rec_button:
                // 音声認識開始
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                startActivityForResult(intent, INTENT_REQUEST_DISPOSE_LIST_FROM_VOICE);
                break;
            // 「保存」ボタン
            case R.id.btn_save:
                // With unsaved changes, the user is asked to save first;
                // disposeListController.onClick() is reached only when the screen matches the
                // stored values.
                if (isChange()) {
                    // 変更内容の保存確認
                    final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    dlg.setMessage("実施日またはメモが変更されています。保存しますか？");
                    dlg.setPositiveButton("はい", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            saveSharedPreferences(disposeDate.getText().toString(), disposeMemo.getText().toString());
                            AssetmentRetirementDAO.changeUnsent(DisposeListActivity.this);
                            detectDataChanged();
                        }
                    });
                    // AlertDialogのNeutralボタン(中立ボタン)
                    dlg.setNeutralButton("いいえ", null);
                    dlg.show();
                    break;
                }
                disposeListController.onClick();
                break;
            case R.id.btn_nextpage:
                // Saves without asking, because this button is enabled only while isChange() is
                // true.
                saveSharedPreferences(disposeDate.getText().toString(), disposeMemo.getText().toString());
                AssetmentRetirementDAO.changeUnsent(DisposeListActivity.this);
                detectDataChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 日付選択時に除却日を設定する
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(final DatePicker datePicker, final int inYear, final int inMonth, final int inDay) {
            // 月が0～11で返るため実時間に合わせるために＋１を行う
            String month = Integer.toString(inMonth + 1);
            if (month.length() == 1) {
                month = "0" + month;
            }
            String day = Integer.toString(inDay);
            if (day.length() == 1) {
                day = "0" + inDay;
            }
            disposeDate.setText(inYear + "/" + month + "/" + day);
            // The date field has no text watcher, so this explicit call is what updates the save
            // button after a date is picked.
            detectDataChanged();
        }
    };

    /**
     * 「戻る」 ボタン
     * 変更があれば保存確認を行い、なければ画面を閉じる
     */
    private void detectIsChange() {
        if (isChange()) {
            showDialog();
        } else {
            finish();
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        switch (requestCode) {
            case INTENT_REQUEST_DISPOSE_LIST_FROM_VOICE:
                try {
                    // A non-OK result, such as a cancelled recognition, throws into the empty
                    // catch and leaves the memo unchanged; a null data or result list ends in the
                    // same catch.
                    if (resultCode != Activity.RESULT_OK) {
                        throw new Exception();
                    }

                    // Inserts at the cursor. For example, memo "abcd" with the cursor at 2 and
                    // result "XY" gives "abXYcd", and the cursor moves to 4, just after the
                    // inserted text.
                    int pos = disposeMemo.getSelectionStart(); // カーソル位置の取得
                    String beforeStr = disposeMemo.getText().toString().substring(0, pos); // カーソルの前の文字列
                    String afterStr = disposeMemo.getText().toString().substring(pos, disposeMemo.getText().length());// カーソルの後の文字列

                    ArrayList<String> candidates = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // 最も確率の高い候補文字列を入力部に設定
                    if (candidates.size() > 0) {
                        disposeMemo.setText(beforeStr + candidates.get(0) + afterStr);
                        disposeMemo.setSelection(pos + candidates.get(0).length());
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * 「Back」ボタン
     *
     * @param keyCode, event
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back goes to detectIsChange instead of the superclass handler, so unsaved edits are
        // checked before the screen closes.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            detectIsChange();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @return ret 画面の値変更をチェックする処理
     */
    public boolean isChange() {
        // Compares with the stored values, not with the values at screen open, so after a save the
        // same text counts as unchanged; missing keys compare as "".
        boolean ret = false;
        SharedPreferences dispose = getSharedPreferences("dispose", MODE_PRIVATE);

        if (!dispose.getString("DISPOSE_DATE", "").equals(disposeDate.getText().toString())) {
            ret = true;
        }
        if (!dispose.getString("DISPOSE_MEMO", "").equals(disposeMemo.getText().toString())) {
            ret = true;
        }
        return ret;
    }

    public void showDialog() {
        // Three choices: "はい" saves, marks records unsent and closes; "いいえ" closes and drops the
        // edits; "キャンセル" stays on the screen.
        final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage("実施日またはメモが変更されています。保存しますか？");
        dlg.setPositiveButton("はい", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                saveSharedPreferences(disposeDate.getText().toString(), disposeMemo
                        .getText().toString());
                AssetmentRetirementDAO.changeUnsent(DisposeListActivity.this);
                finish();
            }
        });
        // AlertDialogのNeutralボタン(中立ボタン)のクリック時呼び出すメソッド
        dlg.setNeutralButton("いいえ", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                finish();
            }
        });
        // The empty listener only closes the dialog, keeping the screen and its edits.
        dlg.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        dlg.show();
    }

    /**
     * 値を共通設定ファイルに保存
     *
     * @param disposeDate
     * @param disposeMemo
     */
    private void saveSharedPreferences(final String disposeDate, final String disposeMemo) {
        // 共通設定ﾌｧｲﾙの取得
        SharedPreferences pref = getSharedPreferences("dispose", MODE_PRIVATE);
        // Editorｵﾌﾞｼﾞｪｸﾄを取得
        SharedPreferences.Editor editor = pref.edit();
        // Date and memo are always written together, so isChange afterwards compares both against
        // what is now stored.
        editor.putString("DISPOSE_DATE", disposeDate);
        editor.putString("DISPOSE_MEMO", disposeMemo);
        // ｺﾐｯﾄ（変更した情報を反映）
        editor.commit();
    }

    /**
     * 変更の有無で「保存」ボタンの可/不可を切り替える
     */
    public void detectDataChanged() {
        // Reads preferences again on every call, which includes every memo keystroke.
        if (isChange()) {
            btn_nextpage.setEnabled(true);
        } else {
            btn_nextpage.setEnabled(false);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
     * int, int, int)
     */
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    /*
     * (non-Javadoc)
     *
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int,
     * int, int)
     */
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Fires on every memo change, including text set by voice input, keeping the save button
        // in step with the field.
        detectDataChanged();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(final Editable s) {

    }

    /**
     * Fills each row itself in getView from the row map instead of relying on SimpleAdapter's own
     * binding.
     */
    public class DisposeListAdapter extends SimpleAdapter {

        LayoutInflater inflater;

        public DisposeListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                                  int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public Object getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row only when no recycled convertView is passed in.
            inflater = LayoutInflater.from(DisposeListActivity.this);
            View row;

            if (convertView == null) {
                row = inflater.inflate(R.layout.dispose_list_row, parent, false);
            } else {
                row = convertView;
            }

            @SuppressWarnings("unchecked")
            ListView list = (ListView) parent;
            // The ListView returns this adapter's row map for the position, holding the code,
            // category and name strings built in onCreate.
            Map<String, Object> data = (Map<String, Object>) list.getItemAtPosition(position);

            TextView code = (TextView) row.findViewById(R.id.disposeCode);
            code.setText((String) data.get("code"));

            TextView category = (TextView) row.findViewById(R.id.disposeCategory);
            category.setText((String) data.get("category"));

            TextView name = (TextView) row.findViewById(R.id.disposeName);
            name.setText((String) data.get("name"));

            return row;
        }

        /**
         * Every row is disabled, so the list only displays records and cannot be tapped.
         */
        @Override
        public boolean isEnabled(int position) {
            // 全ての要素が選択不可
            return false;
        }
    }
}
