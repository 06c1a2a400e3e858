/*
 * Runs a login and settings screen. The URL, user name, password and scan mode are loaded from the
 * "login" preferences, and those stored values act as a baseline. Every edit or radio change
 * compares the screen against that baseline to enable or disable the save button. Save and a
 * confirmed back both write the screen values and move the baseline to match. Login copies the
 * fields into the shared url/userName/password fields, then a Login process posts them with a
 * per-install identifier, stores what the server returns and posts result dialogs through
 * mAsyncHandler.
 */
package jp.co.zalmetix.assetment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;

import jp.co.zalmetix.assetment.exception.CannotLoginException;
import jp.co.zalmetix.assetment.net.LoginHTTPPost;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class LoginController extends CommonController<LoginActivity, View>implements OnCheckedChangeListener, TextWatcher {

	private Button btn_nextpage;
	private String url = null;
	private String userName = null;
	private String password = null;
	/**
	 * Scan mode last written to preferences; the selected mode below is what the radio group now
	 * shows, and any difference between the two counts as an unsaved change.
	 */
	private int currentscanmode;
	private int selectedcurrentscanmode;

	public LoginController(LoginActivity a, View v) {

		super(a, v);
		// 初期データ取得
		initData();

		btn_nextpage = (Button) view().findViewById(R.id.btn_nextpage);
		btn_nextpage.setVisibility(View.VISIBLE);
		btn_nextpage.setText(R.string.btn_save_detail);
		// Save stays disabled until some field differs from the stored baseline.
		btn_nextpage.setEnabled(false);

		((EditText) mActivity.findViewById(R.id.url)).addTextChangedListener(this);
		((EditText) mActivity.findViewById(R.id.username)).addTextChangedListener(this);
		((EditText) mActivity.findViewById(R.id.password)).addTextChangedListener(this);

        btn_nextpage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast only appears when something changed, but the values below are written
				// either way.
				if (isChange()) {
					Toast.makeText(mActivity,
							"設定を保存しました。",
							Toast.LENGTH_LONG).show();
				}
				EditText et = (EditText) mActivity.findViewById(R.id.url);
				url = et.getText().toString();
				EditText et_u = (EditText) mActivity.findViewById(R.id.username);
				userName = et_u.getText().toString();
				EditText et_p = (EditText) mActivity.findViewById(R.id.password);
				password = et_p.getText().toString();
				noLoginsaveSharedPreferences(url, userName, password);
				saveSharedPreferences(selectedcurrentscanmode);

				// After the writes, the fields equal the text boxes and currentscanmode equals the
				// selection, so isChange is false and the button disables.
				detectDataChanged();
			}
		});
        Button btn_back = (Button) view().findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				detectIsChange();
			}
		});
		Button login = (Button) view().findViewById(R.id.login_button);
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText et = (EditText) mActivity.findViewById(R.id.url);
				url = et.getText().toString();
				EditText et_u = (EditText) mActivity.findViewById(R.id.username);
				userName = et_u.getText().toString();
				EditText et_p = (EditText) mActivity.findViewById(R.id.password);
				password = et_p.getText().toString();
				// The text is copied into the fields here, before start, because executeLogin
				// reads the fields rather than the views.
				new Login(LoginController.this).start();
			}
		});
		RadioGroup scanmode_select_group = (RadioGroup) view().findViewById(R.id.scanmode_select_group);
    	scanmode_select_group.setOnCheckedChangeListener(this);

	}

	/**
	 * With unsaved changes a dialog offers three choices: yes saves and closes, no closes without
	 * saving, and cancel keeps the screen open. With no changes the screen closes at once.
	 */
	public void detectIsChange() {
		if (isChange()) {
			// 確認ダイアログ生成
			AlertDialog.Builder dlg = new AlertDialog.Builder(mActivity);

			dlg.setMessage("保存しますか？");
			dlg.setPositiveButton("はい", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText et = (EditText) mActivity.findViewById(R.id.url);
					url = et.getText().toString();
					EditText et_u = (EditText) mActivity.findViewById(R.id.username);
					userName = et_u.getText().toString();
					EditText et_p = (EditText) mActivity.findViewById(R.id.password);
					password = et_p.getText().toString();
					noLoginsaveSharedPreferences(url, userName, password);
					saveSharedPreferences(selectedcurrentscanmode);
					mActivity.finish();
				}
			});
			dlg.setNeutralButton("いいえ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mActivity.finish();
				}
			});
			dlg.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		}else{
			mActivity.finish();
		}
	}

	/**
	 * Missing keys fall back to "" and 0, so the baseline strings are never null for isChange.
	 */
	private void initData() {
		SharedPreferences pref = mActivity.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		this.userName = pref.getString("USER_NAME", "");
		this.password = pref.getString("PASSWORD", "");
		this.url = pref.getString("URL", "");
		this.currentscanmode = pref.getInt("SCAN_MODE", 0);
		this.selectedcurrentscanmode = this.currentscanmode;
	}

	/**
	 * Returns true if any one of the four values differs. For example, a stored URL of "" and a
	 * typed URL of "a" give true, even when everything else matches.
	 */
	public boolean isChange() {
		boolean change = false;
		if(!this.url.equals(((EditText) mActivity.findViewById(R.id.url)).getText().toString())) {
		 	change = true;
		}
		if(!this.userName.equals(((EditText) mActivity.findViewById(R.id.username)).getText().toString())) {
		 	change = true;
		}
		if(!this.password.equals(((EditText) mActivity.findViewById(R.id.password)).getText().toString())) {
		 	change = true;
		}
		if(!(this.currentscanmode == this.selectedcurrentscanmode)) {
		 	change = true;
		}
		return change;
	}

	/**
	 * Blanks only the PASSWORD key and leaves the other login values in place.
	 */
	private void clearPasswordSharedPreferences() {
		SharedPreferences pref = activity().getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString("PASSWORD", "");
		e.commit();
	}

	private void saveSharedPreferencesUniqueId(String uniqueId) {
		SharedPreferences pref = mActivity.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString("UNIQUE_ID", uniqueId);
		e.commit();
	}

	/**
	 * Stores the typed credentials together with the server's user code, limit, token and version,
	 * then the selected scan mode. commit writes synchronously.
	 */
	private void saveSharedPreferences(String url, String userCode, String userName,
			String password, String limit, String token, String version) {
		SharedPreferences pref = mActivity.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString("URL", url);
		e.putString("USER_CODE", userCode);
		e.putString("USER_NAME", userName);
		e.putString("PASSWORD", password);
		e.putString("LIMIT", limit);
		e.putString("TOKEN", token);
		e.putString("VERSION", version);
		e.commit();

		saveSharedPreferences(this.selectedcurrentscanmode);
	}

	/**
	 * Stores only what the user typed. USER_CODE, LIMIT, TOKEN and VERSION keep any earlier
	 * values.
	 */
	private void noLoginsaveSharedPreferences(String url, String userName, String password) {
		SharedPreferences pref = mActivity.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString("URL", url);
		e.putString("USER_NAME", userName);
		e.putString("PASSWORD", password);
		e.commit();

		saveSharedPreferences(this.selectedcurrentscanmode);
	}

	private void clearUserCode() {
		SharedPreferences pref = mActivity.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString("USER_CODE", "");
		e.commit();
	}

	/**
	 * Maps each radio id to the stored mode value 0, 2 or 4. Any other id leaves the selection as
	 * it was. The save button is then rechecked.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId){
			case R.id.scanmode_select_normal:
				this.selectedcurrentscanmode = 0;
				break;
			case R.id.scanmode_select_sequence:
				this.selectedcurrentscanmode = 2;
				break;
			case R.id.scanmode_select_input:
				this.selectedcurrentscanmode = 4;
				break;
			default:
				break;
		}
		detectDataChanged();
	}

	private void saveSharedPreferences(int checkMode) {
		SharedPreferences pref = mActivity.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putInt("SCAN_MODE", checkMode);
		// Moving the baseline here means a later isChange sees no scan-mode difference until the
		// radio selection changes again.
		this.currentscanmode = checkMode;
		e.commit();
	}

	/**
	 * Shows R.string.msg_logging_in as its progress text. The UI work in execute and executeLogin
	 * is posted through mAsyncHandler.
	 */
	public class Login extends CommonController<LoginActivity, View>.AsyncProcess<LoginController> {

		public Login(LoginController c) {
			super(c, R.string.msg_logging_in);
		}

		@Override
		public void execute() throws Exception {
			// msg stays null only when executeLogin returns without throwing. Each catch turns an
			// exception into a user message, and CannotLoginException supplies its own reason. The
			// specific catches must come before the final Exception catch, or they could not be
			// reached.
			String msg = null;

			try {
				this.executeLogin();
			} catch (ConnectTimeoutException e) {
				msg = "サーバーと接続出来ませんでした";
			} catch (final UnknownHostException e) {
				msg = "接続先の入力に誤りがあります";
			} catch (IllegalStateException e) {
				msg = "接続先の入力に誤りがあります";
			} catch (final JSONException e) {
				msg = "接続先の入力に誤りがあります";
			} catch (final CannotLoginException e) {
				msg = e.getReason();

			} catch (final Exception e) {
				msg = "ログインに失敗しました";
			}
			// メッセージが無ければログイン成功
			if (msg != null) {

				final String msgErr = msg;
				mAsyncHandler.post(new Runnable() {

					@Override
					public void run() {
						// The typed values were not stored, so the stored ones are again the
						// baseline that back and save compare with.
						SharedPreferences pref = mActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
						url = pref.getString("URL", "");
						userName = pref.getString("USER_NAME", "");
						password = pref.getString("PASSWORD", "");
						// The baseline was just reset to the stored values, so the typed text
						// differs again and save is re-enabled.
						detectDataChanged();
						new AlertDialog.Builder(mActivity)
								.setTitle("ログイン失敗")
								.setMessage(msgErr)
								.setPositiveButton("OK", null).show();

					}
				});
			} else {

				mAsyncHandler.post(new Runnable() {

					@Override
					public void run() {
						String limitDate = mActivity.getSharedPreferences("login",
								Context.MODE_PRIVATE).getString("LIMIT", "");
						new AlertDialog.Builder(mActivity)
								.setTitle("ログイン成功")
								.setMessage("ログインに成功しました")
								.setPositiveButton("OK", null).show();
						// This runnable is posted after the password-clearing one in executeLogin,
						// and both go to the same handler. It therefore sees password already
						// reset to "" and compares against the baseline saved during login.
						detectDataChanged();
					}
				});

			}
		}

		/**
		 * The identifier is made once and reused afterwards. Each of 17 characters is drawn by
		 * SecureRandom from a 62-character alphabet (26 + 26 + 10), and the result is stored under
		 * UNIQUE_ID before the request.
		 */
		private void executeLogin() throws ClientProtocolException, IOException, JSONException, CannotLoginException,  InterruptedException {
			Thread.sleep(500);
			String uniqueId = activity().getSharedPreferences("login",
					Context.MODE_PRIVATE).getString("UNIQUE_ID", "");
			if ("".equals(uniqueId)) {
				//ログイン情報にユニークIDを生成
				SecureRandom rand = new SecureRandom();
				int n = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".length();
				for (int i = 1; i <= 17; i++) {
				   int val = rand.nextInt(n);
				   uniqueId = uniqueId + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(val);
				}
				saveSharedPreferencesUniqueId(uniqueId);
			}
			ArrayList<String> result = LoginHTTPPost.login(
					uniqueId,
					LoginController.this.url,
					LoginController.this.userName,
					LoginController.this.password,
					mActivity);
			// A result with more than one entry is read as index 0 user code, 1 limit, 2 token and
			// 3 version. Those are stored alongside the typed URL, name and password.
			if (result.size() > 1) {
				LoginController.this.saveSharedPreferences(
						LoginController.this.url,
						result.get(0),
						LoginController.this.userName,
						LoginController.this.password,
						result.get(1),
						result.get(2),
						result.get(3));
				// A non-empty user code clears the stored password and the password box. The box
				// change fires onTextChanged while password still holds the old value, so the
				// button state is settled by the later success runnable.
				if (result.get(0).length() > 0) {
					clearPasswordSharedPreferences();
					mAsyncHandler.post(new Runnable() {
						@Override
						public void run() {
							EditText passwordEdit =(EditText)mActivity.findViewById(R.id.password);
							passwordEdit.setText("");
							password = "";
						}
					});
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Each keystroke in any of the three boxes rechecks the save button.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		detectDataChanged();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Save is enabled exactly when isChange finds some difference from the baseline.
	 */
	public void detectDataChanged() {
		if (this.isChange()) {
			btn_nextpage.setEnabled(true);
		}else {
			btn_nextpage.setEnabled(false);
		}

	}
}
