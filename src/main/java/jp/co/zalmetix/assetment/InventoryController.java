/*
 * Drives the inventory screen. A spinner of year-months picks which inventory setting groups the
 * list shows. Tapping a row opens the difference list for that group. A save-all button uploads
 * unsent images and inventory records to the server. The upload runs as a chain of
 * InventorySendProcess tasks: the confirm dialog builds a queue, starts the first task, and each
 * task posts the next through mAsyncHandler until sendCounter reaches the queue size. The queue
 * holds whole groups when the stored version is below 2.2.0, and single inventory records tagged
 * with their group's year-month and setting code otherwise.
 */
package jp.co.zalmetix.assetment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.database.dao.AssetmentImage;
import jp.co.zalmetix.assetment.database.dao.AssetmentImageDAO;
import jp.co.zalmetix.assetment.database.dao.InventorySettingDAO;
import jp.co.zalmetix.assetment.database.dao.InventorySettingGroup;
import jp.co.zalmetix.assetment.database.dao.InventorySettingGroupProgress;
import jp.co.zalmetix.assetment.database.dao.InventoryTransaction;
import jp.co.zalmetix.assetment.database.dao.InventoryTransactionDAO;
import jp.co.zalmetix.assetment.exception.CannotSendInventoryRecordException;
import jp.co.zalmetix.assetment.exception.RequestException;
import jp.co.zalmetix.assetment.net.InventoryHTTPPost;
import jp.co.zalmetix.assetment.net.InventoryImageHTTPPost;
import jp.co.zalmetix.assetment.util.BackHomePageUtil;
import jp.co.zalmetix.assetment.util.CellularPhoneIMEI;
import jp.co.zalmetix.assetment.util.DateSwitchANDCompare;
import jp.co.zalmetix.assetment.util.SessionID;

