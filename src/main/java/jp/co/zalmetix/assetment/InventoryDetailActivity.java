/*
 * Shows one inventory record and its asset master as an editable form, and lets the user swipe
 * between records or save changes through the DAO layer. onCreate reads the intent extras and the
 * shared DataCommunication.inventoryList, then reInitNewDetail inflates a form page into the
 * ViewFlipper, loads the master record, fills the text fields and spinners, and stores each
 * spinner's starting position in positionList. Every edit, spinner pick, photo or date change
 * calls detectDataChanged, which uses isChange to compare the widgets with those baselines and
 * with the model values, and enables the save button when they differ. saveInventoryDetailInfo
 * copies the widgets back into mInventory and master, resets the baselines and persists. Fling
 * gestures and the back key ask whether to save before moving to another record or finishing.
 */
package jp.co.zalmetix.assetment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.co.zalmetix.assetment.database.dao.AssetmentCategoryMasterDAO;
import jp.co.zalmetix.assetment.database.dao.AssetmentImage;
import jp.co.zalmetix.assetment.database.dao.AssetmentMaster;
import jp.co.zalmetix.assetment.database.dao.AssetmentMasterDAO;
import jp.co.zalmetix.assetment.database.dao.Category;
import jp.co.zalmetix.assetment.database.dao.Inventory;
import jp.co.zalmetix.assetment.database.dao.InventoryReportDAO;
import jp.co.zalmetix.assetment.database.dao.InventorySettingGroup;
import jp.co.zalmetix.assetment.database.dao.InventoryStatusMasterDAO;
import jp.co.zalmetix.assetment.database.dao.InventoryTransactionDAO;
import jp.co.zalmetix.assetment.database.dao.LabelStatusDAO;
import jp.co.zalmetix.assetment.database.dao.LocationMasterDAO;
import jp.co.zalmetix.assetment.database.dao.Organization;
import jp.co.zalmetix.assetment.database.dao.OrganizationMasterDAO;
import jp.co.zalmetix.assetment.database.dao.UseStatusDAO;
import jp.co.zalmetix.assetment.database.dao.User;
import jp.co.zalmetix.assetment.database.dao.UserMasterDAO;
import jp.co.zalmetix.assetment.util.DataCommunication;

/**
 * 棚卸入力：詳細画面のクラス
 */
