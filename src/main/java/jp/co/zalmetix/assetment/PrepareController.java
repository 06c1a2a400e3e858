/*
 * Drives a preparation screen that wipes the device's local asset-management data or replaces it
 * with master data pulled from the server. The constructor wires a back button and three actions:
 * clearing runs ClearLocal, importing runs PushRemote after login-timeout and unsent-data checks,
 * and group selection opens InventoryGroupSelActivity only for servers at version 2.2.0 or later.
 * Both background jobs start with clearLocalData. PushRemote then posts one form request per
 * table, loads each JSON reply into the matching table and downloads server-side images. Server
 * URL, credentials, token and version all come from the "login" preferences, which also hold the
 * list display settings reset after each job.
 */
package jp.co.zalmetix.assetment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.content.AssetStatusMasterHelperProvider;
import jp.co.zalmetix.assetment.content.AssetmentCategoryMasterProvider;
import jp.co.zalmetix.assetment.content.AssetmentMasterProvider;
import jp.co.zalmetix.assetment.content.AssetmentRetirementTransactionProvider;
import jp.co.zalmetix.assetment.content.InventoryReportProvider;
import jp.co.zalmetix.assetment.content.InventorySettingMasterProvider;
import jp.co.zalmetix.assetment.content.InventoryTransactionProvider;
import jp.co.zalmetix.assetment.content.LabelStatusProvider;
import jp.co.zalmetix.assetment.content.LocationMasterProvider;
import jp.co.zalmetix.assetment.content.OrganizationMasterProvider;
import jp.co.zalmetix.assetment.content.RetirementReportMasterProvider;
import jp.co.zalmetix.assetment.content.UseStatusProvider;
import jp.co.zalmetix.assetment.content.UserMasterProvider;
import jp.co.zalmetix.assetment.database.dao.AssetmentImage;
import jp.co.zalmetix.assetment.database.dao.AssetmentMasterDAO;
import jp.co.zalmetix.assetment.database.dao.InventorySettingDAO;
import jp.co.zalmetix.assetment.database.dao.InventoryTransactionDAO;
import jp.co.zalmetix.assetment.database.dao.JSONMasterDAO;
import jp.co.zalmetix.assetment.database.sqlite.AssetStatusMasterHelper;
import jp.co.zalmetix.assetment.database.sqlite.AssetmentCategoryMasterHelper;
import jp.co.zalmetix.assetment.database.sqlite.AssetmentMasterHelper;
import jp.co.zalmetix.assetment.database.sqlite.InventoryReportHelper;
import jp.co.zalmetix.assetment.database.sqlite.InventorySettingMasterHelper;
import jp.co.zalmetix.assetment.database.sqlite.InventoryTransactionHelper;
import jp.co.zalmetix.assetment.database.sqlite.LabelStatusHelper;
import jp.co.zalmetix.assetment.database.sqlite.LocationMasterHelper;
import jp.co.zalmetix.assetment.database.sqlite.OrganizationMasterHelper;
import jp.co.zalmetix.assetment.database.sqlite.UseStatusHelper;
import jp.co.zalmetix.assetment.database.sqlite.UserMasterHelper;
import jp.co.zalmetix.assetment.exception.CannotGetMasterRecordException;
import jp.co.zalmetix.assetment.exception.RequestException;
import jp.co.zalmetix.assetment.util.BackHomePageUtil;
import jp.co.zalmetix.assetment.util.CellularPhoneIMEI;
import jp.co.zalmetix.assetment.util.DateSwitchANDCompare;

