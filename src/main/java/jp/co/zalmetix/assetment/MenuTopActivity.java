/*
 * Shows a four-entry menu screen and sends each tap to another screen once its checks pass.
 * onCreate loads the SQLCipher native libraries, makes sure the ASSETMENT folders exist on
 * external storage, fills in each entry's icon and label, and warns once if the login has already
 * timed out. onClick checks the prepare, dispose and inventory entries in a fixed order: first for
 * a stored user code, then for imported records (dispose and inventory only), then for the login
 * timeout. The connection entry opens the login screen with no checks. onDestroy closes the
 * database obtained through DBSingleton.
 */
package jp.co.zalmetix.assetment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import jp.co.zalmetix.assetment.database.dao.AssetmentMasterDAO;
import jp.co.zalmetix.assetment.database.dao.InventorySettingDAO;
import jp.co.zalmetix.assetment.util.DBSingleton;
import jp.co.zalmetix.assetment.util.DateSwitchANDCompare;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * アセットメントメニュー
 * 
 */
public class MenuTopActivity extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// SQLCipher needs its native libraries loaded before any of its databases is opened, so
		// this runs ahead of everything else in the screen.
		SQLiteDatabase.loadLibs(this);
		
		setContentView(R.layout.menu_top);

		// ASSETMENT DIRECTORYの作成
		createZalmetixDirectory();

		// IMAGE DIRECTORYの作成
		createImageDirectory();

		// 接続
		View menuConnection = findViewById(R.id.menu_top_connection);
		// Each menu entry is an included layout whose children share the same ids, so the image
		// and text are looked up inside that entry's view rather than across the whole activity.
		menuConnection.setOnClickListener(this);
		ImageView image = (ImageView) menuConnection.findViewById(R.id.menu_top_item_image);
		TextView text = (TextView) menuConnection.findViewById(R.id.menu_top_item_text);
		image.setImageResource(android.R.drawable.ic_menu_manage);
		text.setText(getResources().getString(R.string.menu_connection));

		// 準備
		View menuPrepare = findViewById(R.id.menu_top_prepare);
		menuPrepare.setOnClickListener(this);
		// The image and text variables are reused for each entry; each lookup is scoped to the
		// current entry's view.
		image = (ImageView) menuPrepare.findViewById(R.id.menu_top_item_image);
		text = (TextView) menuPrepare.findViewById(R.id.menu_top_item_text);
		image.setImageResource(android.R.drawable.ic_menu_rotate);
		text.setText(getResources().getString(R.string.menu_prepare));

		// 処分
		View menuDispose = findViewById(R.id.menu_top_dispose);
		menuDispose.setOnClickListener(this);
		image = (ImageView) menuDispose.findViewById(R.id.menu_top_item_image);
		text = (TextView) menuDispose.findViewById(R.id.menu_top_item_text);
		image.setImageResource(android.R.drawable.ic_menu_slideshow);
		text.setText(getResources().getString(R.string.menu_dispose));

		// 棚卸
		View menuInventory = findViewById(R.id.menu_top_inventory);
		menuInventory.setOnClickListener(this);
		image = (ImageView) menuInventory.findViewById(R.id.menu_top_item_image);
		text = (TextView) menuInventory.findViewById(R.id.menu_top_item_text);
		image.setImageResource(android.R.drawable.ic_menu_agenda);
		text.setText(getResources().getString(R.string.menu_inventory));
		
		// 画面を開いた時のログイン期限チェック
		if(DateSwitchANDCompare.isTimeOut(this)){
			// The warning only informs and does not block the menu; every gated tap checks the
			// timeout again before it opens a screen.
			new AlertDialog.Builder(this)
					.setTitle(R.string.timeout_title)
					.setMessage("ログイン期限が切れました\n「設定・接続」画面にて再度ログインを行ってください")
					.setPositiveButton("OK", null).show();
		}
	}
	
	private void InitializeSQLCipher() {
	    SQLiteDatabase.loadLibs(this);
	 
	    File databaseFile = new File(
	    Environment.getExternalStorageDirectory()+"/ASSETMENT/DB/assetment02.db");
	               databaseFile.mkdirs();
	               databaseFile.delete();
	               SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databaseFile, "test123", null);
	               database.execSQL("create table t1(a, b)");
	               database.execSQL("insert into t1(a, b) values(?, ?)", new Object[]{"one for the money", "two for the show"});
	}

	@Override
	protected void onResume()
	{
		// The timeout is not checked again here, so coming back to this menu shows no warning
		// until an entry is tapped.
		super.onResume();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.menu_top_prepare:
			// ユーザーコードが存在するかチェック
			if (validUserCode())
			{
				// Prepare needs only a user code and a live login; unlike dispose and inventory,
				// it does not check for imported data.
				if(DateSwitchANDCompare.isTimeOut(this)){
					
						new AlertDialog.Builder(this)
							.setTitle(R.string.timeout_title)
							.setMessage("ログイン期限が切れました\n「設定・接続」画面にて再度ログインを行ってください")
							.setPositiveButton("OK", null).show();
					
				}else{
					Intent intent = new Intent(this, PrepareActivity.class);
					startActivity(intent);
				}
			}
			else
			{
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle("ユーザーコードがありません");
				dlg.setMessage("「設定・接続」画面にてアセットメントサーバに接続を行ってください");
				dlg.setPositiveButton("OK", null);
				dlg.show();
			}
			break;
		case R.id.menu_top_dispose:
			if (!validUserCode())
			{
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle("ユーザーコードがありません");
				dlg.setMessage("「設定・接続」画面にてアセットメントサーバに接続を行ってください");
				dlg.setPositiveButton("OK", null);
				dlg.show();
			}
			else if (AssetmentMasterDAO.countAssetmentMasterRecord(this) == 0)
			{
				// Dispose needs at least one asset master record, so a count of zero stops here
				// before the timeout is checked.
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle("データがありません");
				dlg.setMessage("「サーバー受信」画面にて取り込みを行ってください");
				dlg.setPositiveButton("OK", null);
				dlg.show();
			}
			else
				if(DateSwitchANDCompare.isTimeOut(this)){
					
					new AlertDialog.Builder(this)
							.setTitle(R.string.timeout_title)
							.setMessage("ログイン期限が切れました\n「設定・接続」画面にて再度ログインを行ってください")
							.setPositiveButton("OK", null).show();
				
					}else{
						Intent intent = new Intent(this, DisposeActivity.class);
						startActivity(intent);
					}
			break;
		case R.id.menu_top_connection:
		{
			// The connection entry is never gated, so it is the way out of the no-user-code and
			// timeout dialogs.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.menu_top_inventory:
			// Both strings are set together and stay null only when every data check passes; a
			// non-null pair picks the dialog below.
			String error_label = null;
			String error_message = null;

			// 棚卸のデータチェック
			if (!validUserCode())
			{
				error_label = "ユーザーコードがありません";
				error_message = "「設定・接続」画面にてアセットメントサーバに接続を行ってください";
			}
			else if (AssetmentMasterDAO.countAssetmentMasterRecord(this) == 0 || InventorySettingDAO.countInventorySettingGroupRecord(this) == 0)
			{
				error_label = "データがありません";
				error_message = "「サーバー受信」画面にて取り込みを行ってください";
			}

			if (error_label != null && error_message != null)
			{
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle(error_label);
				dlg.setMessage(error_message);
				dlg.setPositiveButton("OK", null);
				dlg.show();
			}
			else
				if(DateSwitchANDCompare.isTimeOut(this)){
					
					new AlertDialog.Builder(this)
							.setTitle(R.string.timeout_title)
							.setMessage("ログイン期限が切れました\n「設定・接続」画面にて再度ログインを行ってください")
							.setPositiveButton("OK", null).show();
				
					}else{
						Intent intent = new Intent(this, InventoryActivity.class);
						startActivity(intent);
					}
			break;
		}
	}

	/**
	 * ユーザーコードが存在するか確認する
	 * 
	 * @return ユーザーコードが存在すればtrue、存在しなければfalse
	 */
	private boolean validUserCode()
	{
		// A missing USER_CODE key falls back to the empty default, which gives length 0 and so
		// false.
		SharedPreferences pref = getSharedPreferences("login", MODE_PRIVATE);
		String usercode = pref.getString("USER_CODE", "");
		return usercode.length() > 0;
	}

	/**
	 * 画像ルートDIRECTORYを作成します
	 * 
	 */
	private boolean createImageDirectory()
	{
		// The flag reports only the last mkdir attempted: it is false when both folders already
		// exist, and false if IMAGE is created but LOCAL then fails.
		boolean flag = false;
		File dir = new File(Environment.getExternalStorageDirectory() + "/ASSETMENT/IMAGE");
		if (!dir.exists())
		{
			// mkdir only creates one level. It relies on /ASSETMENT existing already, which is why
			// createZalmetixDirectory runs first in onCreate.
			flag = dir.mkdir();
		}
		
		// ローカル保存の写真ルートDIRECTORY作成
		dir = new File(Environment.getExternalStorageDirectory() + "/ASSETMENT/IMAGE/LOCAL");
		if (!dir.exists())
		{
			// This single-level mkdir succeeds only if IMAGE exists, either already or from the
			// step above.
			flag = dir.mkdir();
		}

		return flag;
	}

	/**
	 * ASSETMENT DIRECTORYを作成します
	 * 
	 */
	private boolean createZalmetixDirectory()
	{
		boolean flag = false;
		File dir = new File(Environment.getExternalStorageDirectory() + "/ASSETMENT");
		if (!dir.exists())
		{
			// mkdirs also creates any missing parent folders; the result is false when the folder
			// already exists, and onCreate ignores it.
			flag = dir.mkdirs();
		}
		return flag;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The database obtained through DBSingleton is closed here when the menu is destroyed.
		DBSingleton.getDBSingleton(this).close();
	}
}
