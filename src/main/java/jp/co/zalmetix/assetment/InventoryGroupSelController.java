/*
 * Drives the inventory group selection screen: a spinner of target year-months fills a checkable
 * list of inventory setting groups, and the download button imports data from the server for the
 * groups that are ticked. Choosing a month replaces the adapter and empties selSettingCodes. Each
 * row click then adds or removes that row's setting code, so the list follows the current ticks. A
 * download runs PushDownload, which for each code posts to getmst.do, inserts the returned records
 * into ASM_ASSET_MST and sets the group's selection flag, then fetches server-side images from
 * getfile.do. Login preferences named "login" supply the URL, user, password and token, and
 * results come back to the UI thread through mAsyncHandler as dialogs.
 */
package jp.co.zalmetix.assetment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.database.dao.AssetmentImage;
import jp.co.zalmetix.assetment.database.dao.AssetmentMasterDAO;
import jp.co.zalmetix.assetment.database.dao.InventorySettingDAO;
import jp.co.zalmetix.assetment.database.dao.InventorySettingGroup;
import jp.co.zalmetix.assetment.database.dao.InventoryTransaction;
import jp.co.zalmetix.assetment.database.dao.JSONMasterDAO;
import jp.co.zalmetix.assetment.database.sqlite.AssetmentMasterHelper;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryGroupSelController extends CommonController<Activity, View> 
		implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener{

	/**
	 * The same Activity handed to the superclass, kept as a Context for DAO calls, adapters and
	 * finish().
	 */
	private Context context;
	/**
	 * Request codes recognised by onActivityResult; both lead only to a redraw of the list.
	 */
	private final static int INTENT_REQUEST_INVENTORY_FROM_INVENTORY_DIFFERENCE_LIST = 1;
	private final static int INTENT_REQUEST_INVENTORY_FROM_CAPTURE = 2;

	private Button btn_nextpage;
	private Button btn_back;

	private TextView titlebar_name;
	private Spinner inventoryDate;
	private ListView listView;

	/**
	 * The groups of the selected month; it is cleared and then replaced by the DAO's list each
	 * time a month is chosen.
	 */
	private List<InventorySettingGroup> inventoryGroupList = new ArrayList<InventorySettingGroup>();
	ArrayAdapter<InventorySettingGroup> inventoryGroupListAdapter;

	private ProgressDialog mSonProgressDialog;
	private int sendCounter;
	private int noSendCounter;
	List<InventoryTransaction> inventoryListNeedSend;
	InventorySettingGroup inventorySettingGroup;

	/**
	 * Wires the back button, the title, the month spinner, the group list and the download button;
	 * the list itself is filled only once the spinner reports a selected month.
	 */
	public InventoryGroupSelController(Activity context,View view) 
	{
		super(context, view);
		this.context = context;

        btn_back = (Button) view().findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

		titlebar_name = (TextView) view().findViewById(R.id.titlebar_name);
		titlebar_name.setText(R.string.title_inventory_group_sel);    //タイトルバー用の画面名をセット


		List<String> inventoryDateList = new ArrayList<String>();
		// Distinct year-months that have inventory settings; each string is passed back unchanged
		// as the month key in onItemSelected.
		inventoryDateList = InventorySettingDAO.distinctInventoryYearMonth(context);    //棚卸対象年月リストを取得

		inventoryDate = (Spinner)view().findViewById(R.id.inventory_date);
		inventoryDate.setOnItemSelectedListener(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, inventoryDateList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		inventoryDate.setAdapter(adapter);

		//listViewの定義
		listView = (ListView) view().findViewById(R.id.inventory_group_list);
		// This registers the controller's own onItemClick, but InventoryAdapter.getView replaces
		// it with its own listener as soon as a row is drawn.
		listView.setOnItemClickListener(this);
		
		/***** 棚卸設定のダウンロードボタン *****/
		Button btnDownload = (Button) view().findViewById(R.id.btn_download);
		// Checks login expiry before any network work: an expired login shows a dialog and returns
		// to the home page instead of downloading.
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//ログイン期限切れの場合はホーム画面へ戻る
				if(DateSwitchANDCompare.isTimeOut(mActivity) == true){
					AlertDialog.Builder timeout_alert = new AlertDialog.Builder(mActivity);
					timeout_alert.setTitle(R.string.timeout_title);
					timeout_alert.setMessage("ログイン期限が切れました\n「設定・接続」画面にて再度ログインを行ってください");
					timeout_alert.setPositiveButton("OK",null);
					timeout_alert.show();
					BackHomePageUtil.goBackHomePage(mActivity);
				}
				else{
					// When PushDownload runs it reads selSettingCodes, so the ticks present then
					// decide which groups are imported; with none ticked only the image step runs.
					new PushDownload(InventoryGroupSelController.this).start();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	{
				
	}

	@Override
	public void onClick(View v) {
		// Only the back button is bound to this listener; finishing the activity drops the
		// in-memory ticks.
		switch (v.getId()) {
		case R.id.btn_back:
			((Activity)context).finish();
			break;
		default:
			break;
		}
	}
	
	/*** 他画面のIntentから返ってきた時に呼ばれるメソッド ***/
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning from either screen only redraws the visible rows; the group list is not
		// reloaded from the database.
		switch (requestCode) {
		case INTENT_REQUEST_INVENTORY_FROM_INVENTORY_DIFFERENCE_LIST:
		case INTENT_REQUEST_INVENTORY_FROM_CAPTURE:
			//listViewをリロード
			listView.invalidateViews();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// parent is cast to Spinner because the month spinner is the only view this listener is
		// registered on.
		Spinner spinner = (Spinner) parent;
		String item = (String) spinner.getSelectedItem();

		//アイテムが選択された時
		switch (spinner.getId())
		{
		case R.id.inventory_date:
			inventoryGroupList.clear();
			// The new month's list shows no ticks, so no earlier choice is kept either.
			selSettingCodes.clear();
			//棚卸対象年月リストを取得
			inventoryGroupList = InventorySettingDAO.getInventorySettingGroupByInventoryListYearMonth(context,item,false);
			// inventory_group_list_low is only the base resource handed to ArrayAdapter; getView
			// inflates inventory_group_sel_list_low for every new row.
			inventoryGroupListAdapter = new InventoryAdapter(context, R.layout.inventory_group_list_low,
					inventoryGroupList);

			// Assing adapter to ListView
			listView.setAdapter(inventoryGroupListAdapter);

			break;

		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	/**
	 * Shows each group as its name beside a check mark. The tick state is read from the ListView's
	 * checked positions rather than stored in the group, so recycled rows show the right tick.
	 */
	public class InventoryAdapter extends ArrayAdapter<InventorySettingGroup>
	{
		private LayoutInflater inflater; 
		private List<InventorySettingGroup>  dataList;
		
		public InventoryAdapter(Context context, int textViewResourceId, List<InventorySettingGroup> objects) 
		{			
			super(context, textViewResourceId, objects);		
			// Cache the LayoutInflate to avoid asking for a new one each time.
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			// Kept so getItem reads straight from the list the controller passed in.
			dataList = objects;
		}
		@Override
		public InventorySettingGroup getItem(int position)
		{
			return dataList.get(position);
		}
	     
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			// A row is inflated only when no recycled view is supplied; a recycled view keeps its
			// old text and tick until both are set below.
			if (v == null) 
			{
				v = inflater.inflate(R.layout.inventory_group_sel_list_low, parent, false);
			}
			ListView parentList = (ListView) parent;
			
			InventorySettingGroup invGroup = this.getItem(position);

			//取得した棚卸設定を表示
			TextView group_name;
			group_name = (TextView) v.findViewById(R.id.group_name);    //画面クラス変数
			group_name.setText(invGroup.getInventorySettingName());

			CheckedTextView chkTxt;
			chkTxt = (CheckedTextView) v.findViewById(R.id.group_sel_checked);
			
			// Re-applies the ListView's state for this position, which matters when a recycled row
			// previously showed another position.
			chkTxt.setChecked(parentList.isItemChecked(position));

			// This replaces the ListView's click listener each time a row is drawn; every
			// registration behaves the same, so the latest one handles clicks.
			parentList.setOnItemClickListener(new AdapterView.OnItemClickListener()	{

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					ListView parentList = (ListView) parent;
					InventorySettingGroup invGroup = InventoryAdapter.this.getItem(position);
					
					CheckedTextView chkTxt;
					chkTxt = (CheckedTextView) view.findViewById(R.id.group_sel_checked);
					
					// With a choice mode set, the ListView updates its checked state before
					// calling this listener, so isItemChecked already gives the state after the
					// click.
					chkTxt.setChecked(parentList.isItemChecked(position));
					String setting_code = invGroup.getInventorySettingCode();
					
					// Example: ticking a row with code A adds A once, and unticking it removes A;
					// the contains checks keep the list free of duplicates if the same code is
					// added twice.
					if (parentList.isItemChecked(position))
					{
						//チェックがついた場合、棚卸コードを一時的に保存
						if(!selSettingCodes.contains(setting_code))
						{
							selSettingCodes.add(setting_code);
						}
					}
					else {
						//チェックが外された場合、棚卸コードを一時的リストから削除
						if(selSettingCodes.contains(setting_code))
						{
							selSettingCodes.remove(setting_code);
						}
					}						
				}
			});
			
			return v;

	    }
	}

	/**
	 * The setting codes ticked in the current month, kept in tick order; executeImport imports
	 * them in this order.
	 */
	List<String>selSettingCodes = new ArrayList<String>();
	
	private boolean isOver2_2_0() 
	{
		SharedPreferences pref = mActivity.getSharedPreferences("login", Activity.MODE_PRIVATE);
		String versionString = pref.getString("VERSION", "");
		return compareVersion(versionString, "2.2.0") >= 0;
	}

	/**
	 * Device identifier sent with every request as mac_address.
	 */
	private String getIMEI() 
	{
		return CellularPhoneIMEI.getDeviceId(mActivity);
	}
	
	/**
	 * Token saved at login; an empty string is sent when none is stored.
	 */
	private String getToken() 
	{
		SharedPreferences pref = mActivity.getSharedPreferences("login", Activity.MODE_PRIVATE);
		return pref.getString("TOKEN", "");
	}


	/**
	 * Any SUCCESS value other than the text true fails the import and carries the server's ERRORS
	 * text as the reason. A missing SUCCESS or ERRORS key throws JSONException instead.
	 */
	private void checkResponse(JSONObject response)
			throws CannotGetMasterRecordException, JSONException 
	{
		String success = response.getString("SUCCESS");			
		if (!"true".equals(success)) 
		{
			String errors = response.getString("ERRORS");				
			throw new CannotGetMasterRecordException(errors);
		}
	}

	
	/**
	 * Runs the import through AsyncProcess and posts every dialog through mAsyncHandler, because
	 * dialogs must be built on the UI thread.
	 */
	public class PushDownload extends AsyncProcess<InventoryGroupSelController> 
	{

		public PushDownload(InventoryGroupSelController controller) 
		{
			super(controller, R.string.msg_pulling_remote);
		}

		@Override
		public void execute() throws Exception 
		{
			try 
			{
				//データ取込を実行
				executeImport();
				// The success dialog appears only when every selected group and the image step
				// returned without throwing.
				mAsyncHandler.post(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder preResult = new AlertDialog.Builder(mActivity);
						preResult.setMessage("データを取り込みました");
						preResult.setPositiveButton("OK", null);
						preResult.show();
				    }
				});
			} 
			catch (final CannotGetMasterRecordException e) 
			{
				// The error dialog is posted before rethrowing, so AsyncProcess still receives the
				// failure; other exception types reach it without a dialog from this method.
				mAsyncHandler.post(new Runnable() {
					public void run() 
					{
						AlertDialog.Builder errorAlert = new AlertDialog.Builder(mActivity);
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
				Exception
		{
			SharedPreferences pref = mActivity.getSharedPreferences("login", Activity.MODE_PRIVATE);
			// Server base URL from login preferences; both endpoints are built by appending a
			// webapi path to it.
			String uriText = pref.getString("URL", "");

			/***** 棚卸対象品データＪＳＯＮ取得、取込 *****/
			String masterUrl = String.format("%s/webapi/getmst.do", uriText);
			String userCode = pref.getString("USER_CODE", "");
			String password = pref.getString("PASSWORD", "");
			
			// Groups are imported and flagged one at a time. A failure throws out of the loop, so
			// earlier groups stay imported and flagged, later ones are untouched and images are
			// not fetched.
			for(int i = 0; i < selSettingCodes.size(); i++)
			{
				// A new helper is created for each group because importTable closes the helper in
				// its finally block.
				importTable(masterUrl, userCode, password, selSettingCodes.get(i), "SMASM", new AssetmentMasterHelper(mActivity), "ASM_ASSET_MST");
				//フラグを書き換える
				InventorySettingDAO.updateSelFlg(mActivity, selSettingCodes.get(i), "1");
			}

			/***** 資産画像取込み *****/
			String imageUrl = String.format("%s/webapi/getfile.do", uriText);
			// Runs once after all groups, even when no group was selected.
			importAssetmentImage(imageUrl, userCode, password);
		}


		private void importAssetmentImage(String host, String userCode, String password)
		{

			// サーバＤＢのファイル情報からファイル名を取得
			List<AssetmentImage> assetmentImages = AssetmentMasterDAO.getSavedServerSideAssetmentImage(mActivity);
			
			// Each image is independent: if one download fails, that file stays absent and the
			// loop moves on to the next image.
			for (AssetmentImage image : assetmentImages) {
				try{
					requestAssetmentImage(host, userCode, password, image.getImageNumber(), image.getImageName());
				}catch(Exception e){
					//例外は捨てる
				}
			}
		}

	
		/**
		 * Turns every failure into CannotGetMasterRecordException with a message for the dialog.
		 * Request failures mention the HTTP status when a RequestException was thrown, and import
		 * failures of that type keep their own reason. The helper is closed whether or not the
		 * import succeeds.
		 */
		private void importTable(String host, String userCode, String password, String inventorySettingCd, String jsonRecord,
				SQLiteOpenHelper helper, String tableName) throws Exception
		{
			try
			{
				String response = null;
				
				try 
				{
					response = requestJson(host, userCode, password, inventorySettingCd, jsonRecord);
				} 
				catch (RequestException e) 
				{
					throw new CannotGetMasterRecordException("データの取得に失敗したため処理を終了します HTTP ERROR=" + e.getStatusCode());
				} 
				catch (Exception e) 
				{
					throw new CannotGetMasterRecordException("データの取得に失敗したため処理を終了します");
				}
				

				try
				{
					importJson(response, tableName, helper);
				} 
				catch (CannotGetMasterRecordException e) 
				{
					throw e;
				} 
				catch (Exception e) 
				{
					throw new CannotGetMasterRecordException("データの取り込みに失敗したため処理を終了します");
				}
			}
			finally
			{
				helper.close();
			}
		}


		/**
		 * Posts file_no with the credentials and, on HTTP 200, writes the body to
		 * ASSETMENT/IMAGE/imageName under external storage; any other status writes nothing.
		 */
		private void requestAssetmentImage(String url, String userCode, String password, String imageNumber, String imageName) 
					throws ClientProtocolException, IOException
		{
			// POST用パラメータリスト作成

			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("mac_address", getIMEI()));
			param.add(new BasicNameValuePair("user_cd", userCode));
			param.add(new BasicNameValuePair("pw", password));
			param.add(new BasicNameValuePair("token", getToken()));
			param.add(new BasicNameValuePair("file_no", imageNumber));
	        post.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));

	        HttpResponse response = client.execute(post);

	        if (null != response) {
	            int status = response.getStatusLine().getStatusCode();
	            if (status == HttpStatus.SC_OK) { 	// OK
	            	HttpEntity httpEntity = response.getEntity();

	            	byte[] readData = EntityUtils.toByteArray(httpEntity);

	            	String _sdcardPath = "";
	        		File sdcard = Environment.getExternalStorageDirectory();
	                _sdcardPath = sdcard.getPath();
	    			String filePath = _sdcardPath + "/ASSETMENT/IMAGE/" + imageName;
	    			File imageDir = new File(_sdcardPath + "/ASSETMENT/IMAGE");
	    			File imageFile = new File(filePath);

	    			// The file is written only if its canonical path lies inside the image
	    			// directory, so a name such as ../x resolves outside it and is skipped without
	    			// an error.
	    			if (imageFile.getCanonicalPath().startsWith(imageDir.getCanonicalPath() + File.separator)) {
		    			OutputStream out = null;
		    			try{
		    				out = new BufferedOutputStream(new FileOutputStream(imageFile));
			        		out.write(readData, 0, readData.length);
		    			}finally{
		    				if(out != null){
		    					out.close();
		    				}
		    			}
	    			}
		        }
	        }
	        client.getConnectionManager().shutdown();
		}

		
		/**
		 * Asks getmst.do for the named master (mst) of one inventory setting in JSON format and
		 * returns the raw body text.
		 */
		private String requestJson(String uri, String userCode, String password, String inventorySettingCd, String jsonMaster)
				throws ClientProtocolException, IOException, RequestException
		{
			// POST用パラメータリスト作成
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(uri);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("mac_address", getIMEI()));
			param.add(new BasicNameValuePair("user_cd", userCode));
			param.add(new BasicNameValuePair("pw", password));
			param.add(new BasicNameValuePair("mst", jsonMaster));
			param.add(new BasicNameValuePair("inventory_setting_cd", inventorySettingCd));
			param.add(new BasicNameValuePair("token", getToken()));
			param.add(new BasicNameValuePair("fm", "json"));
			
	        post.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));

			
			/***** サーバーからの応答でフリーズがないようにタイムアウト設定 *****/
	       	HttpParams httpParameters = httpClient.getParams();
	       	// The connection must open within 1000 ms and each read may wait up to 60000 ms, so an
	       	// unreachable server fails fast while a slow one is still tolerated.
	       	HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);

	        //サーバーとデータ交換開始
	        HttpResponse response = httpClient.execute(post);
	        // A status other than 200 becomes a RequestException carrying the status code as text,
	        // which importTable turns into its HTTP ERROR message.
	        if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new RequestException(String.valueOf(response.getStatusLine().getStatusCode()));
			}
	        // レスポンスを取得
        	HttpEntity entity = response.getEntity();
        	String result;
			try {
				result = EntityUtils.toString(entity);
			} finally {
				// consumeContent runs in the finally block, so the entity is released even if
				// reading it as text fails.
				entity.consumeContent();
			}
        	// Clean up connection
        	httpClient.getConnectionManager().shutdown();
        	return result;
		}

		/**
		 * Parses the body, checks SUCCESS, then inserts the records array. Only an SQLException
		 * from the insert is mapped here, and its message names the table. JSON errors pass up to
		 * importTable, which reports them with its generic import message.
		 */
		private void importJson(String jsonString, String tableName, SQLiteOpenHelper helper) throws JSONException, CannotGetMasterRecordException {
			JSONObject masterJson = parseJSONObject(jsonString);
			checkResponse(masterJson);
			try {
				JSONArray records = masterJson.getJSONArray("records");
				
				JSONMasterDAO.insertJSONRecords(mActivity, tableName, records);
			} 
			catch (SQLException e) 
			{
				throw new CannotGetMasterRecordException("データの挿入に失敗しました\n" + "(" + tableName + ")");
			}
		}

		private JSONObject parseJSONObject(String jsonString) throws JSONException {
			return new JSONObject(jsonString);
		}
	}

}
