/*
 * Uploads one month's inventory data for one setting code after the user confirms it from a save
 * button. The controller attaches a yes/no dialog to the button, and choosing yes starts a
 * SaveProcess. SaveProcess first sends each unsent image. It then sends all unsent inventory
 * records in one request, and only on success marks the records and the uploaded images as sent.
 * Results and errors appear as dialogs posted through mAsyncHandler, and the two private builders
 * at the end supply the error dialogs.
 */
package jp.co.zalmetix.assetment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.database.dao.AssetmentImage;
import jp.co.zalmetix.assetment.database.dao.AssetmentImageDAO;
import jp.co.zalmetix.assetment.database.dao.InventoryTransaction;
import jp.co.zalmetix.assetment.database.dao.InventoryTransactionDAO;
import jp.co.zalmetix.assetment.exception.CannotSendInventoryRecordException;
import jp.co.zalmetix.assetment.exception.RequestException;
import jp.co.zalmetix.assetment.net.InventoryHTTPPost;
import jp.co.zalmetix.assetment.net.InventoryImageHTTPPost;
import jp.co.zalmetix.assetment.util.CellularPhoneIMEI;
import jp.co.zalmetix.assetment.util.SessionID;

/**
 * Holds the year-month and setting code that every query and upload in a save is limited to; both
 * are fixed when the controller is built.
 */
public class InventoryDifferenceListController extends CommonController<InventoryDifferenceListActivity, View> {
	private final String yearMonth;
	private final String settingCode;

	public InventoryDifferenceListController(InventoryDifferenceListActivity activity, View view,
			String _yearMonth, String _settingCode) {
		super(activity, view);
		yearMonth = _yearMonth;
		settingCode = _settingCode;
		// The listener is attached in the constructor, so the view passed in must already contain
		// the save button.
		Button btnSave = (Button) view().findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity());
				builder.setTitle("確認");
				builder.setMessage("一覧をDBへ保存しますか？");
				builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new SaveProcess(InventoryDifferenceListController.this).start();
					}
				});
				// A null listener means the negative button only closes the dialog, and nothing is
				// sent.
				builder.setNegativeButton("いいえ", null);
				builder.show();
			}
		});
	}



    /**
     * As a non-static inner class, it reads the outer controller's yearMonth and settingCode
     * directly.
     */
    public class SaveProcess extends AsyncProcess<InventoryDifferenceListController> {
		public SaveProcess(InventoryDifferenceListController controller) {
			super(controller, R.string.msg_save);
		}

		@Override
		public void execute() throws Exception {
			// One device ID and one session ID are created per save and shared by every image and
			// record upload in it.
			String imei = CellularPhoneIMEI.getDeviceId(mActivity);
			long sessionId = SessionID.generateSessionID();
			// The login settings are read once here and used for every request in this save.
			SharedPreferences pref = mActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
			String uriText = pref.getString("URL", "");
			String userCode = pref.getString("USER_CODE", "");
			String password = pref.getString("PASSWORD", "");
			String token = pref.getString("TOKEN", "");

			// 未送信の画像を送信する（失敗しても続行）
			List<AssetmentImage> imageList = AssetmentImageDAO.unsentAssetmentImage(mActivity, yearMonth, settingCode);
			// Each image upload runs on its own, so a failure for one image skips only that image;
			// the inventory records are still sent afterwards. Only the uploaded images are kept.
			List<AssetmentImage> sentImageList = new ArrayList<AssetmentImage>();
			for(AssetmentImage image : imageList) {
				try {
					// A null result counts as a failed upload, just like an exception. For
					// example, with three unsent images where the second throws, sentImageList
					// ends up holding the first and third.
					if (InventoryImageHTTPPost.sendAssetmentImage(uriText, imei, sessionId, userCode, password, token, image) != null) {
						sentImageList.add(image);
					}
				} catch(Exception ex) {
					continue;
				}
			}

			List<InventoryTransaction> inventoryList = InventoryTransactionDAO.unsentInventoryTransactionRecord(mActivity, yearMonth, settingCode);

			// With no unsent records the save stops here, after the image uploads. Those images
			// stay unmarked, because marking happens only after a successful record upload.
			if(inventoryList.size() == 0) {
				mAsyncHandler.post(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(mActivity)
								.setTitle("保存")
								.setMessage("DBへ保存する棚卸資産は存在しません")
								.setPositiveButton("OK", null)
								.show();
					}
				});
				return;
			}

			try {
				// If this returns false, no records or images are marked and no dialog is shown.
				if (InventoryHTTPPost.sendInventoryRecords(uriText, imei, sessionId, userCode, password, token, inventoryList, yearMonth, settingCode)) {
					InventoryTransactionDAO.successSend(mActivity, yearMonth, settingCode, inventoryList);

					// Images are marked sent only after the record upload returns true; if it
					// fails or throws, they stay unsent and the next save retries them. An image
					// whose own upload failed keeps its flag.
					for (AssetmentImage image: sentImageList) {
						AssetmentImageDAO.successSendAssetmentImage(mActivity, yearMonth, settingCode, image.getAssetmentCode());
					}

					mAsyncHandler.post(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(mActivity)
									.setTitle("保存")
									.setMessage("棚卸資産を保存しました")
									.setPositiveButton("OK", null)
									.show();
						}
					});
				}
			} catch (final CannotSendInventoryRecordException e) {
				// The refusal carries its own reason, which is shown. The exception is not
				// rethrown, so execute() returns normally.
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
			} catch (final RequestException e) {
				// The status code is shown with "error" appended, so a 500 becomes "500error". The
				// exception is then rethrown to the caller of execute().
				mAsyncHandler.post(new Runnable() {
					@Override
					public void run() {
						getHttpErrorAlertInstance(e.getStatusCode() + "error").show();
					}
				});
				throw e;
			} catch (Exception e) {
				// Catches any other failure, including one from the DAO updates after a successful
				// send. It comes after the two specific catches, so those keep their own dialogs.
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



	/**
	 * 指定されたメッセージを表示するダイアログを作成します。
	 *
	 * @return AlertDialog.Builderのインスタンス。
	 */
	private AlertDialog.Builder getHttpErrorAlertInstance(final String message){
		// Builds the dialog but does not show it; callers call show() on the returned builder.
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setTitle("error");
		alert.setMessage(message);
		alert.setPositiveButton("OK", null);
		alert.create();

		return alert;
	}

	/**
	 * Fixed title and message saying the data could not be sent and processing ends; used for
	 * failures other than a refusal or an HTTP status error.
	 */
	private AlertDialog.Builder getCannotSendAlertInstance(){
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setTitle("データの送信に失敗しました");
		alert.setMessage("データの送信に失敗したため処理を終了します");
		alert.setPositiveButton("OK", null);
		alert.create();

		return alert;
	}
}
