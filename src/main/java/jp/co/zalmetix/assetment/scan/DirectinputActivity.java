/*
 * Records asset numbers typed one per line as if each had been scanned. The className extra picks
 * the path. For DisposeController, each new number becomes a retirement record and a count dialog
 * follows. Otherwise each number is looked up in the asset master and its inventory transaction
 * for the group is marked scanned or inserted. The index-aligned lists then go to
 * InventoryDetailActivity, with the Inventory objects passed through the static
 * DataCommunication.inventoryList.
 */
package jp.co.zalmetix.assetment.scan;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.zalmetix.assetment.AssetmentActivity;
import jp.co.zalmetix.assetment.InventoryDetailActivity;
import jp.co.zalmetix.assetment.R;
import jp.co.zalmetix.assetment.database.dao.AssetmentMaster;
import jp.co.zalmetix.assetment.database.dao.AssetmentMasterDAO;
import jp.co.zalmetix.assetment.database.dao.AssetmentRetirementDAO;
import jp.co.zalmetix.assetment.database.dao.Inventory;
import jp.co.zalmetix.assetment.database.dao.InventorySettingGroup;
import jp.co.zalmetix.assetment.database.dao.InventoryStatusMasterDAO;
import jp.co.zalmetix.assetment.database.dao.InventoryTransactionDAO;
import jp.co.zalmetix.assetment.util.DataCommunication;

/**
 * 直接入力画面 (スキャンモード 4).
 * 1行に1つずつ入力された資産番号を、スキャンしたときと同じように記録する.
 * 棚卸では記録した資産を詳細画面へ渡し、除却では除却対象に登録する.
 */
public class DirectinputActivity extends AssetmentActivity implements View.OnClickListener {

	/**
	 * This value is compared with the className extra to choose the disposal path.
	 */
	private static final String PREV_CLASS_NAME_DISPOSE = "DisposeController";

	private String className;
	private InventorySettingGroup mInventorySettingGroup;
	private EditText assetNumbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directinput);

		Intent intent = getIntent();
		className = intent.getStringExtra("className");
		// The inventory path reads this without a null check, so any caller other than
		// DisposeController is expected to pass it.
		mInventorySettingGroup = (InventorySettingGroup) intent.getSerializableExtra("InventorySettingGroup");

		((TextView) findViewById(R.id.titlebar_name)).setText(R.string.scanmode_select_input);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_scanmode_directinput_sure).setOnClickListener(this);
		assetNumbers = (EditText) findViewById(R.id.asset_numbers);

		if (mInventorySettingGroup != null) {
			((TextView) findViewById(R.id.date_of_inventory)).setText(mInventorySettingGroup.getInventoryYearMonth());
			((TextView) findViewById(R.id.inventory_g)).setText(mInventorySettingGroup.getInventorySettingName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_scanmode_directinput_sure:
			recordAssetNumbers();
			break;
		default:
			break;
		}
	}

	/**
	 * 入力された資産番号を記録する (同じ番号は1回だけ).
	 */
	private void recordAssetNumbers() {
		// Entry i of assetnums, inventoryList and inventoryStrings describes the same number. In
		// dispose mode only assetnums grows.
		ArrayList<String> assetnums = new ArrayList<String>();
		ArrayList<Inventory> inventoryList = new ArrayList<Inventory>();
		ArrayList<String> inventoryStrings = new ArrayList<String>();
		boolean dispose = PREV_CLASS_NAME_DISPOSE.equals(className);
		int disposeCount = 0;

		// trim() also removes a trailing \r, so CRLF input works. For example, A1\n A1 \n\nA2
		// records A1 and A2 once each.
		for (String line : assetNumbers.getText().toString().split("\n")) {
			String assetNumber = line.trim();
			if (assetNumber.length() == 0 || assetnums.contains(assetNumber)) {
				continue;
			}
			assetnums.add(assetNumber);
			if (dispose) {
				// A number already in the retirement table is neither inserted nor counted. No
				// master check is made here.
				if (!AssetmentRetirementDAO.containsAssetmentTransaction(this, assetNumber)) {
					AssetmentRetirementDAO.insertAssetmentRetirementTransaction(this, assetNumber);
					disposeCount++;
				}
				// Disposal ends here, so the master lookup and inventory writes are skipped.
				continue;
			}
			AssetmentMaster master = AssetmentMasterDAO.getAssetmentRecord(this, assetNumber);
			if (master == null) {
				// The null placeholder keeps the three lists aligned for the detail screen.
				inventoryList.add(null);
				inventoryStrings.add("※未登録番号の為、取込めません");
				continue;
			}
			String yearMonth = mInventorySettingGroup.getInventoryYearMonth();
			String settingCode = mInventorySettingGroup.getInventorySettingCode();
			// An existing row for this group and number is marked scanned; otherwise a new row is
			// inserted.
			if (InventoryTransactionDAO.containsInventorySettingGroup(this, yearMonth, settingCode, assetNumber)) {
				InventoryTransactionDAO.scannedInventoryTransaction(this, yearMonth, settingCode, assetNumber);
			} else {
				InventoryTransactionDAO.insertInventoryTransaction(this, yearMonth, settingCode, assetNumber);
			}
			// The row is read back after writing, so the flags below reflect what was just stored.
			Inventory inv = InventoryTransactionDAO.getInventoryTransactionRecord(this, yearMonth, settingCode, assetNumber);
			inventoryList.add(inv);
			// Rows with add flag 1, and a missing row, get the outside-group notice and keep their
			// report code.
			if (inv == null || inv.getAddFlag() == 1) {
				inventoryStrings.add("※棚卸グループ外の資産番号です");
			} else {
				// The report code comes from the asset's status code through the status master.
				InventoryTransactionDAO.updateInventoryReportCd(this,
						InventoryStatusMasterDAO.getInventoryReportCd(this, master.getAstStatusCode()),
						yearMonth, settingCode, assetNumber);
				// An empty string marks a normal entry while keeping the lists aligned.
				inventoryStrings.add("");
			}
		}
		// The input is cleared so that a second tap does not record the same numbers again.
		assetNumbers.setText("");

		if (dispose) {
			// The count covers new inserts only. For A1\nA1\nA2 with A2 already recorded, the
			// dialog reports 1.
			new AlertDialog.Builder(this)
					.setMessage(disposeCount + "件の資産番号を登録しました")
					.setPositiveButton("OK", null)
					.show();
		} else if (assetnums.size() > 0) {
			// スキャンと同じく、記録した資産を詳細画面へ渡す
			DataCommunication.inventoryList = inventoryList;
			Intent intent = new Intent(this, InventoryDetailActivity.class);
			intent.putExtra("assetnums", assetnums);
			intent.putExtra("inventoryStrings", inventoryStrings);
			intent.putExtra("scanenter", 1);
			// The detail screen opens on the last number entered; with three numbers the page is
			// 2.
			intent.putExtra("currentpage", inventoryList.size() - 1);
			startActivityForResult(intent, 0);
		}
	}
}