public class InventoryController extends CommonController<Activity,View> implements 
	AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Shared by the dialog handler and every send task of one chain; each task retitles it, and
	 * the task that reaches the end of the queue or hits an error dismisses it.
	 */
	private ProgressDialog mSonProgressDialog;
	
	private Context			context;
	private Button			btn_back;
	private TextView		titlebar_name;
	private Spinner 		inventoryDate;
	private List<InventorySettingGroup> inventoryGroupList;
	/**
	 * Rebuilt on each OK press from the selected groups that still have unsent images or records;
	 * it is the queue length for versions below 2.2.0.
	 */
	private List<InventorySettingGroup> inventoryGroupListNeedSend;
	private ListView 		listView;
	private Button			btn_nextpage;
	ArrayAdapter<InventorySettingGroup> inventoryGroupListAdapter;
	
	/**
	 * Rebuilt on each OK press; for 2.2.0 and above it is the per-record queue, and its size is
	 * the total shown in the progress title.
	 */
	List<InventoryTransaction> inventoryListNeedSend;
	InventorySettingGroup inventorySettingGroup;
	
	/**
	 * Index of the next queue entry to send; the InventorySendProcess constructor increments it,
	 * so inside execute it already points one past the entry being sent.
	 */
	private int sendCounter;
	/**
	 * Counts queue entries that had no unsent records when their task ran; when it equals the
	 * queue size, the user is told there was nothing to send.
	 */
	private int noSendCounter;

	public InventoryController(Activity activity, View v) {
		super(activity, v);
		context = activity;
		btn_back = (Button)view().findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		titlebar_name = (TextView)view().findViewById(R.id.titlebar_name);
		titlebar_name.setText(R.string.title_inventory);
		
		// Fills the spinner with each year-month that has inventory settings; the spinner's
		// selection then picks which groups the list loads.
		List<String> inventoryDateList = InventorySettingDAO.distinctInventoryYearMonth(context);
		
				
		//選択された年月の部門一覧を表示
		inventoryDate = (Spinner)view().findViewById(R.id.inventory_date);
		inventoryDate.setOnItemSelectedListener(this);
		ArrayAdapter<String> adapter =
				new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, inventoryDateList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		inventoryDate.setAdapter(adapter);
		
		//選択したスピナーリストの年月情報にて、棚卸設定情報を取得する
		inventoryGroupList = InventorySettingDAO.getInventorySettingGroupByInventoryListYearMonth(context, String.valueOf(inventoryDate.getSelectedItem()));
		
		listView = (ListView)view().findViewById(R.id.inventory_group_list);
		// The adapter and the inventoryGroupList field share one list, so the save handler and row
		// taps see what is displayed.
		inventoryGroupListAdapter = new InventoryAdapter(
				context, R.layout.inventory_group_list_low, inventoryGroupList);
		listView.setAdapter(inventoryGroupListAdapter);
		listView.setOnItemClickListener(this);
		
		view().findViewById(R.id.difference_list_button).setOnClickListener(this);
		view().findViewById(R.id.scan_button).setOnClickListener(this);
		
		Button btnSave = (Button)view().findViewById(R.id.btn_save_all);
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			/*
			 * 全てセーブするときの処理
			 * 選択された棚卸グループごとに、未送信の画像と棚卸情報をサーバーに送信し、
			 * 送信に成功したものを送信済に更新する
			 */
			@Override
			public void onClick(View v) {
				// After an expired login, the alert is shown and the screen returns home; no
				// confirmation or upload takes place.
				if (DateSwitchANDCompare.isTimeOut(mActivity)) {
    				
    				new AlertDialog.Builder(mActivity)
    					.setTitle(R.string.timeout_title)
    					.setMessage("ログイン期限が切れました\n「設定・接続」画面にて再度ログインを行ってください")    	
    					.setPositiveButton("OK", null)
    					.show();
    		    	
    		    	BackHomePageUtil.goBackHomePage(mActivity) ;
    			} else {
				
					AlertDialog.Builder builder = new AlertDialog.Builder(activity());
					builder.setTitle("確認");
					builder.setMessage("一覧をサーバーへ送信しますか？");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Both counters restart at zero so that a new chain does not
								// inherit positions from an earlier run.
								sendCounter=0;
								noSendCounter=0;
								
									// Only groups whose selection flag is the string "1" are
									// queued, and only when they have at least one unsent image or
									// record.
									if (inventoryGroupList != null) {
										// 送信件数のカウントを行うリストクリエイト
										inventoryGroupListNeedSend = new ArrayList<InventorySettingGroup>();
										inventoryListNeedSend = new ArrayList<InventoryTransaction>();
										for( int i=0; i<inventoryGroupList.size(); i++) {
											String yearMonth = inventoryGroupList.get(i).getInventoryYearMonth();
											String settingCode = inventoryGroupList.get(i).getInventorySettingCode();
											String selectedFlg = inventoryGroupList.get(i).getSelFlg();
											if("1".equals(selectedFlg)) {
												List<AssetmentImage> imageList = AssetmentImageDAO.unsentAssetmentImage(mActivity, yearMonth, settingCode);
												List<InventoryTransaction> inventoryList = InventoryTransactionDAO.unsentInventoryTransactionRecord(mActivity, yearMonth, settingCode);
												
												// A group with unsent images but no unsent records
												// still enters the group queue. For 2.2.0 and above,
												// only its records enter the record queue.
												if (imageList.size() > 0 || inventoryList.size() > 0) {
													inventoryGroupListNeedSend.add( inventoryGroupList.get(i));
													// The fetched records carry no group keys, so each
													// is stamped with this group's year-month and
													// setting code before it is queued. Later tasks can
													// then look up records by asset without the group.
													if(isOver2_2_0()){
														for(int j=0; j<inventoryList.size(); j++){
															inventoryList.get(j).setInventoryYearMonth(yearMonth);
															inventoryList.get(j).setInventorySettingCode(settingCode);
															inventoryListNeedSend.add(inventoryList.get(j));
														}
													}
												}
											}
										}
									}
									// inventoryGroupList is tested first because
									// inventoryGroupListNeedSend is only built when that list is
									// non-null.
									if ( (inventoryGroupList == null) || (inventoryGroupListNeedSend.size() == 0)) {
										new AlertDialog.Builder(mActivity)
										.setTitle("警告")
										.setMessage("送信が必要なデータはありません。")
										.setPositiveButton("OK", null)
										.show();
									} else {
										if(0 < inventoryGroupListNeedSend.size()) {
											String yearMonth = null;
											String settingCode = null;
											String assetmentCode = null;
											// For 2.2.0 and above the first task targets a single
											// asset's record; below that it targets a whole group
											// and passes a null asset code.
											if(isOver2_2_0()){
												yearMonth = inventoryListNeedSend.get(sendCounter).getInventoryYearMonth();
												settingCode = inventoryListNeedSend.get(sendCounter).getInventorySettingCode();
												assetmentCode = inventoryListNeedSend.get(sendCounter).getAssetmentCode();
											}else{
												yearMonth = inventoryGroupListNeedSend.get(sendCounter).getInventoryYearMonth();
												settingCode = inventoryGroupListNeedSend.get(sendCounter).getInventorySettingCode();
											}
											mSonProgressDialog = new ProgressDialog(mActivity);
											// The counter is zero-padded to the width of the
											// total: with 12 entries the pattern is "%02d", so the
											// title starts at "00" of 12. The task constructor
											// then raises it to "01".
											mSonProgressDialog.setTitle(
													mActivity.getString(R.string.msg_process_save,
																		String.format(
																				"%0" + String.valueOf(isOver2_2_0()?inventoryListNeedSend.size():inventoryGroupListNeedSend.size()).length() + "d",
																				sendCounter),
																				String.valueOf(isOver2_2_0()?inventoryListNeedSend.size():inventoryGroupListNeedSend.size())));
											mSonProgressDialog.setMessage(mActivity.getString(R.string.wait_a_while));
											mSonProgressDialog.setCancelable(false);
											mSonProgressDialog.show();
											
											// Only the first task is started here. Each later task
											// is posted by the one before it, so sends run one
											// after another and never in parallel.
											new InventorySendProcess(InventoryController.this, yearMonth, settingCode, assetmentCode).start();
										}
									}
							}
					});
					builder.setNegativeButton("キャンセル", null);
					builder.show();
    			}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Checked on every tap; an expired login sends the user home instead of opening the
		// difference list.
		if (DateSwitchANDCompare.isTimeOut(context)) {
			
			new AlertDialog.Builder(context)
				.setTitle(R.string.timeout_title)
				.setMessage("ログイン期限が切れました\n「設定・接続」画面にて再度ログインを行ってください")
				.setPositiveButton("OK", null)
				.show();
			
			BackHomePageUtil.goBackHomePage(mActivity);
		} else {
			String className = InventoryController.class.getSimpleName();
			InventorySettingGroup selected = inventoryGroupList.get(position);
			String groupName = selected.getInventorySettingName();
			// A fresh InventorySettingGroup is built from the selected row's fields and put in the
			// intent, together with the group name and this class's simple name.
			inventorySettingGroup = new InventorySettingGroup(
					selected.getInventoryYearMonth(),
					selected.getInventorySettingCode(),
					selected.getInventorySettingName(),
					selected.getSelFlg(),
					selected.getSortNumber());
			
			Intent intent = new Intent(context, InventoryDifferenceListActivity.class);
			intent.putExtra("InventorySettingGroup", inventorySettingGroup);
			intent.putExtra("group", groupName);
			intent.putExtra("className", className);
			// The request code lets onActivityResult recognise the return and redraw the rows.
			activity().startActivityForResult(intent, INTENT_REQUEST_INVENTORY_FROM_INVENTORY_DIFFERENCE_LIST);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			((Activity)context).finish();
			break;
			
		}
		
	}

	private static final int INTENT_REQUEST_INVENTORY_FROM_INVENTORY_DIFFERENCE_LIST = 1;
	private static final int INTENT_REQUEST_INVENTORY_FROM_CAPTURE = 2;
	
	/**
	 * Both known request codes only invalidate the list views. getView queries progress from the
	 * database on every bind, so redrawing is enough to show updated counts.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case INTENT_REQUEST_INVENTORY_FROM_INVENTORY_DIFFERENCE_LIST:
			listView.invalidateViews();
			break;

		case INTENT_REQUEST_INVENTORY_FROM_CAPTURE:
			//データ更新
			listView.invalidateViews();
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Spinner spinner = (Spinner) parent;
		
		String yearMonth = (String) spinner.getSelectedItem();
		
		switch(spinner.getId()){
		case R.id.inventory_date:
			//棚卸リストを入れ替える
			inventoryGroupList.clear();
			inventoryGroupList = InventorySettingDAO.getInventorySettingGroupByInventoryListYearMonth(context, yearMonth);
			inventoryGroupListAdapter = new InventoryAdapter(
					context, R.layout.inventory_group_list_low, inventoryGroupList);
			listView.setAdapter(inventoryGroupListAdapter);
			break;
					
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {	
		
	}
	
	/**
	 * A builder is returned rather than a dialog, so callers must call show() on the UI thread, as
	 * the posted runnables do.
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
	 * The asset code is appended in parentheses only when non-null; the pre-2.2.0 path passes null
	 * and gets the bare message.
	 */
	private AlertDialog.Builder getCannotSendAlertInstance(String assetmentCode) {
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setTitle("データの送信に失敗しました");
		alert.setMessage("データの送信に失敗したため処理を終了します" + (assetmentCode!=null?"(資産コード:" + assetmentCode + ")":""));
		alert.setPositiveButton("OK", null);
		alert.create();
		return alert;
	
	}
	
	/**
	 * The stored version is compared part by part as numbers: "2.10.0" is above "2.2.0", and a
	 * missing value ("" default) counts as older.
	 */
	private boolean isOver2_2_0(){
		SharedPreferences pref = mActivity.getSharedPreferences ("login", Activity.MODE_PRIVATE);
		String version = pref.getString ("VERSION", "");
		return compareVersion(version, "2.2.0") >= 0;
	}
	
	/**
	 * One task sends one queue entry: its unsent images first, then its unsent records. It then
	 * either posts the next task or shows the final message.
	 */
	public class InventorySendProcess extends CommonController<Activity,View>.AsyncProcess<InventoryController> {

		private final String yearMonth;
		private final String settingCode;
		private final String assetmentCode;
		
		/**
		 * The progress text given to the superclass is built before sendCounter is incremented, so
		 * it shows the zero-based value. The dialog title set just below shows the one-based
		 * value.
		 */
		public InventorySendProcess(InventoryController parent, String targetYearMonth, String targetSettingCode, String targetAssetmentCode) {
			super(
					parent,
					0,
					mActivity.getString(R.string.msg_process_save, 
							String.format("%0" + String.valueOf(isOver2_2_0()?inventoryListNeedSend.size():inventoryGroupListNeedSend.size()).length() + "d",sendCounter), 
							String.valueOf(isOver2_2_0()?inventoryListNeedSend.size():inventoryGroupListNeedSend.size()))
					);

			// The shared mSonProgressDialog tracks the whole chain, so the superclass's own
			// progress dialog is turned off here.
			notshowProgressDialog = true;
			// Incremented on the calling thread before execute runs. This is how execute knows
			// whether another entry follows: sendCounter < queue size.
			sendCounter++;
			if(mSonProgressDialog!=null){
				mSonProgressDialog.setTitle(mActivity.getString(R.string.msg_process_save, 
						String.format("%0" + String.valueOf(isOver2_2_0()?inventoryListNeedSend.size():inventoryGroupListNeedSend.size()).length() + "d",sendCounter), 
						String.valueOf(isOver2_2_0()?inventoryListNeedSend.size():inventoryGroupListNeedSend.size())));
			}
			yearMonth = targetYearMonth;
			settingCode = targetSettingCode;
			assetmentCode = targetAssetmentCode;
			
		}

		@Override
		public void execute() throws Exception {
			// Device id, a fresh session id, and the stored login settings are sent with every
			// image and record post in this task. Missing settings fall back to empty strings.
			String imei = CellularPhoneIMEI.getDeviceId(mActivity);
			long sessionId = SessionID.generateSessionID();
			SharedPreferences pref	= mActivity.getSharedPreferences ("login", Activity.MODE_PRIVATE);
			String uriText			= pref.getString("URL","");
			String userCode			= pref.getString("USER_CODE","");
			String password			= pref.getString("PASSWORD","");
			String token			= pref.getString("TOKEN","");
			
			// Read again from preferences here, so this branch matches the queue built on OK only
			// while the stored version is unchanged.
			if(isOver2_2_0()){
				// Images are filtered by asset code as well as group, so each record-level task
				// sends only its own asset's images.
				List<AssetmentImage> imageList = AssetmentImageDAO.unsentAssetmentImage(mActivity, yearMonth, settingCode, assetmentCode);
				List<AssetmentImage> sentImageList = new ArrayList<AssetmentImage>();
			
				// A failed or null-returning image upload just leaves that image out of
				// sentImageList. The record send still runs, and the image stays unsent for a
				// later run.
				for (AssetmentImage image : imageList) {
					try {
						if (InventoryImageHTTPPost.sendAssetmentImage(uriText, imei, sessionId, userCode, password,token, image) != null) {
							sentImageList.add(image);
						}
					} catch(Exception e) {
						// 送信失敗時も棚卸情報の送信を行うので、ここでは例外処理しない
					}
				}
				List<InventoryTransaction> inventoryList = InventoryTransactionDAO.unsentInventoryTransactionRecord(mActivity, yearMonth, settingCode, assetmentCode);
				// With no unsent records, nothing is posted to the server for this entry; the
				// counters alone decide the message and whether a next task follows.
				if(inventoryList.size() == 0){//画像は送られるが、棚卸情報がないので次の部門情報に進む
					noSendCounter++;
					// Two end cases: if every entry so far lacked records, the "nothing to send"
					// warning shows. If some entries did send and the queue is exhausted (e.g. 3
					// entries, noSendCounter 2, sendCounter 3), the "sent" message shows instead.
					if(inventoryListNeedSend.size() == noSendCounter){
						//最後の部門の場合メッセージを変えるので処理を分ける
						mAsyncHandler.post(new Runnable() {
							@Override
							public void run() {
								if(mSonProgressDialog != null) {
									mSonProgressDialog.dismiss();
								}
								
								new AlertDialog.Builder(mActivity)
								.setTitle("警告")
								.setMessage("送信が必要なデータはありません。")
								.setPositiveButton("OK", null)
								.show();
							}
						});
						
					}else if(noSendCounter < inventoryListNeedSend.size() && inventoryListNeedSend.size() <= sendCounter){
						mAsyncHandler.post(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(mActivity)
								.setTitle("送信")
								.setMessage("棚卸情報を送信しました")
								.setPositiveButton("OK", null)
								.show();
								
								if(mSonProgressDialog != null) {
									mSonProgressDialog.dismiss();
								}
							}
						});
					}
					// The next entry's keys are read inside the posted runnable, using the
					// sendCounter already advanced by this task's constructor.
					if(sendCounter < inventoryListNeedSend.size()){
						mAsyncHandler.post(new Runnable() {
							@Override
							public void run() {
								String yearMonth = inventoryListNeedSend.get(sendCounter).getInventoryYearMonth();
								String settingCode = inventoryListNeedSend.get(sendCounter).getInventorySettingCode();
								String assetmentCode = inventoryListNeedSend.get(sendCounter).getAssetmentCode();
							
								new InventorySendProcess(
										InventoryController.this, yearMonth, settingCode, assetmentCode).start();
							}
						});
					}
				}else{
					try{
						// Records go to the server with their group's year-month and setting code;
						// only a true result marks them and the uploaded images as sent.
						boolean result = InventoryHTTPPost.sendInventoryRecords(uriText, imei, sessionId, userCode, password, token, inventoryList, yearMonth, settingCode);
						if (result) {
							// 結果フラグを更新する
							InventoryTransactionDAO.successSend(mActivity, yearMonth, settingCode, inventoryList);
							// Images are marked sent after the record send succeeds, and only those
							// whose own upload went through above; the others keep their flag.
							for (AssetmentImage image : sentImageList) {
								AssetmentImageDAO.successSendAssetmentImage(mActivity, yearMonth, settingCode, image.getAssetmentCode());
							}
							// This task is the last in the queue, so the completion message shows
							// and the dialog closes. With a false result, no message appears, but
							// the chain still moves on below.
							if(inventoryListNeedSend.size() <= sendCounter){
								mAsyncHandler.post(new Runnable() {
									@Override
									public void run() {
										new AlertDialog.Builder(mActivity)
										.setTitle("送信")
										.setMessage("棚卸情報を送信しました")
										.setPositiveButton("OK", null)
										.show();
										
										if(mSonProgressDialog != null) {
											mSonProgressDialog.dismiss();
										}
									}
								});
							}
						}
							
						// Reached whether the result was true or false, so a refused batch does
						// not stop later entries. A thrown exception skips this step and ends the
						// chain.
						if(sendCounter < inventoryListNeedSend.size()){
							mAsyncHandler.post(new Runnable() {
								@Override
								public void run() {
									String yearMonth = inventoryListNeedSend.get(sendCounter).getInventoryYearMonth();
									String settingCode = inventoryListNeedSend.get(sendCounter).getInventorySettingCode();
									String assetmentCode = inventoryListNeedSend.get(sendCounter).getAssetmentCode();
								
									new InventorySendProcess(
											InventoryController.this, yearMonth, settingCode, assetmentCode).start();
								}
							});
						}
					}catch(CannotSendInventoryRecordException e){
						// The server's reason is shown with this task's asset code. The exception
						// is not rethrown, so execute returns normally with no further task
						// posted.
						if(mSonProgressDialog != null) {
							mSonProgressDialog.dismiss();
						}
						mAsyncHandler.post(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(mActivity)
								.setTitle("保存")
								.setMessage(e.getReason() + "(資産コード:" + assetmentCode + ")")
								.setPositiveButton("OK", null)
								.show();
							}
						});
					} catch(RequestException e) {
						if(mSonProgressDialog != null) {
							mSonProgressDialog.dismiss();
						}
						mAsyncHandler.post(new Runnable() {
							@Override
							public void run() {
								getHttpErrorAlertInstance(e.getStatusCode() + "error(資産コード:" + assetmentCode + ")").show();
							}
						});
						// The status-code alert is posted first, then the exception is rethrown to
						// AsyncProcess; the same pattern follows for any other exception.
						throw e;
					} catch(Exception e) {
						if(mSonProgressDialog != null) {
							mSonProgressDialog.dismiss();
						}
						mAsyncHandler.post(new Runnable() {
							@Override
							public void run() {
								getCannotSendAlertInstance(assetmentCode).show();
							}
						});
						throw e;
					}
				}
			}else{
				// For versions below 2.2.0 each task covers a whole group, so images and records
				// are fetched without an asset code.
				List<AssetmentImage> imageList = AssetmentImageDAO.unsentAssetmentImage(mActivity, yearMonth, settingCode);
				List<AssetmentImage> sentImageList = new ArrayList<AssetmentImage>();
			
				for (AssetmentImage image : imageList) {
					try {
						if (InventoryImageHTTPPost.sendAssetmentImage(uriText, imei, sessionId, userCode, password,token, image) != null) {
							sentImageList.add(image);
						}
					} catch(Exception e) {
						// 送信失敗時も棚卸情報の送信を行うので、ここでは例外処理しない
					}
				}
				List<InventoryTransaction> inventoryList = InventoryTransactionDAO.unsentInventoryTransactionRecord(mActivity, yearMonth, settingCode);
				// Same counter logic as the record-level branch, but measured against the group
				// queue, and the next task gets a null asset code.
				if(inventoryList.size() == 0){//画像は送られるが、棚卸情報がないので次の部門情報に進む
					noSendCounter++;
					if(inventoryGroupListNeedSend.size() == noSendCounter){
						//最後の部門の場合メッセージを変えるので処理を分ける
						mAsyncHandler.post(new Runnable() {
							@Override
							public void run() {
								if(mSonProgressDialog != null) {
									mSonProgressDialog.dismiss();
								}
								
								new AlertDialog.Builder(mActivity)
								.setTitle("警告")
								.setMessage("送信が必要なデータはありません。")
								.setPositiveButton("OK", null)
								.show();
							}
						});
						
					}else if(noSendCounter < inventoryGroupListNeedSend.size() && inventoryGroupListNeedSend.size() <= sendCounter){
						mAsyncHandler.post(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(mActivity)
								.setTitle("送信")
								.setMessage("棚卸情報を送信しました")
								.setPositiveButton("OK", null)
								.show();
								
								if(mSonProgressDialog != null) {
									mSonProgressDialog.dismiss();
								}
							}
						});
					}
					if(sendCounter < inventoryGroupListNeedSend.size()){
						mAsyncHandler.post(new Runnable() {
							@Override
							public void run() {
								String yearMonth = inventoryGroupListNeedSend.get(sendCounter).getInventoryYearMonth();
								String settingCode = inventoryGroupListNeedSend.get(sendCounter).getInventorySettingCode();
							
								new InventorySendProcess(
										InventoryController.this, yearMonth, settingCode, null).start();
							}
						});
					}
				}else{
					boolean nextPosted = false;
					try {
						// The group's full list of unsent records goes in one post; on success
						// every record and every image uploaded above is flagged as sent.
						boolean result = InventoryHTTPPost.sendInventoryRecords(uriText, imei, sessionId, userCode, password, token, inventoryList,yearMonth,settingCode);
						if (result) {
							// 結果フラグを更新する
							InventoryTransactionDAO.successSend(mActivity, yearMonth, settingCode, inventoryList);
							for (AssetmentImage image : sentImageList) {
								AssetmentImageDAO.successSendAssetmentImage(mActivity, yearMonth, settingCode, image.getAssetmentCode());
							}
							if(inventoryGroupListNeedSend.size() <= sendCounter){
								mAsyncHandler.post(new Runnable() {
									@Override
									public void run() {
										new AlertDialog.Builder(mActivity)
										.setTitle("送信")
										.setMessage("棚卸情報を送信しました")
										.setPositiveButton("OK", null)
										.show();
										
										if(mSonProgressDialog != null) {
											mSonProgressDialog.dismiss();
										}
									}
								});
							}
						}
							
						if(sendCounter < inventoryGroupListNeedSend.size()){
							mAsyncHandler.post(new Runnable() {
								@Override
								public void run() {
									String yearMonth = inventoryGroupListNeedSend.get(sendCounter).getInventoryYearMonth();
									String settingCode = inventoryGroupListNeedSend.get(sendCounter).getInventorySettingCode();
								
									new InventorySendProcess(
											InventoryController.this, yearMonth, settingCode, null).start();
								}
							});
							nextPosted = true;
						}
					} catch(CannotSendInventoryRecordException e) {
						// As in the other branch, the reason is shown and the chain ends without
						// rethrowing. Here the finally block closes the dialog, since nextPosted
						// stays false.
						mAsyncHandler.post(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(mActivity)
								.setTitle("保存")
								.setMessage(e.getReason())
								.setPositiveButton("OK", null)
								.show();
							}
						});
					} catch(RequestException e) {
						mAsyncHandler.post(new Runnable() {
							@Override
							public void run() {
								getHttpErrorAlertInstance(e.getStatusCode() + "error").show();
							}
						});
						// Rethrown after posting the alert. Like the catch below, it leaves
						// nextPosted false, so the dialog is still dismissed in finally.
						throw e;
					} catch(Exception e) {
						mAsyncHandler.post(new Runnable() {
							@Override
							public void run() {
								getCannotSendAlertInstance(null).show();
							}
						});
						
						
						throw e;
					} finally {
						// Stays open while the next group is still to be sent.
						if(mSonProgressDialog != null && !nextPosted) {
							mSonProgressDialog.dismiss();
						}
					}
				}
			}
		}
	}
	// 棚卸グループ一覧を表示するためのアダプター
	public class InventoryAdapter extends ArrayAdapter<InventorySettingGroup> {
		
		/**
		 * Inflates each row from the group row layout and shows the group name with its progress
		 * counts, read from the database whenever a row is bound.
		 */
		private LayoutInflater inflater;
		private List<InventorySettingGroup> dataList;
		
        public InventoryAdapter(Context context, int textViewResourceId,
				List<InventorySettingGroup> objects) {
			super(context, textViewResourceId, objects);
			inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			dataList = objects;
		}

		@Override
		public InventorySettingGroup getItem(int position) {
			return dataList.get(position);
		}
        
       
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	// A recycled row view is reused as is; a new one is inflated only when none is
        	// offered. Every field is then set again, so no stale text remains.
        	View view = convertView;

        	if (convertView == null) {
        		
                view = inflater.inflate(R.layout.inventory_group_list_low, parent, false);              
                
        	}
        	
        	// Read from this adapter's own reference to the list passed in, the same list object
        	// the controller holds.
        	final InventorySettingGroup group = getItem(position);
        	
        	TextView groupName = (TextView)view.findViewById(R.id.group_name);
			groupName.setText(group.getInventorySettingName());
			
			// 比較計算処理
			InventorySettingGroupProgress inventorySettingGroupProgress
					= InventoryTransactionDAO.progressInventoryTransaction(context,group.getInventoryYearMonth(),group.getInventorySettingCode());
        	
        	// The progress object is fetched per bind, so counts reflect the latest send or scan
        	// without rebuilding the adapter.
        	TextView groupItemCount = (TextView)view.findViewById(R.id.group_item_count);
			// The format string takes three values in order: total inventory, finished inventory
			// and progress.
			groupItemCount.setText(String.format(context.getString(R.string.inventory_differencelist_item_count),
					inventorySettingGroupProgress.getTotalInventory(),
					inventorySettingGroupProgress.getEndInventory(),
					inventorySettingGroupProgress.getInventoryProgress()));
			return view;
		}		
	}
}
