/*
 * Runs a barcode-scanning screen that opens the camera on a preview surface, receives decoded
 * asset numbers through CaptureActivityHandler, and records them either as inventory transactions
 * for one inventory-setting group or as retirement transactions, chosen by the className extra.
 * The "SCAN_MODE" value in the "login" preferences picks normal mode, where each scan is shown in
 * a result panel or sent straight to InventoryDetailActivity, or sequence mode, where scans build
 * up until the next-page button hands the batch over. Camera lifetime follows the activity:
 * onResume opens the camera once the surface exists, either directly or through surfaceCreated,
 * and onPause stops the handler and closes the driver. On the inventory path the lists assetnums,
 * inventoryList and inventoryStrings stay index-aligned and are swapped for fresh lists after
 * every hand-off.
 */
package jp.co.zalmetix.assetment.scan;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.zalmetix.assetment.AssetmentActivity;
import jp.co.zalmetix.assetment.InventoryDetailActivity;
import jp.co.zalmetix.assetment.InventoryDifferenceListActivity;
import jp.co.zalmetix.assetment.R;
import jp.co.zalmetix.assetment.camera.CameraManager;
import jp.co.zalmetix.assetment.database.dao.AssetmentCategoryMasterDAO;
import jp.co.zalmetix.assetment.database.dao.AssetmentMaster;
import jp.co.zalmetix.assetment.database.dao.AssetmentMasterDAO;
import jp.co.zalmetix.assetment.database.dao.AssetmentRetirementDAO;
import jp.co.zalmetix.assetment.database.dao.Category;
import jp.co.zalmetix.assetment.database.dao.Inventory;
import jp.co.zalmetix.assetment.database.dao.InventorySettingGroup;
import jp.co.zalmetix.assetment.database.dao.InventoryStatusMasterDAO;
import jp.co.zalmetix.assetment.database.dao.InventoryTransactionDAO;
import jp.co.zalmetix.assetment.result.ResultHandler;
import jp.co.zalmetix.assetment.result.ResultHandlerFactory;
import jp.co.zalmetix.assetment.util.DataCommunication;