public class InventoryDetailActivity extends Activity implements View.OnClickListener ,
																 AdapterView.OnItemSelectedListener ,
																 View.OnTouchListener ,
																 GestureDetector.OnGestureListener ,
																 TextWatcher {
	
	/**
	 * Asset code of the record on screen. It comes from the intent, then from assetnums in scan
	 * mode, and then from the inventory record.
	 */
	String strId;
	
	/**
	 * Intent extra "scanenter". When it is 1, assetnums and inventoryStrings are read at the same
	 * index as inventoryList, and a null inventory entry is shown as a bare code with saving
	 * disabled.
	 */
	private int scanenter;
	/**
	 * Index into inventoryList of the record shown. Swipes change it through toLeftMove and
	 * toRightMove, and it is also used as the tag of the inflated page.
	 */
	private int currentpage;
	private TextView current_page;
	private TextView current_page_status;
	/**
	 * Guard set around fetchNextPageShow so fetchNextPage does not start a second load while one
	 * is running.
	 */
	private boolean isFetching;
	/**
	 * False when the page has no master record or no inventory entry. detectDataChanged then never
	 * enables the save button.
	 */
	private boolean isCanUpdate;
	/**
	 * Asset codes in scan mode, one per inventoryList index.
	 */
	private ArrayList<String> assetnums;
	/**
	 * Status text in scan mode, one per inventoryList index, shown in current_page_status.
	 */
	private ArrayList<String> inventoryStrings;

	/**
	 * Prefix placed before captured photo names, so a new photo is stored at IMAGE_FILE_PATH +
	 * "LOCAL/...".
	 */
	private static final String LOCAL_IMAGE_FILE_PATH = "LOCAL/";
	private static final String IMAGE_FILE_PATH = AssetmentImage.IMAGE_FILE_PATH;
	
	private ViewFlipper asset_form_details;
	
	private TextView assetId;
	private EditText assetName;
	private EditText assetMakerCompany;
	private TextView assetDatePurchased;
	private EditText assetNumber;
	private Spinner assetLocation;
	private Spinner assetDivision;
	private Spinner assetUserName;
	private Spinner assetLabelStatus;
	private Spinner assetUseStatus;
	/**
	 * Organization selected when the form is built. Only the users of this organization are loaded
	 * into the user spinner.
	 */
	Organization organization = null;
	private Button btn_back;
	private Button btn_nextpage;
	List<Category> categoryList ;
	List<Category> locationList ;
	List<Category> labelStatusList;
	List<Category> useStatusList;
	List<Category> assetStatusMstList;
	List<Category> reportCodeList;
	/**
	 * Report codes as the DAO returned them, before any hidden code is appended to reportCodeList.
	 * The report-code pick dialog reads this list.
	 */
	List<Category> reportCodeListOld;
	List<Organization> organizationList;
	List<User> userList;
	ArrayAdapter<String> userNameAdapter;
	private List<String> userNameList ;
	HashMap<String , String> categoryMap;
	ArrayList<HashMap<String, String>> categorysList;	
	private Spinner assetCategory;
	private Spinner assetStatusMst;
	private Spinner assetReportCode;
	private EditText assetMemo;
	private TextView asset_material_date;
	private TextView new_inventory_do_user_cd;
	private ImageButton assetFormPictureDelete;
	
	/**
	 * Scratch index reused by every spinner-matching loop in reInitNewDetail, and by the voice
	 * result as a local shadow.
	 */
	private int pos;
	/**
	 * Baseline spinner positions as they were when loaded or last saved. Slot 0 is the report
	 * code, 1 the category, 2 the location, 3 the division, 4 the user, 5 the label status, 6 the
	 * use status and 7 the asset status. isChange compares against these slots, so the add order
	 * in reInitNewDetail must stay the same.
	 */
	private ArrayList<Integer> positionList;
	private static final int TAKE_PICTURE_REQ_CODE = 1;
	private static final int VOICE_REQ_CODE = 2;
	/**
	 * File URI that the camera app is asked to write into. onActivityResult reads the photo back
	 * from it.
	 */
	private Uri mPictureUri;
	private ImageView picture;
	
	private GestureDetector gestureDetector;
	/**
	 * Set when the user clears a picture that the master record already has.
	 * saveInventoryDetailInfo then deletes the stored file and resets the picture flag.
	 */
	private boolean deletePicture;
	
	private ScrollView asset_form_item_sv;
	private TextView titlebar_name;
	// 1: 次へ移動, 2: 前へ移動, 3: 移動なし
	private int jumpDirection;
	
	private LayoutInflater layoutInflater;
	private Inventory mInventory;
	
	private TextView asset_status_mst_tv;
	private ArrayList<Inventory> inventoryList;
	private TextView scan_enter_tv;
	
	/**
	 * Asset master record linked to mInventory. When it is null the form shows only the id and
	 * cannot be edited.
	 */
	AssetmentMaster master;
	
	//日付ダイアログ
	int year;
	/**
	 * Month as the DatePicker uses it, counted from zero: a stored month of 3 is kept here as 2.
	 */
	int monthOfYear;
	int dayOfMonth;
	/**
	 * Reads the launch extras into fields before the first page is built, because reInitNewDetail
	 * depends on currentpage, inventoryList and scanenter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asset_form);
		setTitle("詳細");

		// タイトルバー：前のメニューに戻る	
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		titlebar_name = (TextView)findViewById(R.id.titlebar_name);
		titlebar_name.setText(R.string.msg_detail_button);
		btn_nextpage = (Button) findViewById(R.id.btn_nextpage);
		btn_nextpage.setVisibility(View.VISIBLE);
		btn_nextpage.setText(R.string.btn_save_detail);
		btn_nextpage.setOnClickListener(this);		
		
		// inventoryList holds the same list object as DataCommunication.inventoryList, so pages
		// loaded later by fetchNextPageShow and the clear in onDestroy act on the shared list.
		Intent intent = getIntent();
		strId = "";
		
		if (intent != null) {
			strId = intent.getStringExtra("id");
			mInventory = (Inventory)intent.getSerializableExtra("inventory");
			currentpage = intent.getIntExtra("currentpage", 0);
			inventoryList = DataCommunication.inventoryList;
			
			scanenter = intent.getIntExtra("scanenter", 0);
			
			assetnums =(ArrayList<String>) intent.getSerializableExtra("assetnums");
			inventoryStrings =(ArrayList<String>) intent.getSerializableExtra("inventoryStrings");
		}
		
		asset_form_details = (ViewFlipper) findViewById(R.id.asset_form_details);
		//一応初期化
		gestureDetector = new GestureDetector(new CommonGestureListener());
		reInitNewDetail(0);
	}
	
	/**
	 * Builds one form page for currentpage and inserts it into the flipper at appendLocation: 0
	 * puts it before the current page, 1 after it. The callers then animate to it and remove the
	 * old child. It rebinds every widget field to the new page, so later calls always act on the
	 * page added last. The save button starts disabled and is turned on only by detectDataChanged.
	 */
	public void reInitNewDetail(int appendLocation) {
		jumpDirection = 3;
		isCanUpdate = true;
		deletePicture = false;
		tempImagePath = null;
		// 現在のディスプレイからLayoutInflaterを作成する
		layoutInflater = LayoutInflater.from(this);
		// xmlからViewを作成する
		View view = layoutInflater.inflate(R.layout.asset_form_item, null);
		// Tag records which record index this page shows.
		view.setTag(String.valueOf(currentpage));
		asset_form_details.addView(view, appendLocation);
		assetId = (TextView)view.findViewById(R.id.asset_form_id);
		current_page = (TextView)view.findViewById(R.id.current_page);
		current_page_status = (TextView)view.findViewById(R.id.current_page_status);
		// The counter reads "n/total". The total is the myinventoryTotal extra when it is
		// positive, otherwise the number loaded so far. For example, index 4 with a total of 120
		// shows "5/120". From index 999 on, only the page number is shown.
		if(inventoryList != null && inventoryList.size()>0){
			if(currentpage<999){
				if(getIntent().getIntExtra("myinventoryTotal", 0)>0){
					current_page.setText((currentpage+1)+"/"+getIntent().getIntExtra("myinventoryTotal", 0));
				}else{
					current_page.setText((currentpage+1)+"/"+inventoryList.size());
				}
			}else{
				current_page.setText(String.valueOf(currentpage+1));
			}
		}else{
			current_page.setText("1/1");
		}
		asset_form_item_sv = (ScrollView)view.findViewById(R.id.asset_form_item_sv);
		asset_form_item_sv.setOnTouchListener(this);
		
		if (inventoryList != null && inventoryList.size() > 0) {
			// currentpage must be a valid index here. Paging keeps it inside the list, and the
			// launch extra is taken as is.
			mInventory =  inventoryList.get(currentpage);
			
			if (scanenter == 1 && mInventory != null) {
				strId = assetnums.get(currentpage);
				current_page_status.setText(inventoryStrings.get(currentpage));
			}
			// A scanned code with no inventory entry gets a read-only page with only its id and
			// status. The return skips all spinner and field setup, so those fields keep whatever
			// the previous page set.
			if (scanenter == 1 && mInventory == null) {
				strId = assetnums.get(currentpage);
				
				assetId.setText(strId);
				btn_nextpage.setEnabled(false);
				isCanUpdate = false;
				current_page_status.setText(inventoryStrings.get(currentpage));
				return ;
			}

			strId = mInventory.getAssetmentCode();
		}
		
		btn_nextpage.setEnabled(false);
		
		// The master lookup is keyed by the inventory record. A null result falls to the else
		// branch at the end, which shows just the id.
		master = AssetmentMasterDAO.getAssetmentRecordByInventoryRecord(this, mInventory);
		
		if (master != null) {
			assetReportCode = (Spinner) view.findViewById(R.id.asset_form_report_code);
			assetReportCode.setOnItemSelectedListener(this);

			scan_enter_tv = (TextView)view.findViewById(R.id.scan_enter_tv);
			scan_enter_tv.setOnClickListener(this);
			
			asset_material_date = (TextView)view.findViewById(R.id.asset_material_date);
			if (mInventory.getInventory_do_time() != null) {
				asset_material_date.setText(mInventory.getInventory_do_time());
			}
			
			new_inventory_do_user_cd = (TextView)view.findViewById(R.id.new_inventory_do_user_cd);
			if (mInventory.getInventory_do_user_code()!= null) {
				String username = UserMasterDAO.getOperationUserName(this, mInventory.getInventory_do_user_code());
				new_inventory_do_user_cd.setText(username);
			}
			
			View assetFormVoiceRecBtn = view.findViewById(R.id.assetFormVoiceRecButton);
			assetFormVoiceRecBtn.setOnClickListener(this);
			
			assetId.setText(master.getAssetmentCode());
			
			assetMemo = (EditText)view.findViewById(R.id.asset_form_memo);

			if (mInventory.getInventoryMemo()!= null) {
				assetMemo.setText(mInventory.getInventoryMemo());
			}
			assetMemo.addTextChangedListener(this);
			
			assetCategory = (Spinner) view.findViewById(R.id.asset_form_category);
			assetCategory.setOnItemSelectedListener(this);
			
			assetStatusMst = (Spinner)view.findViewById(R.id.asset_status_mst);
			assetStatusMst.setOnItemSelectedListener(this);
			
			asset_status_mst_tv = (TextView)view.findViewById(R.id.asset_status_mst_tv);
			asset_status_mst_tv.setOnClickListener(this);
			
			assetName = (EditText)view.findViewById(R.id.asset_form_name);
			if (master.getAssetmentName() != null) {
				assetName.setText(master.getAssetmentName());
			}
			assetName.addTextChangedListener(this);
			
			View assetFormPictureTakeBtn = view.findViewById(R.id.assetFormPictureTakeButton);
			assetFormPictureTakeBtn.setOnClickListener(this);
			picture = (ImageView)view.findViewById(R.id.assetFormPicture);
	
			// linkedImageName holds the image name currently linked to the form (the stored name, or a
			// new capture waiting to be saved). isChange compares it with master's image name.
			// captureImageName holds the latest capture target, and here it is only kept if the stored
			// file decoded.
			String storedImageName = "";
			Bitmap bitmap = existAssetmentImage();
			if (master.getImageName() != null) {storedImageName = master.getImageName();}
			linkedImageName = storedImageName;
			captureImageName = storedImageName;
			if (bitmap != null) {
				picture.setImageBitmap(bitmap);
				picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
				captureImageName = master.getImageName();
			}
			
			assetFormPictureDelete = (ImageButton)view.findViewById(R.id.assetFormPictureDelete);
			assetFormPictureDelete.setOnClickListener(this);
			
			assetMakerCompany = (EditText)view.findViewById(R.id.asset_form_maker_company);
			if (master.getMakerName() != null) {
				assetMakerCompany.setText(master.getMakerName());
			}
			assetMakerCompany.addTextChangedListener(this);
			
			View date_button = view.findViewById(R.id.date_button);
			date_button.setOnClickListener(this);
			
			assetDatePurchased = (TextView)view.findViewById(R.id.asset_form_date_purchased);
			if (master.getBuyOffDate() != null) {
				assetDatePurchased.setText(master.getBuyOffDate());
			}

			assetNumber = (EditText)view.findViewById(R.id.asset_form_number);
			if (master.getFixedAssetNumber() != null) {
				assetNumber.setText(master.getFixedAssetNumber());
			}
			assetNumber.addTextChangedListener(this);
			
			assetLocation = (Spinner) view.findViewById(R.id.asset_form_location);
			assetLocation.setOnItemSelectedListener(this);
			
			assetDivision = (Spinner) view.findViewById(R.id.asset_form_division);
			assetDivision.setOnItemSelectedListener(this);
			
			assetUserName = (Spinner) view.findViewById(R.id.asset_form_user_name);
			assetUserName.setOnItemSelectedListener(this);
						
			assetLabelStatus = (Spinner)view.findViewById(R.id.asset_form_label_status);
			assetLabelStatus.setOnItemSelectedListener(this);
			
			assetUseStatus = (Spinner)view.findViewById(R.id.asset_form_use_status);
			assetUseStatus.setOnItemSelectedListener(this);
			
			//棚卸報告コード
			positionList = new ArrayList<Integer>();
			reportCodeList = new ArrayList<Category>();
			reportCodeListOld = new ArrayList<Category>();
			// Two separate loads, so that appending hidden codes to reportCodeList later leaves
			// reportCodeListOld at the original length.
			reportCodeList = InventoryReportDAO.getInventoryReport(this);
			reportCodeListOld = InventoryReportDAO.getInventoryReport(this);
			String[] reportCodes = getSpinnerItem(reportCodeList);
			ArrayAdapter<String> reportCodeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reportCodes);
			reportCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			assetReportCode.setPrompt("棚卸報告を選択");
			assetReportCode.setAdapter(reportCodeAdapter);
			pos = 0;
			for (int i = 0; i < reportCodeList.size(); i++) {
				if (reportCodeList.get(i).getCode().equals(mInventory.getInventoryReportCode())) {
					pos = i;
					break;
				}
			}

			// A stored report code whose view flag is 0 is not in the normal list. It is appended
			// at the end and selected, so the stored value still shows. For example, with 5 normal
			// codes the hidden one becomes index 5.
			Category storedReportCategory =InventoryReportDAO.getInventoryReportInfo(this, mInventory.getInventoryReportCode());

			if (storedReportCategory != null && !"".equals(storedReportCategory.getCode())) {
				if (storedReportCategory.getView_flag() == 0) {
					reportCodeList.add(storedReportCategory);
					String[] newreportCodes = getSpinnerItem(reportCodeList);
					ArrayAdapter<String> newreportCodeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, newreportCodes);
					// The dropdown layout is set on the first adapter, so the replacement adapter
					// keeps its default dropdown view.
					reportCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					assetReportCode.setPrompt("棚卸報告を選択");
					assetReportCode.setAdapter(newreportCodeAdapter);
				
					pos = reportCodeList.size() - 1;
				}
			}

			assetReportCode.setSelection(pos);
			positionList.add(pos);
			
			//分類
			categoryList = new ArrayList<Category>();
			categoryList = AssetmentCategoryMasterDAO.getAssetmentCategory(this);
			
			String[] categorys = getSpinnerItem(categoryList);
			ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categorys);
			categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			assetCategory.setPrompt("分類を選択");
			assetCategory.setAdapter(categoryAdapter);

			pos = 0;
			for (int i = 0; i < categoryList.size(); i++) {
				if (categoryList.get(i).getCode().equals(master.getAssetmentCategoryCode())) {
					pos = i;
					break;
				}
			}
			
			assetCategory.setSelection(pos);
			positionList.add(pos);
			
			//ロケーション
			locationList = new ArrayList<Category>();
			locationList = LocationMasterDAO.getLocation(this);
	
			String[] locations = getSpinnerItem(locationList);
			ArrayAdapter<String> locationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, locations);
			locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			assetLocation.setPrompt("ロケーションを選択");
			assetLocation.setAdapter(locationAdapter);

			pos = 0;
			for (int i = 0; i < locationList.size(); i++) {
				if (locationList.get(i).getCode().equals(master.getLocationCode())) {
					pos = i;
					break;
				}
			}
			
			assetLocation.setSelection(pos);
			positionList.add(pos);
	
			//利用部門
			organizationList = new ArrayList<Organization>();
			organizationList = OrganizationMasterDAO.getOrganization(this);
			// Organizations are shown by name, and the selection is matched by organization code.
			String[] divisions = new String[organizationList.size()];
			for (int i = 0; i < organizationList.size(); i++) {
				divisions[i] = organizationList.get(i).getOrganizationName();
			}
			ArrayAdapter<String> divisionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, divisions);
			divisionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			assetDivision.setPrompt("利用部門を選択");
			assetDivision.setAdapter(divisionAdapter);
			pos = 0;
			for (int i = 0; i < organizationList.size(); i++) {
				if (organizationList.get(i).getOrganizationCode().equals(master.getSiyouOrganizationCode())) {
					pos = i;
					break;
				}
			}
			
			// The user spinner below depends on this organization. Changing the division spinner
			// later does not reload the users, so the user positions keep meaning the users of
			// this organization.
			organization = organizationList.get(pos);
			assetDivision.setSelection(pos);
			positionList.add(pos);
			
			//利用者
			userList = UserMasterDAO.getUserMaster(this, organization);
			userNameList = new ArrayList<String>();
			for(User user:userList){
				userNameList.add(user.getUserName());
			}
			userNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, userNameList);
			userNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			assetUserName.setPrompt("利用者を選択");
			assetUserName.setAdapter(userNameAdapter);

			pos = 0;
			for(int i = 0; i < userList.size(); i++){
				if(userList.get(i).getUserCode().equals(master.getSiyouUserCode())){
					pos = i;
					break;
				}
			}
			
			assetUserName.setSelection(pos);
			positionList.add(pos);
			
			//ラベル貼付け状態
			labelStatusList = new ArrayList<Category>();
			labelStatusList = LabelStatusDAO.getLabelStatus(this);
			String[] labelStatuses = getSpinnerItem(labelStatusList);
			ArrayAdapter<String> labelStatusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labelStatuses);
			labelStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			assetLabelStatus.setPrompt("ラベル貼付状態を選択");
			assetLabelStatus.setAdapter(labelStatusAdapter);
			pos = 0;
			for (int i = 0; i < labelStatusList.size(); i++) {
				if (labelStatusList.get(i).getCode().equals(master.getLabelStatus())) {
					pos = i;
					break;
				}
			}
			
			assetLabelStatus.setSelection(pos);
			positionList.add(pos);
			
			//資産使用状態
			useStatusList = new ArrayList<Category>();
			useStatusList = UseStatusDAO.getUseStatus(this);
			String[] useStatuses = getSpinnerItem(useStatusList);
			ArrayAdapter<String> useStatusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, useStatuses);
			useStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			assetUseStatus.setPrompt("資産使用状態を選択");
			assetUseStatus.setAdapter(useStatusAdapter);
			pos = 0;
			for (int i = 0; i < useStatusList.size(); i++) {
				if (useStatusList.get(i).getCode().equals(master.getUseStatus())) {
					pos = i;
					break;
				}
			}
			
			assetUseStatus.setSelection(pos);
			positionList.add(pos);
			
			//資産ステータス
			assetStatusMstList = new ArrayList<Category>();
			assetStatusMstList = InventoryStatusMasterDAO.getInventoryStatus(this);
			String[] assetStatuss = getSpinnerItem(assetStatusMstList);
			ArrayAdapter<String> assetStatusMstAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, assetStatuss);
			assetStatusMstAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			assetStatusMst.setPrompt("資産ステータスを選択");
			assetStatusMst.setAdapter(assetStatusMstAdapter);
			pos = 0;
			for (int i = 0; i < assetStatusMstList.size(); i++) {
				if (assetStatusMstList.get(i).getCode().equals(mInventory.getAststatuscode())) {
					pos = i;
					break;
				}
			}
			
			assetStatusMst.setSelection(pos);
			positionList.add(pos);

			// 資産ステータスに対応する棚卸報告を自動で設定して保存する
			if (pos > 0 && positionList.get(0) == 0 && getIntent().getIntExtra("noscanmodeenter", 0) == 0) {
				String reportCode ;
				if ("1".equals(String.valueOf(mInventory.getAddFlag()))) {
					reportCode = InventoryStatusMasterDAO.getInventoryAddReportCd(this, assetStatusMstList.get(pos).getCode());
				} else {
					reportCode = InventoryStatusMasterDAO.getInventoryReportCd(this, assetStatusMstList.get(pos).getCode());
				}
				
				Category category =InventoryReportDAO.getInventoryReportInfo(this, reportCode);

				if (category != null && !"".equals(category.getCode())) {
					// A mapped code with view flag 0 is appended so it can be selected, just like
					// the stored hidden code above.
					if (category.getView_flag() == 0) {
						reportCodeList.add(category);
						String[] newreportCodes = getSpinnerItem(reportCodeList);
						ArrayAdapter<String> newreportCodeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, newreportCodes);
						reportCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						assetReportCode.setPrompt("棚卸報告を選択");
						assetReportCode.setAdapter(newreportCodeAdapter);
					}
					// On a match the record is saved right away and slot 0 of the baseline moves
					// to the new index, so the automatic pick does not count as an unsaved change.
					// With no match nothing is saved.
					for (int l = 0; l < reportCodeList.size(); l++) {
						if (reportCodeList.get(l).getCode().equals(reportCode)) {
							assetReportCode.setSelection(l);
							saveInventoryDetailInfo();
							positionList.remove(0);
							positionList.add(0, l);
							break;
						}
					}
				}
			}
		} else {
			btn_nextpage.setEnabled(false);
			isCanUpdate = false;
			assetId.setText(strId);
		}		
	}

	/**
	 * Turns category rows into spinner labels, with the same indexes as the list.
	 */
	private String[] getSpinnerItem(List<Category> categoryList) {
		String[] items = new String[categoryList.size()];
		for (int i = 0; i < categoryList.size(); i++) {
			items[i] = categoryList.get(i).getName();
		}
		return items;
	}
	
	/**
	 * Labels without the first entry, so index i of the result is entry i+1 of the list: a list of
	 * 4 gives 3 labels. The list must hold at least one entry, or the array size goes negative.
	 */
	private String[] getSpinnerItemNoFirstListData(List<Category> categoryList) {
		String[] items = new String[categoryList.size()-1];
		for (int i = 1; i < categoryList.size(); i++) {
			items[i-1] = categoryList.get(i).getName();
		}
		return items;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_enter_tv:
			AlertDialog.Builder builder = new AlertDialog.Builder(InventoryDetailActivity.this);
			builder.setTitle("棚卸報告を選択");
			String[] reportCodes = getSpinnerItem(reportCodeListOld);	
			
			// The current spinner index is used as the checked row in a dialog built from
			// reportCodeListOld. The two only line up for codes that were not appended.
			int checkedItem = assetReportCode.getSelectedItemPosition();
			builder.setSingleChoiceItems(reportCodes, checkedItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					assetReportCode.setSelection(which);
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

			break;

			//音声入力
		case R.id.assetFormVoiceRecButton:
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			startActivityForResult(intent, VOICE_REQ_CODE);

			break;
		case R.id.asset_status_mst_tv:
			AlertDialog.Builder mstbuilder = new AlertDialog.Builder(InventoryDetailActivity.this);
			mstbuilder.setTitle("資産ステータスを選択");
			// 先頭の項目を除いて表示する
			String[] assetStatuss = getSpinnerItemNoFirstListData(assetStatusMstList);
			int mstselectedindex ;
			if (assetStatusMst.getSelectedItemPosition() - 1>= 0 ) {
				mstselectedindex =  assetStatusMst.getSelectedItemPosition() - 1;
			}else {
				mstselectedindex = -1;
			}
			mstbuilder.setSingleChoiceItems(assetStatuss,mstselectedindex , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					assetStatusMst.setSelection(which + 1) ;
					dialog.dismiss();
				}
			});
			AlertDialog mstalert = mstbuilder.create();
			mstalert.show();

			break;
		case R.id.assetFormPictureTakeButton:
			// A unique capture name from the asset code and the current time in milliseconds,
			// below the local prefix, so each shot gets its own file.
			captureImageName = LOCAL_IMAGE_FILE_PATH+"a"+master.getAssetmentCode()+"_"+System.currentTimeMillis()+".jpg";
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, strId);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, captureImageName);
			values.put(MediaStore.Images.ImageColumns.DATA, IMAGE_FILE_PATH +captureImageName);

			Intent captureIntent = new Intent();
			captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full-size photo to this file path, and onActivityResult loads
			// it back from the same URI.
			mPictureUri = Uri.parse("file:///"+IMAGE_FILE_PATH+captureImageName);
			captureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mPictureUri);
			startActivityForResult(captureIntent, TAKE_PICTURE_REQ_CODE);

			break;

		case R.id.assetFormPictureDelete:
			// A captured picture that was never saved is deleted from disk. deleteTempPicture
			// skips the file when it is the master's stored image.
			tempImagePath = linkedImageName;
			deleteTempPicture();
			
			// When the master already has a stored image, the stored file is kept until save, and
			// deletePicture tells saveInventoryDetailInfo to remove it then. Clearing linkedImageName
			// makes isChange report the change.
			if (master.getImageName() != null && master.getImageName().length()>0) {
				deletePicture = true;
				Drawable d = getResources().getDrawable(android.R.drawable.ic_menu_camera);
				BitmapDrawable bd = (BitmapDrawable)d;
				Bitmap bm = bd.getBitmap();
				picture.setImageBitmap(bm);
				picture.setImageBitmap(bm);
	    		picture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    		linkedImageName = "";
	    		captureImageName = "";
	    		picture.setImageResource(android.R.drawable.ic_menu_camera);
			}else {
	    		if (master.getImageName() != null && master.getImageName().length()>0) {
	    		}else {
	    			linkedImageName = "";
	    			captureImageName = "";
	    		}
	    		// With no stored image, only the pending capture is dropped and the placeholder
	    		// icon is shown.
	    		Drawable d = getResources().getDrawable(android.R.drawable.ic_menu_camera);
	    		BitmapDrawable bd = (BitmapDrawable)d;
	    		Bitmap bm = bd.getBitmap();
	    		picture.setImageBitmap(bm);
	    		picture.setImageBitmap(bm);
	    		picture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
    		detectDataChanged();
			break;
			
		case R.id.date_button:
			Calendar calendar = Calendar.getInstance();
			// A purchase date already present is parsed as year/month/day split on "/", and the
			// month is lowered by one for the picker. With no date the picker opens on today.
			if (assetDatePurchased.getText().length()>0) {
				String dateParts[] = assetDatePurchased.getText().toString().split("/");
				year = Integer.parseInt(dateParts[0]);
				monthOfYear = Integer.parseInt(dateParts[1])-1;
				dayOfMonth = Integer.parseInt(dateParts[2]);
			}else {
				year = calendar.get(Calendar.YEAR);
		        monthOfYear = calendar.get(Calendar.MONTH);
		        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			}
	       
			DatePickerDialog datePickerDialog = 
				new DatePickerDialog(this, dateSetListener, year, monthOfYear, dayOfMonth);

			datePickerDialog.show();

			break;
		case R.id.btn_back:
			// Back in the title bar follows the same save-or-discard path as the hardware back
			// key.
			detectDataIsChanged();
			break;
		case R.id.btn_nextpage:
			// Saving only happens when something differs. Afterwards the baselines match, so
			// detectDataChanged disables the button again.
			if (isChange()) {
				saveInventoryDetailInfo();
				detectDataChanged();
			}
			break;
		}
	}
	
	/**
	 * Name of the latest capture target, relative to IMAGE_FILE_PATH.
	 */
	String captureImageName = "";
	/**
	 * Image name linked to the form, relative to IMAGE_FILE_PATH. An empty string means no
	 * picture.
	 */
	String linkedImageName = "";
	/**
	 * Relative path that the next delete call acts on. Callers set it just before calling one of
	 * the delete methods.
	 */
	private String tempImagePath;
	/**
	 * Deletes the file at tempImagePath unless it is empty or is the master's stored image, so
	 * only unsaved captures are removed.
	 */
	public void deleteTempPicture() {
		if (tempImagePath != null && !"".equals(tempImagePath)) {
			if (!tempImagePath.equals(master.getImageName())) {
				File imageFile = new File(IMAGE_FILE_PATH + tempImagePath);
				if (imageFile.exists()) {
					imageFile.getAbsoluteFile().delete();
				}
			}
		}
	}
	
	/**
	 * Same as deleteTempPicture but without the check against the stored image.
	 * saveInventoryDetailInfo uses it to remove a replaced or cleared stored file.
	 */
	public void deleteTempPictureWhenSaving() {
		if (tempImagePath != null && !"".equals(tempImagePath)) {
				File imageFile = new File(IMAGE_FILE_PATH + tempImagePath);
				if (imageFile.exists()) {
					imageFile.getAbsoluteFile().delete();
				}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE_REQ_CODE:
			try {
				if (resultCode == RESULT_OK) {
					if (picture != null) {
						// Shows the new photo, then deletes the capture it replaces (never the
						// stored image) and makes the new name the linked one.
						Bitmap btm = getBitmap(mPictureUri);
						picture.setImageBitmap(btm);
						picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
						
						tempImagePath = linkedImageName;
						deleteTempPicture();
						linkedImageName = captureImageName;
					}
					detectDataChanged();
				}else{throw new Exception();}
			} catch (Exception e) {
			}
			break;
    		case VOICE_REQ_CODE:{
			try {
				if (resultCode == RESULT_OK) {
					// Inserts the best speech match at the memo's cursor and puts the cursor after
					// it. For example, memo "abcd" with the cursor at 2 and match "XY" becomes
					// "abXYcd" with the cursor at 4.
					int pos = assetMemo.getSelectionStart();
					String beforeStr = assetMemo.getText().toString().substring(0, pos);
					String afterStr = assetMemo.getText().toString().substring(pos, assetMemo.getText().length());
					ArrayList<String> candidates = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if (candidates.size() > 0) {
						assetMemo.setText(beforeStr + candidates.get(0) + afterStr);
						assetMemo.setSelection(pos + candidates.get(0).length());
					}					
				}else{throw new Exception();	}
			} catch (Exception e) {
			}
			break;
		}
		}
	}
	
	/**
	 * Loads an image from a content or file URI, subsampled by inSampleSize 10 to reduce memory
	 * use. The decoder may round that factor down to a power of two, so a 4000-pixel side decodes
	 * to roughly 400 to 500 pixels. The stream is closed only after a successful decode.
	 */
	public Bitmap getBitmap(Uri imageUri) throws IOException
	{
        ContentResolver resolver = getContentResolver();
        
    	// 縮小してBitmapを読み込む
    	BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 10;
        InputStream is = resolver.openInputStream(imageUri);
        Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
        is.close();
        
        return bmp;
	}
		
	
	DatePickerDialog.OnDateSetListener dateSetListener=new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
			// Writes the date as year/month/day with two-digit month and day: month index 2
			// becomes "03" and day 5 becomes "05". That is the format the date button parses back.
			String month = Integer.toString(monthOfYear+1);
			if (month.length()==1) {month = "0"+month;}
			String day = Integer.toString(dayOfMonth);
			if (day.length()==1) {day = "0"+dayOfMonth;}
			
			assetDatePurchased.setText(year+"/"+month+"/"+ (day));
			detectDataChanged();
		}};

	/**
	 * 資産の画像ファイルが存在すれば読み込む
	 * @return 画像（存在しない場合はnull）
	 */
	private Bitmap existAssetmentImage() {
		// 画像
		File imageFile = null;
		Bitmap bitmap = null;
		if (master.getImageName() != null && master.getImageName().length() > 0) {
			imageFile = new File(IMAGE_FILE_PATH+ master.getImageName());
			if (imageFile.exists()) {
				bitmap = BitmapFactory.decodeFile(imageFile.toString());
			}
		}
		return bitmap;
	}

		

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Spinner spinner = (Spinner)parent;
		int id_spinner = spinner.getId();
		switch (id_spinner) {
			default:
				break;
		}
		
		detectDataChanged();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			detectDataIsChanged();
		}else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	
	/**
	 * Save prompt used before a swipe. "Yes" saves and then moves, "No" deletes any unsaved
	 * capture and moves without saving, and "Cancel" stays. jumpDirection chooses the direction: 1
	 * moves to the next record, 2 to the previous one.
	 */
	public void detectDataIsChangedWhenSliding() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage("保存しますか？");
		dlg.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveInventoryDetailInfo();
				detectDataChanged();
				
				if (jumpDirection == 1) {
					toLeftMove();
				}else if (jumpDirection == 2) {
					toRightMove();
				}
				jumpDirection = 3;
			}
		});
		
		dlg.setNeutralButton("いいえ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tempImagePath = linkedImageName;
	    		deleteTempPicture();
	    		
				if (jumpDirection == 1) {
					toLeftMove();
				}else if (jumpDirection == 2) {
					toRightMove();
				}
				jumpDirection = 3;
			}
		});
		dlg.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				jumpDirection = 3;
			}
		});
		dlg.show();
	}	
	
	
	/**
	 * Called on back. When the page can be edited and has unsaved changes, it asks whether to
	 * save. "Yes" saves and finishes, "No" deletes an unsaved capture and finishes with extra
	 * "change" set to false, and "Cancel" stays. Without changes it finishes at once with empty
	 * extras. Every finishing path returns RESULT_OK.
	 */
	public void detectDataIsChanged() {
		if (master != null && btn_nextpage.isEnabled() && isChange()) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setMessage("保存しますか？");
			dlg.setPositiveButton("はい", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveInventoryDetailInfo();
					Intent intent=new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			dlg.setNeutralButton("いいえ", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					tempImagePath = linkedImageName;
		    		deleteTempPicture();
		    		
					Intent intent=new Intent();
					
					Bundle data = new Bundle();
					data.putBoolean("change", false);
					intent.putExtras(data);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			dlg.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			dlg.show();
		}else {
			Intent intent=new Intent();
			
			Bundle data = new Bundle();
			intent.putExtras(data);
			setResult(RESULT_OK, intent);
			
			finish();
		}
	}
	
	
	/**
	 * Copies every widget into mInventory and master, persists both through
	 * InventoryTransactionDAO, then stamps the inventory time and operator on the record and on
	 * screen. Spinner position 0 always stores a null code. Each positionList slot is replaced
	 * with the current position, so isChange returns false right after a save. It needs a fully
	 * built page, because it reads all spinners and lists without null checks.
	 */
	public void saveInventoryDetailInfo() {

		// Deletes whatever tempImagePath points to at this moment, which is the path the last
		// delete call on this page left there.
		deleteTempPictureWhenSaving();
		
		mInventory.setSendFlag(1);
		if (assetReportCode.getSelectedItemPosition() > 0) {
			mInventory.setInventoryReportCode(reportCodeList.get(assetReportCode.getSelectedItemPosition()).getCode());
			positionList.remove(0);
			positionList.add(0, assetReportCode.getSelectedItemPosition());
		}else{
			mInventory.setInventoryReportCode(null);	
			positionList.remove(0);
			positionList.add(0, assetReportCode.getSelectedItemPosition());
		}
		if (assetStatusMst.getSelectedItemPosition() > 0) {
			// Slot 7 holds the asset status baseline, the last slot added in reInitNewDetail.
			positionList.remove(7);
			positionList.add(7, assetStatusMst.getSelectedItemPosition());
			mInventory.setAststatuscode(assetStatusMstList.get(assetStatusMst.getSelectedItemPosition()).getCode());
		} else {
			mInventory.setAststatuscode(null);
			positionList.remove(7);
			positionList.add(7, assetStatusMst.getSelectedItemPosition());
		}
		// An empty text box keeps "" if the model already had "", and otherwise stores null. A
		// non-empty old value cleared by the user becomes null. The same rule holds for name,
		// maker, date and number below.
		if (assetMemo.getText().length() > 0) {
			mInventory.setInventoryMemo(assetMemo.getText().toString());
		}else {
			if (mInventory.getInventoryMemo() == null) {
				mInventory.setInventoryMemo(null);
			}else if (mInventory.getInventoryMemo().length() == 0) {
				mInventory.setInventoryMemo("");
			}else {
				mInventory.setInventoryMemo(null);
			}
		}
		
		if (assetCategory.getSelectedItemPosition() > 0) {
			master.setAssetmentCategoryCode(categoryList.get(assetCategory.getSelectedItemPosition()).getCode());
			positionList.remove(1);
			positionList.add(1, assetCategory.getSelectedItemPosition());
		} else {
			master.setAssetmentCategoryCode(null);
			positionList.remove(1);
			positionList.add(1, assetCategory.getSelectedItemPosition());
		}
		
		if (assetName.getText().length() > 0) {
			master.setAssetmentName(assetName.getText().toString());
		} else {
			if (master.getAssetmentName() == null) {
				master.setAssetmentName(null);
			}else if (master.getAssetmentName().length() == 0) {
				master.setAssetmentName("");
			}else {
				master.setAssetmentName(null);
			}

		}
		

		String image = "";
		if (master.getImageName() != null) {image = master.getImageName();}
		// A new linked image replaces the stored one: the old stored file is deleted, the new name
		// is stored and the picture flag becomes 1. A picture cleared through the delete button
		// removes the stored file, stores "" and sets the flag to 0. In every other case the image
		// fields are left unchanged.
		if (linkedImageName != null && linkedImageName.length()>0 && !image.equals(linkedImageName)) {
			tempImagePath = image;
			deleteTempPictureWhenSaving();
			master.setImageName(linkedImageName);
			mInventory.setPictureFlag(1);
		}else if (linkedImageName.equals("") && deletePicture){
			tempImagePath = image;
			deleteTempPictureWhenSaving();
    		master.setImageName(linkedImageName);
    		mInventory.setPictureFlag(0);
    		deletePicture = false;
		}
		
		if (assetMakerCompany.getText().length() > 0) {
			master.setMakerName(assetMakerCompany.getText().toString());
		} else {
			if (master.getMakerName() == null) {
				master.setMakerName(null);
			}else if (master.getMakerName().length() == 0) {
				master.setMakerName("");
			}else {
				master.setMakerName(null);
			}
		}

		
		if (assetDatePurchased.getText().length() > 0) {
			master.setBuyOffDate(assetDatePurchased.getText().toString());
		} else {
			if (master.getBuyOffDate() == null) {
				master.setBuyOffDate(null);
			}else if (master.getBuyOffDate().length() == 0) {
				master.setBuyOffDate("");
			}else {
				master.setBuyOffDate(null);
			}
		}

		if (assetNumber.getText().length() > 0) {
			master.setFixedAssetNumber(assetNumber.getText().toString());
		} else {
			if (master.getFixedAssetNumber() == null) {
				master.setFixedAssetNumber(null);
			}else if (master.getFixedAssetNumber().length() == 0) {
				master.setFixedAssetNumber("");
			}else {
				master.setFixedAssetNumber(null);
			}
		}

		if (assetLocation.getSelectedItemPosition() > 0) {
			positionList.remove(2);
			positionList.add(2, assetLocation.getSelectedItemPosition());
			master.setLocationCode(locationList.get(assetLocation.getSelectedItemPosition()).getCode());
		} else {
			master.setLocationCode(null);
			positionList.remove(2);
			positionList.add(2, assetLocation.getSelectedItemPosition());
		}

		if (assetDivision.getSelectedItemPosition() > 0) {
			positionList.remove(3);
			positionList.add(3, assetDivision.getSelectedItemPosition());
			// The division and user indexes map straight into organizationList and userList, which
			// reInitNewDetail loaded for this page.
			master.setSiyouOrganizationCode(organizationList.get(assetDivision.getSelectedItemPosition()).getOrganizationCode());
		} else {
			master.setSiyouOrganizationCode(null);
			positionList.remove(3);
			positionList.add(3, assetDivision.getSelectedItemPosition());
		}

		if (assetUserName.getSelectedItemPosition() > 0) {
			positionList.remove(4);
			positionList.add(4, assetUserName.getSelectedItemPosition());
			master.setSiyouUserCode(userList.get(assetUserName.getSelectedItemPosition()).getUserCode());
		} else {
			master.setSiyouUserCode(null);
			positionList.remove(4);
			positionList.add(4, assetUserName.getSelectedItemPosition());
		}
		
		if (assetLabelStatus.getSelectedItemPosition() > 0) {
			positionList.remove(5);
			positionList.add(5, assetLabelStatus.getSelectedItemPosition());
			master.setLabelStatus(labelStatusList.get(assetLabelStatus.getSelectedItemPosition()).getCode());
		} else {
			master.setLabelStatus(null);
			positionList.remove(5);
			positionList.add(5, assetLabelStatus.getSelectedItemPosition());
		}
		
		if (assetUseStatus.getSelectedItemPosition() > 0) {
			positionList.remove(6);
			positionList.add(6, assetUseStatus.getSelectedItemPosition());
			master.setUseStatus(useStatusList.get(assetUseStatus.getSelectedItemPosition()).getCode());
		} else {
			master.setUseStatus(null);
			positionList.remove(6);
			positionList.add(6, assetUseStatus.getSelectedItemPosition());
		}
		
		// The DAO is given the updated master and inventory. The time and operator fields are set
		// only after this call.
		InventoryTransactionDAO.updateInventoryTransaction(this, master, mInventory);
		String date = InventoryTransactionDAO.formatDate();
		mInventory.setInventory_do_time(date);
		asset_material_date.setText(date);
		
		// The operator code is read twice from the DAO, once for the display name and once to
		// store on the record.
		String username = UserMasterDAO.getOperationUserName(this, InventoryTransactionDAO.getUserCode(this));
		mInventory.setInventory_do_user_code(InventoryTransactionDAO.getUserCode(this));
		new_inventory_do_user_cd.setText(username);
		
	}
	
	/**
	 * Returns true when any widget differs from its baseline. Spinners are compared by position
	 * with positionList, and text fields and the image name are compared with the model values,
	 * where null counts as "". The user spinner is only checked while the division is unchanged,
	 * so a new division alone already counts as a change. It reads every page field, so the master
	 * and inventory must be loaded.
	 */
	public boolean isChange() {
		boolean change = false;
		if (assetReportCode.getSelectedItemPosition() != positionList.get(0)) {change = true;}
		if (assetStatusMst.getSelectedItemPosition() != positionList.get(7)) {change = true;}
		
		String assetMemo = "";
		if (mInventory.getInventoryMemo() != null) {assetMemo = mInventory.getInventoryMemo();}
		if (!this.assetMemo.getText().toString().equals(assetMemo)) {change = true;}
		
		if (assetCategory.getSelectedItemPosition() != positionList.get(1)) {change = true;}
		
		String assetName = "";
		if (master.getAssetmentName() != null) {assetName = master.getAssetmentName();}
		if (!this.assetName.getText().toString().equals(assetName)) {change = true;}
		
		String imageName = "";
		if (master.getImageName() != null) {imageName = master.getImageName();}
		if (!linkedImageName.equals(imageName)) {change = true; }
		
		String makerName = "";
		if (master.getMakerName() != null) {makerName = master.getMakerName();}
		if (!assetMakerCompany.getText().toString().equals(makerName)) {change = true;}
			
		String buyOffDate = "";
		if (master.getBuyOffDate() != null) {buyOffDate = master.getBuyOffDate();}
		if (!assetDatePurchased.getText().toString().equals(buyOffDate)) {change = true;}
		
		String fixedAssetNumber = "";
		if (master.getFixedAssetNumber() != null) {fixedAssetNumber = master.getFixedAssetNumber();}
		if (!assetNumber.getText().toString().equals(fixedAssetNumber)) {change = true;}
		
		if (assetLocation.getSelectedItemPosition() != positionList.get(2)) {change = true;}
		if (assetDivision.getSelectedItemPosition() != positionList.get(3)){change = true;}
		else
		{
			if(assetUserName.getSelectedItemPosition() != positionList.get(4))
			{
				change = true;
			}
			
		}
		if (assetLabelStatus.getSelectedItemPosition() != positionList.get(5)) {change = true;}
		if (assetUseStatus.getSelectedItemPosition() != positionList.get(6)) {change = true;}
		return change;
	}
	
	
	/**
	 * Returns the names of the entries in dirPath. The list is empty when the path is missing or
	 * is not a directory, because listFiles then returns null.
	 */
	public ArrayList<String> searchFiles(String dirPath){
		File dir = new File(dirPath);
		
		ArrayList<String> find_files = new ArrayList<String>();
		File[] files = dir.listFiles();
		
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String filename = files[i].getName();
				find_files.add(filename);
			}
		}
		return find_files;
	}

	
	
	
	/************************************ 以下はGesturelistner用メソッド ************************************/
	
	@Override
	public boolean onDown(MotionEvent e) {
		// The activity's own gesture callbacks are not given to gestureDetector, which uses
		// CommonGestureListener, so these stubs only satisfy the interface.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
	/**
	 * Touch events on each page's ScrollView go to the detector. Its result says whether the event
	 * was used, so scrolling still works when no gesture is recognised.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Turns horizontal flings on the form into moves between records. The other callbacks keep the
	 * default behaviour or return false.
	 */
	public class CommonGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.d("QueryViewFlipper", "----> Kenta: do onLongPress...");
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		// 1 right to left,2 left to right
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A swipe needs at least two loaded records, more than 160 pixels of horizontal travel
			// and a horizontal speed above 50. Right-to-left moves to the next record unless this
			// is the last one, and left-to-right moves to the previous record unless this is the
			// first. With unsaved editable changes, the save dialog runs first and moves
			// afterwards.
			if(inventoryList!=null&&inventoryList.size()>=2)
			{
				Log.i("QueryViewFlipper",e1+"   "+e2);
				if (e1 != null && e2 != null && e1.getX() - e2.getX() > 160
						&& Math.abs(velocityX) > 50 && (currentpage<(inventoryList.size()-1))) {
					// right to left swipe

					if (master != null && btn_nextpage.isEnabled() && isChange() ) {
						jumpDirection = 1;
						detectDataIsChangedWhenSliding();
					}else {
						toLeftMove();
					}
				} else if (e1 != null && e2 != null && e2.getX() - e1.getX() > 160
						&& Math.abs(velocityX) > 50 && currentpage>0 ){

					// left to right swipe

					if (master != null && btn_nextpage.isEnabled() && isChange()) {
						jumpDirection = 2;
						detectDataIsChangedWhenSliding();
					}else {
						toRightMove();
					}
				}
			}
			// The fling is always reported as handled, even when it does not move the page.
			return true;
		}
	}
	
	/**
	 * Moves to the next record, wrapping to 0 past the end. The new page is inserted after the
	 * current one at index 1, shown with the left-push animation, and the old page at index 0 is
	 * removed, so the flipper keeps a single child. Then more records may be loaded.
	 */
	public void toLeftMove() {
		currentpage = 
			(currentpage + 1<inventoryList.size()) ? (currentpage+1) : 0;
		reInitNewDetail(1);
		asset_form_details.setInAnimation(getApplicationContext(),
				R.anim.push_left_in);
		asset_form_details.setOutAnimation(getApplicationContext(),
				R.anim.push_left_out);
		asset_form_details.showNext();
		asset_form_details.removeViewAt(0);
		
		fetchNextPage();
	}
	
	/**
	 * Moves to the previous record, wrapping to the last one from 0. The new page is inserted at
	 * index 0, which shifts the old page to index 1, and the old page is removed after the
	 * right-push animation.
	 */
	public void toRightMove() {
		currentpage = 
			(currentpage>0) ? (currentpage-1) : inventoryList.size()-1;
		reInitNewDetail(0);
		asset_form_details.setInAnimation(getApplicationContext(),
				R.anim.push_right_in);
		asset_form_details.setOutAnimation(getApplicationContext(),
				R.anim.push_right_out);
		asset_form_details.showPrevious();
		asset_form_details.removeViewAt(1);
	}
	
	// 残りが少なくなったら次のページを読み込む
	private void fetchNextPage() {
		// Only runs while the known total (myinventoryTotal) is larger than the number loaded. It
		// fetches when 60 or fewer records remain after the current one. For example, with 100
		// loaded and currentpage 40, 100 <= 101 triggers a load.
		if(getIntent().getIntExtra("myinventoryTotal", 0)!=0 && (getIntent().getIntExtra("myinventoryTotal", 0)>inventoryList.size()))
		{
				if(inventoryList.size()<=(currentpage+1+60))
				{
					if(!isFetching)
					{
						fetchNextPageShow();
					}
				}
		}
		
	}
	
	/**
	 * Appends the next block of up to 50 records for the setting group from the intent. The limit
	 * string is "offset,count", so with 100 loaded it asks for "100,50". The call runs on the
	 * calling thread, and the flag is cleared when it returns.
	 */
	public void fetchNextPageShow(){
		isFetching = true;
		InventorySettingGroup inventorySettingGroup = (InventorySettingGroup) getIntent().getSerializableExtra("mInventorySettingGroup");
    
		String limit=inventoryList.size()+","+"50";
		inventoryList.addAll(InventoryTransactionDAO.getInventoryTransactionListByInventorySettingGroup(this,inventorySettingGroup,limit));
		
		isFetching = false;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
			// Empties the shared list that inventoryList points to, so any screen that reads
			// DataCommunication.inventoryList afterwards finds it empty.
			if (DataCommunication.inventoryList != null ) {
				if (DataCommunication. inventoryList.size()>0) {
					DataCommunication. inventoryList.clear();
				}
			}

		
	}

	//CheckState
	public void detectDataChanged() {
			// Turns the save button on when something changed and off when nothing did. Pages with
			// isCanUpdate false are left alone, so their button stays disabled.
			if(isChange() && isCanUpdate) {
				btn_nextpage.setEnabled(true);
			}else if(isCanUpdate){
				btn_nextpage.setEnabled(false);
			}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		detectDataChanged();
	}

	@Override
	public void afterTextChanged(Editable s) {}
	
}