import net.sqlcipher.database.SQLiteOpenHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PrepareController extends CommonController<Activity,View> {
	private Button btn_back;

	private TextView titlebar_name;

	/**
	 * Field initialisers run after the super constructor, so this relies on CommonController
	 * having set mActivity by then; clearLocalData uses it for every provider delete.
	 */
	private final ContentResolver resolver = mActivity.getContentResolver();

	/**
	 * Counts inventory transaction rows that are still unsent using InventoryTransactionDAO, and
	 * any count above zero means true. Used to add a second warning before an import, since the
	 * import deletes those rows.
	 */
	public boolean hasUnsentData() {
		int unsentCount = InventoryTransactionDAO.getUnsentCount(mActivity);
		if (unsentCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resets sort type, filter and sort field in the "login" preferences to 0, so lists open with
	 * default settings after the local tables are cleared or replaced; commit writes
	 * synchronously.
	 */
	public void updateShowSetting() {
		SharedPreferences pref = activity().getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("SORT_TYPE", 0);
		editor.putInt("FILTER_SETTING",0);
		editor.putInt("SORT_FIELD",0);
		editor.commit();
	}

	/**
	 * Finds the title bar, the back button and three action buttons in the view and attaches their
	 * listeners; the back button only finishes the activity.
	 */
	public PrepareController(Activity activity, View view) {
		super(activity, view);


		//タイトル名
        titlebar_name = (TextView)this.view().findViewById(R.id.titlebar_name);
        titlebar_name.setText(activity.getResources().getString(R.string.menu_prepare));


		btn_back = (Button) view().findViewById(R.id.btn_back);

		//戻る
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				PrepareController.this.mActivity.finish();
			}
		});

		Button clearLocal = (Button) view().findViewById(
				R.id.prepare_clear_local_button);
		// Clearing asks for confirmation first; "はい" starts ClearLocal in the background and "いいえ"
		// just closes the dialog.
		clearLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder confirmDialog = new AlertDialog.Builder(
						activity());

				confirmDialog.setTitle("確認");
				confirmDialog.setMessage("データをクリアしますか？");

				confirmDialog.setPositiveButton("はい",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new ClearLocal(PrepareController.this).start();
							}
						});
				confirmDialog.setNegativeButton("いいえ", null);
				confirmDialog.show();

			}
		});

		Button pushRemote = (Button) view().findViewById(
				R.id.prepare_push_remote_button);

		pushRemote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An expired login shows the timeout notice and returns to the home page without
				// starting anything; otherwise a confirmation warns that unsent data will be lost.
				if (DateSwitchANDCompare.isTimeOut(mActivity)) {
					new AlertDialog.Builder(mActivity)
							.setTitle(R.string.timeout_title)
							.setMessage(
									"ログイン期限が切れました\n「設定・接続」画面にて再度ログインを行ってください")
							.setPositiveButton("OK", null).show();
					BackHomePageUtil.goBackHomePage(mActivity);

				} else {
					AlertDialog.Builder dlg = new AlertDialog.Builder(
							activity());
					dlg.setTitle("確認");
					dlg.setMessage("データを取り込みますか？\n" + "※サーバーへ送信していないデータは失われます");
					dlg.setPositiveButton("はい",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// When unsent transactions exist, a second confirmation is
									// required before PushRemote starts; with none, the import
									// begins straight after the first "はい".
									if (hasUnsentData()) {
										// 送信してないデータがあるとき、ダイアログを表示する
										AlertDialog.Builder dialog2 = new AlertDialog.Builder(
												activity());
										dialog2.setTitle("確認");
										dialog2.setMessage("サーバーへ送信していないデータがあります。\n"
												+ "本当によろしいですか？");
										dialog2.setPositiveButton("はい",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														new PushRemote(
																PrepareController.this)
																.start();
													}
												});
										dialog2.setNegativeButton("いいえ", null);
										dialog2.show();

									} else {
										new PushRemote(
												PrepareController.this).start();
									}
								}
							});

					dlg.setNegativeButton("いいえ", null);
					dlg.show();
				}
			}
		});

		Button showSelInventoryGroup = (Button) view().findViewById(
				R.id.show_sel_inventory_group_button);
		showSelInventoryGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The group selection screen needs server version 2.2.0 or later, judged by
				// compareVersion against the stored VERSION; a negative result shows an
				// unsupported-version notice instead.
				if(compareVersion(getServerVersion(), "2.2.0") < 0) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(activity());
					dlg.setTitle("非対応バージョン");
					dlg.setMessage("サーバーのバージョンが2.2.0未満の為、利用出来ません");
					dlg.setPositiveButton("OK", null);
					dlg.show();

				} else {


					Intent intent = new Intent(mActivity,
							InventoryGroupSelActivity.class);
					mActivity.startActivity(intent);
				}
			}

		});

	}

	private String getHostMasterRecord() {
		SharedPreferences pref = mActivity.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		String uriText = pref.getString("URL", "");
		// Appends the master-record endpoint path to the stored server URL, so a URL value X
		// yields X/webapi/getmst.do.
		return String.format("%s/webapi/getmst.do", uriText);
	}

	private String getHostAssetmentImage() {
		SharedPreferences pref = mActivity.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		String uriText = pref.getString("URL", "");
		// Uses the same base URL as getHostMasterRecord but points to the file endpoint that
		// requestAssetmentImage calls.
		return String.format("%s/webapi/getfile.do", uriText);
	}

	private String getUserCode() {
		SharedPreferences pref = mActivity.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		return pref.getString("USER_CODE", "");
	}

	private String getPassword() {
		SharedPreferences pref = mActivity.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		return pref.getString("PASSWORD", "");
	}

	private String getIMEI() {
		// This device id is the value that requestJson and requestAssetmentImage send as the
		// mac_address parameter.
		return CellularPhoneIMEI.getDeviceId(mActivity);
	}

	// セッショントークン
	private String getToken() {
		SharedPreferences pref = mActivity.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		return pref.getString("TOKEN", "");
	}

	private String getServerVersion() {
		SharedPreferences pref = mActivity.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		return pref.getString("VERSION", "");
	}

	/**
	 * Returns the builder rather than a dialog so the caller can show it from the Runnable posted
	 * in ClearLocal.
	 */
	private AlertDialog.Builder getCannotClearAlertInstance() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setTitle("データのクリアに失敗しました");
		alert.setMessage("データのクリアに失敗したため処理を終了します");
		alert.setPositiveButton("OK", null);
		alert.create();
		return alert;
	}

	private void clearLocalData() {
		// The base ASSETMENT directory must exist first because createImageDirectory uses mkdir,
		// which does not create missing parents.
		createZalmetixDirectory();
		createImageDirectory();
		
		// 廃棄情報をクリアする
		SharedPreferences pref = activity().getSharedPreferences("dispose",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString("DISPOSE_DATE","");
		e.putString("DISPOSE_MEMO","");
		e.commit();

		// 画像をクリアする(一応ちゃんとディレクトリを見る)
		if (createImageDirectory() == false) {
			clearImageRecursive(new File(Environment
					.getExternalStorageDirectory() + "/ASSETMENT/IMAGE"));
		}
		// ContentProviderから削除
		resolver.delete(AssetmentMasterProvider.CONTENT_URI, null, null);
		resolver.delete(InventorySettingMasterProvider.CONTENT_URI, null, null);
		resolver.delete(InventoryTransactionProvider.CONTENT_URI, null, null);
		resolver.delete(AssetmentCategoryMasterProvider.CONTENT_URI, null, null);
		resolver.delete(LocationMasterProvider.CONTENT_URI, null, null);
		resolver.delete(UseStatusProvider.CONTENT_URI, null, null);
		resolver.delete(OrganizationMasterProvider.CONTENT_URI, null, null);
		resolver.delete(UserMasterProvider.CONTENT_URI, null, null);
		resolver.delete(LabelStatusProvider.CONTENT_URI, null, null);
		resolver.delete(InventoryReportProvider.CONTENT_URI, null, null);
		resolver.delete(RetirementReportMasterProvider.CONTENT_URI, null, null);
		resolver.delete(AssetmentRetirementTransactionProvider.CONTENT_URI,
				null, null);
		resolver.delete(AssetStatusMasterHelperProvider.CONTENT_URI, null, null);
	}

	/**
	 * Walks the tree depth first and deletes only files, so IMAGE and its subfolders such as LOCAL
	 * remain; delete failures are not reported.
	 */
	private void clearImageRecursive(File path) {
		File[] files = path.listFiles();
		for (File f : files) {
			if (f.isDirectory()) {
				clearImageRecursive(f);
			} else {
				f.delete();
			}
		}
	}
	
	/**
	 * ストレージ直下に画像フォルダ(IMAGE, IMAGE/LOCAL)を作成する
	 * @return true 作成した　false 作成しなかった
	 */
	private boolean createImageDirectory(){

		// The result reflects the last mkdir attempted: if IMAGE exists and LOCAL is created it is
		// true, and if both already exist it is false.
		boolean returnVal = false;
		File imageDir = new File(Environment.getExternalStorageDirectory() + "/ASSETMENT/IMAGE");
		if(!imageDir.exists()){
			// IMAGE is created before IMAGE/LOCAL because mkdir needs the parent present.
			returnVal = imageDir.mkdir();
		}
		File localImageDir = new File(Environment.getExternalStorageDirectory() + "/ASSETMENT/IMAGE/LOCAL");
		if(!localImageDir.exists()){
			returnVal = localImageDir.mkdir();
		}
		return returnVal;
	}
		
	/**
	 * ストレージ直下にSDカード共通作業フォルダを作成する
	 * @return true 作成した　false 作成しなかった
	 */
	private boolean createZalmetixDirectory(){
		
		boolean returnVal = false;
		//SDカードに直接保存
		File path = new File(Environment.getExternalStorageDirectory() + "/ASSETMENT");

		if(!path.exists()){
			// mkdirs also creates missing parents; the result stays false when the folder already
			// exists.
			returnVal = path.mkdirs();
		}
		return returnVal;
	}

	private void checkResponse(JSONObject json)
			throws CannotGetMasterRecordException, JSONException {
		// The server marks success with SUCCESS equal to "true". Anything else turns the ERRORS
		// text into the exception reason that PushRemote shows to the user.
		String success = json.getString("SUCCESS");
		if (!"true".equals(success)) {
			throw new CannotGetMasterRecordException(json.getString("ERRORS"));
		}
	}

	/**
	 * Background job behind the clear button; result dialogs are posted through mAsyncHandler
	 * rather than shown directly from execute.
	 */
	public class ClearLocal extends AsyncProcess<PrepareController> {
		public ClearLocal(PrepareController controller) {
			super(controller, R.string.msg_clearing_local);
		}

		@Override
		public void execute() throws Exception {
			try {
				clearLocalData();
				mAsyncHandler.post(new Runnable() {
					@Override
					public void run() {
						// Display settings are reset only after a successful clear, alongside the
						// completion message.
						updateShowSetting();
						new AlertDialog.Builder(mActivity)
								.setMessage("データをクリアしました")
								.setPositiveButton("OK", null).show();
					}
				});
			} catch (Exception e) {
				mAsyncHandler.post(new Runnable() {
					@Override
					public void run() {
						getCannotClearAlertInstance().show();
					}
				});
				// After the failure alert is posted, the exception is rethrown to whatever called
				// execute.
				throw e;
			}
		}
	}

	/**
	 * Background job behind the import button; it replaces local tables with server data and then
	 * downloads server-side images.
	 */
	public class PushRemote extends AsyncProcess<PrepareController> {
		public PushRemote(PrepareController controller) {
			super(controller, R.string.msg_pulling_remote);
		}

		@Override
		public void execute() throws Exception {
			try {
				executeImport();
				mAsyncHandler.post(new Runnable() {
					@Override
					public void run() {
						updateShowSetting();
						new AlertDialog.Builder(mActivity)
								.setMessage("データを取り込みました")
								.setPositiveButton("OK", null).show();
					}
				});
			} catch (final CannotGetMasterRecordException e) {
				// A master-record failure wipes the local data again, so a partly imported set of
				// tables is not left behind before the reason is shown and the exception rethrown.
				// Other exception types skip both this cleanup and the dialog.
				clearLocalData();
				mAsyncHandler.post(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder errorAlert = new AlertDialog.Builder(
								mActivity);
						errorAlert.setTitle("データの取得に失敗しました");
						errorAlert.setMessage(e.getReason());
						errorAlert.setPositiveButton("OK", null);
						errorAlert.create();
						errorAlert.show();
					}
				});
				throw e;
			}
		}

		private void executeImport() throws CannotGetMasterRecordException,
				Exception {

			// Every table starts empty before records are inserted. The rest is one request per
			// table in this fixed order, and the first failing table stops the import.
			clearLocalData();

			String host = getHostMasterRecord();
			String userCode = getUserCode();
			String password = getPassword();
			importTable(host, userCode, password, "SMIVS",
					new InventorySettingMasterHelper(mActivity),
					"IVS_INVENTORY_SETTING_MST");

			// Servers below 2.2.0 also deliver the whole asset master here, and every inventory
			// setting is then marked selected with "1"; for newer servers this method does not
			// fetch the asset master.
			if(compareVersion(getServerVersion(), "2.2.0") < 0) {
				importTable(host, userCode, password, "SMASM",
						new AssetmentMasterHelper(mActivity),
						"ASM_ASSET_MST");

				InventorySettingDAO.updateSelFlgAll(mActivity,"1");
			}

			importTable(host, userCode, password, "SMIVT",
					new InventoryTransactionHelper(mActivity),
					"IVT_INVENTORY_TRN");
			importTable(host, userCode, password, "SMASC",
					new AssetmentCategoryMasterHelper(mActivity),
					"ASC_ASSET_CATEGORY_MST");
			importTable(host, userCode, password, "SMLCM",
					new LocationMasterHelper(mActivity), "LCM_LOCATION_MST");
			importTable(host, userCode, password, "SMVUS", new UseStatusHelper(
					mActivity), "VIW_SKV_USE_STATUS");
			importTable(host, userCode, password, "SMOGM",
					new OrganizationMasterHelper(mActivity), "OGM_ORG_MST");
			importTable(host, userCode, password, "SMUSM",
					new UserMasterHelper(mActivity), "USM_USER_MST");
			importTable(host, userCode, password, "SMVLS", new LabelStatusHelper(
					mActivity), "VIW_SKV_LABEL_STATUS");
			importTable(host, userCode, password, "SMIVR",
					new InventoryReportHelper(mActivity),
					"VIW_SKV_INVENTORY_REPORT");
			importTable(host, userCode, password, "SMASS",
					new AssetStatusMasterHelper(mActivity), "ASS_ASSET_STATUS_MST");
			String hostImage = getHostAssetmentImage();
			// サーバー側に保存されている画像を全部引いてくる
			importAssetmentImage(hostImage, userCode, password);
		}

		private void importAssetmentImage(String host, String userCode,
				String password) {
			// The image list is read from the asset master just imported, so it depends on the
			// tables loaded above.
			List<AssetmentImage> list = AssetmentMasterDAO
					.getSavedServerSideAssetmentImage(mActivity);
			for (AssetmentImage record : list) {
				// Each image is requested on its own and any failure is ignored, so one bad
				// download or rejected name neither stops the rest nor fails the import.
				try {
					requestAssetmentImage(host, userCode, password,
							record.getImageNumber(), record.getImageName());
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Wraps one table import so every failure reaches PushRemote as
		 * CannotGetMasterRecordException. HTTP status errors carry the code, so a 500 reply gives
		 * a message ending "HTTP ERROR=500"; other request errors get a generic fetch message, and
		 * other import errors a generic import message. The helper is closed in every case.
		 */
		private void importTable(String host, String userCode, String password,
				String jsonRecord, SQLiteOpenHelper helper, String tableName)
				throws Exception {
			try {
				String response;
				try {
					response = requestJson(host, userCode, password, jsonRecord);
				} catch (RequestException e) {
					throw new CannotGetMasterRecordException(
							"データの取得に失敗したため処理を終了します HTTP ERROR="
									+ e.getStatusCode());
				} catch (Exception e) {
					throw new CannotGetMasterRecordException(
							"データの取得に失敗したため処理を終了します");
				}
				try {
					importJson(response, tableName, helper);
				} catch (CannotGetMasterRecordException e) {
					// This exception already carries a specific reason from checkResponse or the
					// insert step, so it is passed on unchanged.
					throw e;
				} catch (Exception e) {
					throw new CannotGetMasterRecordException(
							"データの取り込みに失敗したため処理を終了します");
				}
			} finally {
				helper.close();
			}
		}

		private void requestAssetmentImage(String url, String userCode,
				String password, String imageNumber, String imageName)
				throws ClientProtocolException, IOException {
			File imageDir = new File(Environment.getExternalStorageDirectory()
					+ "/ASSETMENT/IMAGE");
			File imageFile = new File(imageDir, imageName);
			// Comparing canonical paths rejects names that resolve outside the IMAGE folder, such
			// as "../a.png" or an absolute path, before any request is made.
			if (!imageFile.getCanonicalPath().startsWith(
					imageDir.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid image name: " + imageName);
			}
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mac_address", getIMEI()));
			params.add(new BasicNameValuePair("user_cd", userCode));
			params.add(new BasicNameValuePair("pw", password));
			params.add(new BasicNameValuePair("token", getToken()));
			params.add(new BasicNameValuePair("file_no", imageNumber));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Only a 200 reply writes the file; any other status leaves no file and is not
			// reported.
			if (httpResponse != null
					&& HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				HttpEntity httpEntity = httpResponse.getEntity();
				byte[] imageData = EntityUtils.toByteArray(httpEntity);
				String filePath = imageFile.getPath();
				OutputStream outputStream = null;
				try {
					outputStream = new BufferedOutputStream(
							new FileOutputStream(filePath));
					// The whole body is held in memory as a byte array before writing, and an
					// existing file of the same name is overwritten.
					outputStream.write(imageData, 0, imageData.length);
				} finally {
					if (outputStream != null) {
						outputStream.close();
					}
				}
			}
			httpClient.getConnectionManager().shutdown();
		}

		private String requestJson(String uri, String userCode,
				String password, String jsonMaster)
				throws ClientProtocolException, IOException, RequestException {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(uri);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mac_address", getIMEI()));
			params.add(new BasicNameValuePair("user_cd", userCode));
			params.add(new BasicNameValuePair("pw", password));
			params.add(new BasicNameValuePair("mst", jsonMaster));
			params.add(new BasicNameValuePair("token", getToken()));
			params.add(new BasicNameValuePair("fm", "json"));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			final HttpParams httpParams = httpClient.getParams();
			// The connection must be made within 1000 ms, while each wait for data may take up to
			// 60000 ms, leaving room for large master tables.
			HttpConnectionParams.setConnectionTimeout(httpParams, 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// A non-200 status becomes a RequestException carrying the code as text, which
			// importTable puts into its message.
			if (httpResponse == null
					|| HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
				throw new RequestException(String.valueOf(httpResponse
						.getStatusLine().getStatusCode()));
			}
			HttpEntity httpEntity = httpResponse.getEntity();
			String response = null;
			try {
				response = EntityUtils.toString(httpEntity);
			} finally {
				// consumeContent releases the entity's stream even when reading it as text fails.
				httpEntity.consumeContent();
			}
			httpClient.getConnectionManager().shutdown();
			return response;
		}

		private JSONObject parseJSONObject(String response) throws JSONException {
			return new JSONObject(response);
		}

		/**
		 * Parses the reply, checks the SUCCESS flag, then passes the "records" array to
		 * JSONMasterDAO for the named table. A malformed reply throws JSONException, which
		 * importTable reports as an import failure, while a database error names the table in its
		 * reason.
		 */
		private void importJson(String response, String tableName,
				SQLiteOpenHelper helper) throws JSONException,
				CannotGetMasterRecordException {
			JSONObject json = parseJSONObject(response);
			checkResponse(json);
			try {
				// レコードはJSON配列 "records" で返ってくる
				JSONMasterDAO.insertJSONRecords(mActivity, tableName,
						json.getJSONArray("records"));
			} catch (SQLException e) {
				throw new CannotGetMasterRecordException("データの挿入に失敗しました\n("
						+ tableName + ")");
			}
		}

	}

}