public final class CaptureActivity extends AssetmentActivity
		implements SurfaceHolder.Callback , View.OnClickListener {

	public static final int HISTORY_REQUEST_CODE = 47820;

	private static final String TAG = CaptureActivity.class.getSimpleName();

	private static final long VIBRATE_DURATION = 200L;
	/**
	 * Wait before the preview restarts after a bulk-mode scan; such a scan is only toasted and
	 * never recorded.
	 */
	private static final long BULK_MODE_SCAN_DELAY_MS = 1000L;

	private CameraManager cameraManager;
	private CaptureActivityHandler handler;
	/**
	 * Non-null while the result panel shows a decode, which makes the back key return to scanning
	 * instead of leaving; resetStatusView clears it.
	 */
	private Result lastResult;
	/**
	 * Tells onResume whether the preview surface already exists, so it opens the camera at once or
	 * waits for surfaceCreated; it also keeps surfaceCreated from opening the camera twice.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private ViewfinderView viewfinderView;
	private View resultView;
	private Button okButton;
	private Button btn_nextpage;
	private Button btn_back;
	private TextView info;
	private TextView assetNumberLabel;
	private Collection<BarcodeFormat> decodeFormats;
	private String characterSet;
	/**
	 * Text of the latest decode, which the ok and detail buttons later read to write their
	 * records.
	 */
	private String assetNumber;

	/**
	 * Asset master row for assetNumber, or null when the number is not registered.
	 */
	private AssetmentMaster master;

	/**
	 * Taken from the intent; its year-month and setting code key every inventory transaction
	 * lookup, insert and update.
	 */
	private InventorySettingGroup mInventorySettingGroup;

	/**
	 * Entry i here, in assetnums and in inventoryStrings describe the same scan on the inventory
	 * path; an unregistered number stores null here and a notice string in inventoryStrings.
	 */
	private ArrayList<Inventory> inventoryList;

	/**
	 * Also acts as the duplicate filter: a number already in it is skipped until the next hand-off
	 * replaces the list.
	 */
	private ArrayList<String> assetnums;

	private ArrayList<String> inventoryStrings;

	/**
	 * Every branch calls equals on this value, so the className extra must be present;
	 * "DisposeController" selects the retirement flow and any other value selects the inventory
	 * flow.
	 */
	private String className;

	private static final String PREV_CLASS_NAME_DISPOSE = "DisposeController";

	private TextView current_scan_mode_hint_tv;

	private SurfaceView surfaceView;

	/**
	 * 0 means normal mode and any other value means sequence mode.
	 */
	private int currentScanMode;

	ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Null before the camera has been initialised and again after onPause.
	 */
	public Handler getHandler() {
		return handler;
	}

	CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Keeps the display awake for the whole scanning session.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.capture);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		// With readAgain set to false, defaults from the preferences XML are applied only once and
		// never overwrite values the user has set.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		Intent intent = getIntent();
		if(intent!=null) {
			className = intent.getStringExtra("className");
			mInventorySettingGroup = (InventorySettingGroup)intent.getSerializableExtra("InventorySettingGroup");
		}

		okButton = (Button)findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);
		findViewById(R.id.cansel_button).setOnClickListener(this);
		findViewById(R.id.detail_button).setOnClickListener(this);

		current_scan_mode_hint_tv = (TextView) findViewById(R.id.current_scan_mode_hint_tv);
		// Read once per creation, so a mode change takes effect only when the screen is created
		// again.
		currentScanMode = getSharedPreferences("login", MODE_PRIVATE)
				.getInt("SCAN_MODE", 0);

		if (currentScanMode == 0) {
			inventoryList = new ArrayList<Inventory>();
			assetnums = new ArrayList<String>();
			current_scan_mode_hint_tv
					.setText(R.string.scanmode_select_normal_page);
			inventoryStrings = new ArrayList<String>();
		} else {
			// The sequence hint shows how many scans are in the batch, starting at 0.
			current_scan_mode_hint_tv.setText(getString(
					R.string.scanmode_select_sequence_page, 0));

			inventoryList = new ArrayList<Inventory>();
			inventoryStrings = new ArrayList<String>();
			assetnums = new ArrayList<String>();

			btn_nextpage = (Button) findViewById(R.id.btn_nextpage);
			btn_nextpage.setOnClickListener(this);

			// The next-page button is made visible only in the inventory flow.
			if (!className.equals(PREV_CLASS_NAME_DISPOSE)) {
				btn_nextpage.setVisibility(View.VISIBLE);
			}
			// It stays disabled until the first new number is scanned, and startDetailInventory
			// disables it again after each hand-off.
			btn_nextpage.setEnabled(false);
			btn_nextpage.setText(R.string.scanmode_sure);

		}
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new CameraManager is created on every resume because onPause closed the previous
		// driver.
		cameraManager = new CameraManager(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setCameraManager(cameraManager);
		resultView = findViewById(R.id.result_view);
		assetNumberLabel = (TextView)findViewById(R.id.capture_asset_number_label);
		info = (TextView)findViewById(R.id.capture_info);

		okButton.setEnabled(true);
		resetStatusView();
		// Cleared before the camera opens, so the handler initCamera creates is kept.
		characterSet = null;
		decodeFormats = null;
		handler = null;
		lastResult = null;

		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause the camera opens now; otherwise the callback lets
		// surfaceCreated open it once the surface is ready.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push-buffer surfaces are required for camera preview on older platform versions.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		inactivityTimer.onResume();
	}

	@Override
	protected void onPause() {
		// The decode handler is stopped synchronously before closeDriver, so decoding has ended
		// before the camera is released.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		cameraManager.closeDriver();
		// Without a surface the callback is removed, so a late surfaceCreated cannot open the
		// camera while the activity is paused.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While a result is shown, back dismisses it and resumes scanning instead of finishing
			// the activity.
			if (lastResult != null) {
				restartPreviewAfterDelay(0L);
				return true;
			}
			break;
		// Focus and camera keys are consumed so they never reach the system.
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A null holder is only logged; initCamera still runs with it.
		if (holder == null) {
			Log.e(TAG,
					"*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume will wait for surfaceCreated before opening the camera.
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

	}

	/**
	 * Entry point for a finished decode; a null barcode bitmap means the result did not come from
	 * the live preview, so there is no vibration, no drawing and no bulk-mode check.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		lastResult = rawResult;
		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, rawResult);

		boolean fromLiveScan = barcode != null;
		if (fromLiveScan) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VIBRATE_DURATION);
			drawResultPoints(barcode, rawResult);
			// In bulk mode the scan is acknowledged and the preview restarts after one second;
			// handleDecodeInternally is skipped, so nothing is written to the database.
			if (PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("preferences_bulk_mode", false)) {
				Toast.makeText(this, R.string.msg_bulk_mode_scanned, Toast.LENGTH_SHORT).show();
				restartPreviewAfterDelay(BULK_MODE_SCAN_DELAY_MS);
			} else {
				handleDecodeInternally(rawResult, resultHandler, barcode);
			}
		} else {
			handleDecodeInternally(rawResult, resultHandler, null);
		}
	}

	/**
	 * Draws on the barcode bitmap itself: a border first, then two points as one line, four UPC-A
	 * or EAN-13 points as two lines, and any other count as thick dots.
	 */
	private void drawResultPoints(Bitmap barcode, Result rawResult) {
		ResultPoint[] points = rawResult.getResultPoints();
		if (points != null && points.length > 0) {
			Canvas canvas = new Canvas(barcode);
			Paint paint = new Paint();
			paint.setColor(getResources().getColor(R.color.result_image_border));
			paint.setStrokeWidth(3.0f);
			paint.setStyle(Paint.Style.STROKE);
			// The border is inset by 2 pixels; for a 200x100 bitmap it runs from (2,2) to
			// (198,98).
			Rect border = new Rect(2, 2, barcode.getWidth() - 2, barcode.getHeight() - 2);
			canvas.drawRect(border, paint);

			paint.setColor(getResources().getColor(R.color.result_points));
			if (points.length == 2) {
				paint.setStrokeWidth(4.0f);
				drawLine(canvas, paint, points[0], points[1]);
			} else if (points.length == 4 &&
					(rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A ||
							rawResult.getBarcodeFormat() == BarcodeFormat.EAN_13)) {
				drawLine(canvas, paint, points[0], points[1]);
				drawLine(canvas, paint, points[2], points[3]);
			} else {
				paint.setStrokeWidth(10.0f);
				for (ResultPoint point : points) {
					canvas.drawPoint(point.getX(), point.getY(), paint);
				}
			}
		}
	}

	private static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b) {
		canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
	}

	/**
	 * Fills the result panel with the number, account category name, asset name and a notice line;
	 * records are written only later, by the ok or detail button.
	 */
	private void handleDecodeInternallyCommon(Result rawResult,
											  ResultHandler resultHandler, Bitmap barcode) {
		viewfinderView.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
		assetNumberLabel.setText("資産番号");
		info.setText("");
		okButton.setEnabled(true);

		Button detailButton = (Button)findViewById(R.id.detail_button);
		detailButton.setEnabled(true);

		// The handler's display text is used unchanged as the asset number.
		assetNumber = resultHandler.getDisplayContents().toString();

		ImageView barcodeImageView = (ImageView)findViewById(R.id.barcode_image_view);
		barcodeImageView.setImageBitmap(barcode);

		TextView assetNumberView = (TextView)findViewById(R.id.capture_asset_number);
		assetNumberView.setText(assetNumber);

		TextView categoryView = (TextView)findViewById(R.id.capture_category);
		TextView nameView = (TextView)findViewById(R.id.capture_name);

		String category = "";
		String name = "";
		// 資産台帳に資産番号があるかチェック
		master = AssetmentMasterDAO.getAssetmentRecord(this, assetNumber);
		if(master != null){
			if(master.getAssetmentCategoryCode() != null){
				// Linear scan over all category master rows; the first matching code wins, and the
				// category stays empty when none matches.
				List<Category> categoryList = AssetmentCategoryMasterDAO.getAssetmentCategory(this);
				for(int i = 0; i < categoryList.size(); i++){
					// 同じ勘定科目マスタがあれば勘定科目名を取得
					if(master.getAssetmentCategoryCode().equals(categoryList.get(i).getCode())){
						category = categoryList.get(i).getName();
						break;
					}
				}
			}
			categoryView.setText(category);
			if(master.getAssetmentName() != null){
				name = master.getAssetmentName();
			}
			nameView.setText(name);

			if(className.equals(PREV_CLASS_NAME_DISPOSE) == false){

				/**
				 * 棚卸グループ外資産の場合 add_flag=1
				 * 棚卸グループ内の資産の場合 add_flag=0
				 */
				Inventory inv = InventoryTransactionDAO.getInventoryTransactionRecord(this,
						mInventorySettingGroup.getInventoryYearMonth(),
						mInventorySettingGroup.getInventorySettingCode(),
						assetNumber);
				// 棚卸明細の取得に失敗した場合、棚卸グループ外資産
				// add_flag=1の場合、棚卸グループ外
				if(inv == null || inv.getAddFlag() == 1){
					info.setText("※棚卸グループ外の資産番号です");
					okButton.setEnabled(true);
					detailButton.setEnabled(true);
				}
			}

			// すでにスキャン済みの場合
			if(className.equals(PREV_CLASS_NAME_DISPOSE)
					&& AssetmentRetirementDAO.containsAssetmentTransaction(this, assetNumber)){
				// Both buttons are disabled so a number already retired cannot be recorded again
				// from this panel.
				info.setText("※スキャン済みです");
				okButton.setEnabled(false);
				detailButton.setEnabled(false);
			}
		}
		else{
			categoryView.setText(category);
			nameView.setText(name);
			info.setText("※未登録番号です");
			// An unregistered number can still be confirmed with ok, but it has no detail screen.
			okButton.setEnabled(true);
			detailButton.setEnabled(false);
		}

		// The retirement flow never offers the detail button, whatever the checks above enabled.
		if(className.equals(PREV_CLASS_NAME_DISPOSE) == true){
			detailButton.setEnabled(false);
		}
	}

	/**
	 * Normal mode in the retirement flow goes to the result panel; every other combination records
	 * the scan at once without user confirmation.
	 */
	private void handleDecodeInternally(Result rawResult,
										ResultHandler resultHandler, Bitmap barcode) {

		if ((currentScanMode == 0)
				&& className.equals(PREV_CLASS_NAME_DISPOSE)) {
			// 通常モード&&実績報告
			handleDecodeInternallyCommon(rawResult, resultHandler, barcode);

		} else {
			// 連続モード 或いは 棚卸報告 場合
			assetNumber = resultHandler.getDisplayContents().toString();
			// 読み取った資産番号を追加
			if (assetnums.contains(assetNumber)) {
				// A number already in the current batch is ignored and the preview resumes
				// immediately.
				restartPreviewAfterDelay(0L);
			} else {
				// 棚卸
				if (currentScanMode != 0) {
					// There is now something new to hand over, so the next-page button is enabled.
					btn_nextpage.setEnabled(true);
				}
				// 資産台帳に資産番号があるかチェック
				master = AssetmentMasterDAO.getAssetmentRecord(this,
						assetNumber);
				if (master != null) {
					if (className.equals(PREV_CLASS_NAME_DISPOSE) == false) {
						// 新規のIDならば、IDを登録
						assetnums.add(assetNumber);
						if (InventoryTransactionDAO
								.containsInventorySettingGroup(this,
										mInventorySettingGroup
												.getInventoryYearMonth(),
										mInventorySettingGroup
												.getInventorySettingCode(),
										assetNumber)) {
							// すでに棚卸し明細に登録されている場合
							InventoryTransactionDAO
									.scannedInventoryTransaction(this,

											mInventorySettingGroup
													.getInventoryYearMonth(),
											mInventorySettingGroup
													.getInventorySettingCode(),
											assetNumber);
						} else {
							InventoryTransactionDAO.insertInventoryTransaction(
									this, mInventorySettingGroup
											.getInventoryYearMonth(),
									mInventorySettingGroup
											.getInventorySettingCode(),
									assetNumber);
						}
						// 棚卸明細の取得
						Inventory inv = InventoryTransactionDAO
								.getInventoryTransactionRecord(

										this, mInventorySettingGroup
												.getInventoryYearMonth(),
										mInventorySettingGroup
												.getInventorySettingCode(),
										assetNumber);
						inventoryList.add(inv);
						// The counter follows inventoryList, so after three new assets the hint
						// shows 3.
						if (currentScanMode != 0) {
							current_scan_mode_hint_tv.setText(getString(
									R.string.scanmode_select_sequence_page,
									inventoryList.size()));
						}
						/**
						 * 棚卸グループ外資産の場合 add_flag=1 棚卸グループ内の資産の場合 add_flag=0
						 */
						if (inv == null || inv.getAddFlag() == 1) {
							// An asset outside the group hands the batch to the detail screen at
							// once, in either mode, ending the current batch early.
							inventoryStrings.add("※棚卸グループ外の資産番号です");
							// 詳細画面に遷移
							startDetailInventory();
						} else {

							if (currentScanMode != 0) {
								// Sequence mode copies a report code, looked up from the master's
								// status code, into the transaction; normal mode skips this
								// update.
								String reportCode = InventoryStatusMasterDAO
										.getInventoryReportCd(
												this,
												master.getAstStatusCode());
								// 棚卸し状態コードを更新
								InventoryTransactionDAO
										.updateInventoryReportCd(

												this,
												reportCode,
												mInventorySettingGroup
														.getInventoryYearMonth(),
												mInventorySettingGroup
														.getInventorySettingCode(),
												assetNumber);
							}
							// An empty string keeps inventoryStrings aligned with inventoryList
							// for in-group assets.
							inventoryStrings.add("");
							// Normal mode opens the detail screen for each in-group asset;
							// sequence mode keeps collecting.
							if (currentScanMode == 0) {
								// 詳細画面に遷移
								startDetailInventory();
							}
						}
					}

					// In the retirement flow a number already in the retirement table is neither
					// re-inserted nor counted.
					if (className.equals(PREV_CLASS_NAME_DISPOSE) == true
							&& AssetmentRetirementDAO
									.containsAssetmentTransaction(this,
											assetNumber) == true) {
						// すでに登録されている場合
						// 何もしない
					} else if (className.equals(PREV_CLASS_NAME_DISPOSE)) {
						AssetmentRetirementDAO
								.insertAssetmentRetirementTransaction(this,
										assetNumber);
						assetnums.add(assetNumber);
						if (currentScanMode != 0) {
							current_scan_mode_hint_tv.setText(getString(
									R.string.scanmode_select_sequence_page,
									assetnums.size()));
						}
					}
					// Runs for every registered number in both flows, even when a detail screen
					// was just started.
					restartPreviewAfterDelay(1200L);

				} else {
					if (className.equals(PREV_CLASS_NAME_DISPOSE) == false) {
						// 未登録番号
						assetnums.add(assetNumber);
						inventoryStrings.add("※未登録番号の為、取込めません");
						inventoryList.add(null);
						// 詳細画面に遷移
						startDetailInventory();
					} else if (className.equals(PREV_CLASS_NAME_DISPOSE)) {
						// The retirement flow records unregistered numbers too, once each.
						if (AssetmentRetirementDAO
								.containsAssetmentTransaction(this, assetNumber) == false) {
							AssetmentRetirementDAO
									.insertAssetmentRetirementTransaction(this,
											assetNumber);
							assetnums.add(assetNumber);
						}
						if (currentScanMode != 0) {
							current_scan_mode_hint_tv.setText(getString(
									R.string.scanmode_select_sequence_page,
									assetnums.size()));
							restartPreviewAfterDelay(1200L);
						}
					}

				}
			}
		}
	}

	/**
	 * Hands the current batch to InventoryDetailActivity: the inventory rows go through the static
	 * DataCommunication.inventoryList, and the numbers and notices go as extras. For example,
	 * three scans give currentpage 2, the last index.
	 */
	private void startDetailInventory() {
		Intent intent = new Intent(CaptureActivity.this,
				InventoryDetailActivity.class);
		DataCommunication.inventoryList = inventoryList;
		intent.putExtra("assetnums", assetnums);
		intent.putExtra("inventoryStrings", inventoryStrings);
		intent.putExtra("scanenter", 1);
		intent.putExtra("currentpage", inventoryList.size() - 1);

		startActivityForResult(intent, 0);

		// Resets the sequence counter and disables next-page until a new scan arrives.
		if (currentScanMode != 0) {
			btn_nextpage.setEnabled(false);
			current_scan_mode_hint_tv.setText(getString(
					R.string.scanmode_select_sequence_page, 0));
		}
		// New lists are assigned instead of clearing the old ones, because
		// DataCommunication.inventoryList still refers to the batch just handed over, and clear()
		// would empty it.
		inventoryList = new ArrayList<Inventory>();
		inventoryStrings = new ArrayList<String>();
		assetnums = new ArrayList<String>();
	}

	/**
	 * Opens the driver on the surface, then creates the handler that drives decoding; any
	 * IOException or RuntimeException shows an error dialog instead of scanning.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			cameraManager.openDriver(surfaceHolder);
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet, cameraManager);
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			displayFrameworkBugMessageAndExit();
		}
	}

	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		// Both the OK button and cancelling the dialog go to a FinishListener, so every way out of
		// it ends the same way.
		builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	/**
	 * The restart is posted to the handler after delayMS, but the result panel is hidden at once;
	 * with no handler only the view is reset.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
		resetStatusView();
	}

	private void resetStatusView() {
		resultView.setVisibility(View.GONE);
		viewfinderView.setVisibility(View.VISIBLE);
		// Clearing lastResult lets the back key leave the activity again.
		lastResult = null;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ok_button:
			//棚卸報告
			if(className.equals(PREV_CLASS_NAME_DISPOSE) == false){
				/**
				 * mInventorySettingGroupに紐づく資産がテーブルに含まれているかチェック
				 * 含まれていない場合は、登録
				 */
				if(InventoryTransactionDAO.containsInventorySettingGroup(this,
						mInventorySettingGroup.getInventoryYearMonth(),
						mInventorySettingGroup.getInventorySettingCode(),
						assetNumber)){
					//すでに棚卸し明細に登録されている場合
					InventoryTransactionDAO.scannedInventoryTransaction(this,
							mInventorySettingGroup.getInventoryYearMonth(),
							mInventorySettingGroup.getInventorySettingCode(),
							assetNumber);
				}else{
					InventoryTransactionDAO.insertInventoryTransaction(this,
							mInventorySettingGroup.getInventoryYearMonth(),
							mInventorySettingGroup.getInventorySettingCode(),
							assetNumber);
				}
			}else{
				if(AssetmentRetirementDAO.containsAssetmentTransaction(this,
						assetNumber) == false){
					AssetmentRetirementDAO.insertAssetmentRetirementTransaction(this,
							assetNumber);
				}
			}
			restartPreviewAfterDelay(0L);
			break;
		case R.id.detail_button:
			//棚卸報告
			if(className.equals(PREV_CLASS_NAME_DISPOSE) == false){
				if(InventoryTransactionDAO.containsInventorySettingGroup(this,
						mInventorySettingGroup.getInventoryYearMonth(),
						mInventorySettingGroup.getInventorySettingCode(),
						assetNumber)){
					//すでに棚卸し明細に登録されている場合
					InventoryTransactionDAO.scannedInventoryTransaction(this,
							mInventorySettingGroup.getInventoryYearMonth(),
							mInventorySettingGroup.getInventorySettingCode(),
							assetNumber);
				}else{
					InventoryTransactionDAO.insertInventoryTransaction(this,
							mInventorySettingGroup.getInventoryYearMonth(),
							mInventorySettingGroup.getInventorySettingCode(),
							assetNumber);
				}

			}else{
				// The retirement flow inserts here with no containment check, unlike the ok
				// button.
				AssetmentRetirementDAO.insertAssetmentRetirementTransaction(this,
						assetNumber);
			}
			// 詳細画面に遷移
			Intent intent = new Intent(CaptureActivity.this, InventoryDetailActivity.class);
			intent.putExtra("id", assetNumber);
			// The inventory row is looked up with the setting group in both flows and sent as the
			// "inventory" extra.
			intent.putExtra("inventory", InventoryTransactionDAO.getInventoryTransactionRecord(this,
					mInventorySettingGroup.getInventoryYearMonth(),
					mInventorySettingGroup.getInventorySettingCode(),
					assetNumber));

			startActivityForResult(intent, 0);

			break;
		case R.id.cansel_button:
			restartPreviewAfterDelay(0L);
			break;
		case R.id.btn_back:
			finish();
			break;
		// Sends the accumulated sequence batch to the detail screen and starts a new batch.
		case R.id.btn_nextpage:
			startDetailInventory();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Each time the menu is prepared, the list item for the current flow is shown and the
		// navigation items are hidden.
		if(className.equals(PREV_CLASS_NAME_DISPOSE)){
			MenuItem dispose_menu = menu.findItem(R.id.menu_dispose_list);
			dispose_menu.setVisible(true);
		} else {
			MenuItem inventory_menu = menu.findItem(R.id.menu_inventory_difference_list);
			inventory_menu.setVisible(true);
		}

		MenuItem connection_menu = menu.findItem(R.id.menu_connection);
		MenuItem prepare_menu = menu.findItem(R.id.menu_prepare);
		MenuItem dispose_menu = menu.findItem(R.id.menu_dispose);
		MenuItem inventory_menu = menu.findItem(R.id.menu_inventory);
		connection_menu.setVisible(false);
		prepare_menu.setVisible(false);
		dispose_menu.setVisible(false);
		inventory_menu.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens the difference list for the same setting group; all items, handled or not, also go
		// on to the superclass.
		case R.id.menu_inventory_difference_list:
			Intent intent = new Intent(this, InventoryDifferenceListActivity.class);
			intent.putExtra("InventorySettingGroup", mInventorySettingGroup);
			// The list's scan button hands className on to the scanner it opens.
			intent.putExtra("className", className);
			startActivity(intent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
