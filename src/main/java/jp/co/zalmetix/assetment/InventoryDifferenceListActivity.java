/*
 * Shows the inventory records of one inventory setting group as a list loaded fifty rows at a
 * time, and colours each row by its added and finished flags and its report code. onCreate loads
 * the first batch through InventoryTransactionDAO and joins each record to its asset master entry,
 * giving a list of row maps with the same indexes. The inner adapter binds these maps, and
 * scroll-state changes near the end append the next batch. Tapping a row opens the detail screen,
 * the scan button opens a capture or direct-input screen, and the menu button opens the display
 * settings, each for a result. On return with request code 0, 1 or 2, the first batch is reloaded
 * and the list is rebuilt at the saved scroll position.
 */
package jp.co.zalmetix.assetment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zalmetix.assetment.database.dao.AssetmentCategoryMasterDAO;
import jp.co.zalmetix.assetment.database.dao.AssetmentMaster;
import jp.co.zalmetix.assetment.database.dao.AssetmentMasterDAO;
import jp.co.zalmetix.assetment.database.dao.Category;
import jp.co.zalmetix.assetment.database.dao.Inventory;
import jp.co.zalmetix.assetment.database.dao.InventoryReportDAO;
import jp.co.zalmetix.assetment.database.dao.InventorySettingGroup;
import jp.co.zalmetix.assetment.database.dao.InventorySettingGroupProgress;
import jp.co.zalmetix.assetment.database.dao.InventoryStatusMasterDAO;
import jp.co.zalmetix.assetment.database.dao.InventoryTransactionDAO;
import jp.co.zalmetix.assetment.database.dao.UserMasterDAO;
import jp.co.zalmetix.assetment.scan.CaptureActivity;
import jp.co.zalmetix.assetment.scan.DirectinputActivity;
import jp.co.zalmetix.assetment.util.BackHomePageUtil;
import jp.co.zalmetix.assetment.util.DataCommunication;
import jp.co.zalmetix.assetment.util.DateSwitchANDCompare;

/**
 * Acts as its own listener for row taps, for the back and menu buttons and for scroll-state
 * changes; the scan button uses its own anonymous listener.
 */
public class InventoryDifferenceListActivity extends AssetmentActivity implements AdapterView.OnItemClickListener, android.view.View.OnClickListener, AbsListView.OnScrollListener {

    private Button btn_back; // 戻るボタン
    private Button btn_nextpage; // メニューボタン
    private TextView titlebar_name;

    /**
     * Maps a colour key to a colour string that is passed to Color.parseColor; the adapter looks
     * up either a converted hex key or the raw report code here.
     */
    private HashMap<String, String> reportCodeColor; // 報告コード対応の背景色の HashMap

    private ListView listView; // リスト
    private SimpleAdapter adapter; // 棚卸IDごとの棚卸差異一覧のリスト
    /**
     * Holds the records loaded so far, in display order; paging appends to it, and each return
     * from a child screen replaces it with the first 50 again.
     */
    private List<Inventory> inventoryList; // 棚卸DAOを代入する変数
    private List<Category> categoryList;// 棚卸カテゴリDAOを代入する変数
    AssetmentMaster master; // 資産マスタDAOを呼び出す
    HashMap<String, String> categoryMap;// 棚卸カテゴリ
    ArrayList<HashMap<String, String>> categorysList;// 棚卸カテゴリーを格納するリスト
    ArrayList<HashMap<String, String>> dataList;// 表示リスト

    private InventorySettingGroup mInventorySettingGroup;// 棚卸設定グループ

    /**
     * Built once in onCreate from the group's year-month and setting code; the list rebuilds do
     * not recreate it.
     */
    private InventoryDifferenceListController inventoryDifferenceListController; // 画面上部の条件表示などを制御する InventoryDifferenceListController

    String name; // 資産の名前
    private HashMap<String, String> usernames;// 担当者名
    String id;//画面選択ID
    String classification;//分類　
    /**
     * Scroll position saved on each row tap and restored by reshowListView; both values stay 0
     * until the first tap, so a rebuild before then shows the top.
     */
    private int topPosition;// ListViewのトップ位置
    private int topPositionY;// ListViewのトップ位置のY場所
    /**
     * Total record count for the group, refreshed in onCreate and reshowListView; paging stops
     * once the adapter holds this many rows.
     */
    private int myinventoryTotal;
    /**
     * Set for the length of fetchNextPageShow, so fetchNextPage does not start another append
     * while one is running.
     */
    private boolean isFetching;
    /**
     * Scan mode read from the login preferences: 0, 2 and 4 choose the scan button label, and only
     * 4 sends the button to direct input instead of the capture screen.
     */
    private int currentScanMode;// モード
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 画面を設定する
        setContentView(R.layout.inventory_list);
        // タイトルを変更する
        setTitle("差異一覧");
        // 棚卸結果コードから背景色を取得する
        reportCodeColor = InventoryReportDAO.getInventoryReportColor(this);
        // リストを取得する
        listView = (ListView)findViewById(R.id.inventory_list);
        // Scroll-state changes from this listener are what drive paging through fetchNextPage.
        listView.setOnScrollListener(this);
        // Loaded once; the adapter scans this list to turn each row's category code into a display
        // name.
        categoryList = AssetmentCategoryMasterDAO.getAssetmentCategory(this);
        Intent intent = getIntent();
        if (intent != null) {
            // 画面から渡された棚卸設定グループを取得する
            mInventorySettingGroup = (InventorySettingGroup) intent.getSerializableExtra("InventorySettingGroup");
        }
        // 棚卸設定グループで棚卸マスタを検索し棚卸DAOを取得する
        inventoryList = InventoryTransactionDAO.getInventoryTransactionListByInventorySettingGroup(this, mInventorySettingGroup, "0,50");
        // 棚卸マスタから取得した管理コードと拠点コードで資産マスタを検索する
        master = null;
        // Every row of dataList matches the entry at the same index in inventoryList. Rows whose
        // asset-master lookup fails still get an entry holding only "code", so the indexes stay
        // aligned.
        dataList = new ArrayList<>();

        // Maps asset code to a person-in-charge name; the adapter shows the name for each row's
        // code, or a blank if the name is missing or empty.
        usernames =	UserMasterDAO.getDifferenceUserMaster(this);
        for (int i = 0; i < inventoryList.size(); i++) {
            // One master lookup per record; the full row map takes its code, flags and report code
            // from the record and its category and name from this entry.
            master = AssetmentMasterDAO.getAssetmentRecordByInventoryRecord(this, inventoryList.get(i));
            // マスタに存在する場合
            if (master != null) {
                HashMap<String, String> inventoryDataMap = new HashMap<>();
                // ListViewに棚卸DAOから取得したデータを追加する
                inventoryDataMap.put("code", inventoryList.get(i).getAssetmentCode());
                String reportCode = inventoryList.get(i).getInventoryReportCode();
                // For an added record (add flag 1), the stored report code is replaced by one
                // derived from its asset status code, and the adapter uses that code for the row
                // colour.
                if (inventoryList.get(i).getAddFlag() == 1 ) {
                    reportCode = InventoryStatusMasterDAO.getInventoryAddReportCd(this, inventoryList.get(i).getAststatuscode());
                }
                inventoryDataMap.put("reportcode", reportCode);
                inventoryDataMap.put("category", master.getAssetmentCategoryCode());
                inventoryDataMap.put("name", master.getAssetmentName());
                // ListViewに棚卸DAOから取得したデータを追加する
                inventoryDataMap.put("add", String.valueOf(inventoryList.get(i).getAddFlag()));
                // Flags are stored as strings so the adapter can compare them with its "1"
                // constants.
                inventoryDataMap.put("end", String.valueOf(inventoryList.get(i).getEndFlag()));
                dataList.add(inventoryDataMap);
            } else {
                // マスタに存在しない場合、管理コードのみListViewに表示する
                HashMap<String, String> inventoryDataMap = new HashMap<>();
                inventoryDataMap.put("code", inventoryList.get(i).getAssetmentCode());
                dataList.add(inventoryDataMap);
            }
        }
        // Counts every record in the group, not just the 50 loaded; fetchNextPage compares the
        // adapter size against it.
        myinventoryTotal = InventoryTransactionDAO.getInventoryTransactionListCountByInventorySettingGroup(this, mInventorySettingGroup);
        // 画面に棚卸対象群名を表示する
        TextView group = (TextView)findViewById(R.id.inventory_list_group);
        group.setText(mInventorySettingGroup.getInventorySettingName());
        // The progress object supplies the three values formatted into the count label, in this
        // order: total, finished and progress.
        InventorySettingGroupProgress inventorySettingGroupProgress = InventoryTransactionDAO.progressInventoryTransaction(this, mInventorySettingGroup.getInventoryYearMonth(), mInventorySettingGroup.getInventorySettingCode());
        TextView itemCount = (TextView)findViewById(R.id.inventory_list_item_count);
        itemCount.setText(String.format(getString(R.string.inventory_differencelist_item_count), inventorySettingGroupProgress.getTotalInventory(), inventorySettingGroupProgress.getEndInventory(), inventorySettingGroupProgress.getInventoryProgress()));
        // リストに表示項目を追加する
        adapter = new InventoryDifferenceListAdapter(this, dataList, R.layout.inventory_list_row, new String[] {"code", "category", "name"}, new int[] {R.id.disposeCode, R.id.disposeCategory, R.id.disposeName});
        // リストにアダプターを追加する
        listView.setAdapter(adapter);
        // リストの項目がタップされたときの処理を設定する
        listView.setOnItemClickListener(this);
        // 画面上部の条件表示などを制御する InventoryDifferenceListController を生成する
        inventoryDifferenceListController = new InventoryDifferenceListController(this, findViewById(R.id.top_view), mInventorySettingGroup.getInventoryYearMonth(), mInventorySettingGroup.getInventorySettingCode());
        //スキャンボタン
        Button scan_button_difference = (Button)findViewById(R.id.scan_button_difference);
        SharedPreferences sharedPref = getSharedPreferences("login", MODE_PRIVATE);
        // Mode 0 is used when no scan mode has been saved; a mode other than 0, 2 or 4 leaves the
        // button with its layout text.
        currentScanMode = sharedPref.getInt("SCAN_MODE", 0);
        if (currentScanMode == 0) {
            scan_button_difference.setText(R.string.scanmode_select_normal);
        } else if (currentScanMode == 2) {
            scan_button_difference.setText(R.string.scanmode_select_sequence);
        } else if (currentScanMode == 4) {
            scan_button_difference.setText(R.string.scanmode_select_input);
        }
        // The button re-reads the group, className and setting-group extras this screen received
        // and forwards them to the next screen; both targets use request code 1, so
        // onActivityResult rebuilds the list on return.
        scan_button_difference.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // スキャンボタン押下処理
                if (DateSwitchANDCompare.isTimeOut(InventoryDifferenceListActivity.this)) {
                    // On session timeout the dialog is shown and goBackHomePage is called straight
                    // after, without waiting for OK.
                    new AlertDialog.Builder(InventoryDifferenceListActivity.this).setTitle(R.string.timeout_title).setMessage("ログイン期限が切れました\n「設定・接続」画面にて再度ログインを行ってください").setPositiveButton("OK", null).show();
                    //再ログイン画面へ
                    BackHomePageUtil.goBackHomePage(InventoryDifferenceListActivity.this);
                } else {
                    // The two conditions exclude each other on currentScanMode, so at most one
                    // screen starts, and with no intent neither starts.
                    if (getIntent() != null && currentScanMode != 4) {
                        Intent intent = new Intent(InventoryDifferenceListActivity.this, CaptureActivity.class);
                        // 分類データを転送する
                        intent.putExtra("group", getIntent().getStringExtra("group"));
                        intent.putExtra("className", getIntent().getStringExtra("className"));
                        // 棚卸設定グループを転送する
                        intent.putExtra("InventorySettingGroup", getIntent().getSerializableExtra("InventorySettingGroup"));
                        startActivityForResult(intent, 1);
                    }
                    if (getIntent() != null && currentScanMode == 4) {
                        Intent intent = new Intent(InventoryDifferenceListActivity.this, DirectinputActivity.class);
                        // 分類データを転送する
                        intent.putExtra("group", getIntent().getStringExtra("group"));
                        intent.putExtra("className", getIntent().getStringExtra("className"));
                        // 棚卸設定グループを転送する
                        intent.putExtra("InventorySettingGroup", getIntent().getSerializableExtra("InventorySettingGroup"));
                        startActivityForResult(intent, 1);
                    }

                }
            }
        });
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        titlebar_name=(TextView)findViewById(R.id.titlebar_name);
        titlebar_name.setText(R.string.button_difference_list_caption);
        // メニューボタン初期化
        btn_nextpage = (Button) findViewById(R.id.btn_nextpage);
        btn_nextpage.setVisibility(View.VISIBLE);
        btn_nextpage.setText(R.string.inventory_setting);
        btn_nextpage.setOnClickListener(this);
    }

    // リスト上のアイテムを操作したときの処理
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView状態の保存
        topPosition = listView.getFirstVisiblePosition();
        // Saves the first visible row and its pixel offset so reshowListView can reopen the list
        // at the same spot through setSelectionFromTop.
        topPositionY = listView.getChildAt(0).getTop();
        // Repeats the master lookup for the tapped record; a row with no master entry gets the
        // error dialog below instead of the detail screen.
        AssetmentMaster masterTemp = AssetmentMasterDAO.getAssetmentRecordByInventoryRecord(this, inventoryList.get(position));
        if (masterTemp != null) {
            if (DateSwitchANDCompare.isTimeOut(this)) {
                new AlertDialog.Builder(this).setTitle(R.string.timeout_title).setMessage("ログイン期限が切れました\n「設定・接続」画面にて再度ログインを行ってください").setPositiveButton("OK", null).show();
                //再ログイン画面へ
                BackHomePageUtil.goBackHomePage(this);
            } else {
                Intent intent  = new Intent(this, InventoryDetailActivity.class);
                // クレートするときにIDを保持しておく
                @SuppressWarnings("unchecked")
                String assetmentCode = (String) ((Map<String, Object>)listView.getItemAtPosition(position)).get("code");
                // The code is read from the displayed row map, which belongs to the same record
                // because dataList and inventoryList share indexes.
                intent.putExtra("id", assetmentCode);
                // 棚卸画面に表示するため選択された棚卸DAOを転送する
                intent.putExtra("inventory", inventoryList.get(position));
                // 総データ件数を転送する
                DataCommunication.inventoryList = (ArrayList<Inventory>)inventoryList;
                // The loaded records reach the next screen through the static DataCommunication
                // field set just above, while the intent carries the total count, the group and
                // the tapped index.
                intent.putExtra("myinventoryTotal", myinventoryTotal);
                //画面遷移の判断フラグ
                intent.putExtra("mInventorySettingGroup", mInventorySettingGroup);
                // noscanmodeenter is 1 and currentpage is the tapped index; request code 0 makes
                // onActivityResult rebuild the list on return.
                intent.putExtra("noscanmodeenter", 1);
                intent.putExtra("currentpage", position);
                // 画面遷移を制御するときの定数を転送する
                startActivityForResult(intent, 0);
            }
        } else {
            // マスタに資産情報が存在しない場合は、エラーを表示して何もしない
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("資産マスターにデータがありませんでした");
            builder.setNegativeButton("OK", null);
            builder.show();
        }
    }

    // 画面制御したきの処理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return starts again from the first 50 records, so rows added by paging before the
        // child screen opened are gone until the user scrolls again.
        super.onActivityResult(requestCode, resultCode, data);
        // まず現在のリストをすべてクリアする
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
        // A new list object is assigned after clearing, so the adapter from before holds the old,
        // emptied list, and reshowListView binds the new one.
        dataList = new ArrayList<>();
        // 再度読み込んだデータでリストを再構築する
        inventoryList = InventoryTransactionDAO.getInventoryTransactionListByInventorySettingGroup(this, mInventorySettingGroup, "0,50");
        // 画面制御リクエストコードで処理を分岐する
        switch (requestCode) {
            case 0:// Activity遷移のリクエストコード
                // Request 0 is the detail screen. The list is rebuilt whatever the result, since
                // the old adapter's list was just cleared.
                reshowListView(dataList);
                adapter.notifyDataSetChanged();
                break;
            // Request 1 comes from the scan button, whichever of the two scan screens was opened.
            case 1:
                //再显示ListView
                reshowListView(dataList);
                // 再構築したリストをListView にセットする
                adapter.notifyDataSetChanged();
                break;
            // Request 2 comes from the menu button's settings screen.
            case 2:
                reshowListView(dataList);
                // 再構築したリストをListView にセットする
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

    }
    /**
     * 差異一覧再表示
     */
    public void reshowListView(ArrayList<HashMap<String,String>> dataList) {
        // 総データ件数変更する
        myinventoryTotal = InventoryTransactionDAO.getInventoryTransactionListCountByInventorySettingGroup(this, mInventorySettingGroup);
        // 画面に棚卸進捗を表示する
        InventorySettingGroupProgress inventorySettingGroupProgress = InventoryTransactionDAO.progressInventoryTransaction(this, mInventorySettingGroup.getInventoryYearMonth(), mInventorySettingGroup.getInventorySettingCode());
        // Fills the given list from inventoryList, so the caller must reload inventoryList first;
        // then it replaces the adapter and restores the saved scroll position, so the
        // notifyDataSetChanged after the call acts on the new adapter. The total, the progress
        // label and the user names are refreshed here too.
        TextView itemCount = (TextView)findViewById(R.id.inventory_list_item_count);
        itemCount.setText(String.format(getString(R.string.inventory_differencelist_item_count), inventorySettingGroupProgress.getTotalInventory(), inventorySettingGroupProgress.getEndInventory(), inventorySettingGroupProgress.getInventoryProgress()));
        // リスト項目を再構築する
        usernames =	UserMasterDAO.getDifferenceUserMaster(this);
        for (int i = 0; i < inventoryList.size(); i++) {
            master = AssetmentMasterDAO.getAssetmentRecordByInventoryRecord(this, inventoryList.get(i));
            // マスタに存在する場合
            if (master != null) {
                HashMap<String, String> inventoryDataMap = new HashMap<>();
                // 再構築したリストのデータを取得する
                inventoryDataMap.put("code", inventoryList.get(i).getAssetmentCode());
                String reportCode = inventoryList.get(i).getInventoryReportCode();
                if (inventoryList.get(i).getAddFlag() == 1 ) {
                    reportCode = InventoryStatusMasterDAO.getInventoryAddReportCd(this, inventoryList.get(i).getAststatuscode());
                }
                inventoryDataMap.put("reportcode", reportCode);
                inventoryDataMap.put("category", master.getAssetmentCategoryCode());
                inventoryDataMap.put("name", master.getAssetmentName());
                // ListViewにリストを追加する
                inventoryDataMap.put("add", String.valueOf(inventoryList.get(i).getAddFlag()));
                inventoryDataMap.put("end", String.valueOf(inventoryList.get(i).getEndFlag()));
                dataList.add(inventoryDataMap);
            } else {
                // マスタに存在しない場合、管理コードのみListViewに表示する
                HashMap<String, String> inventoryDataMap = new HashMap<>();
                inventoryDataMap.put("code", inventoryList.get(i).getAssetmentCode());
                dataList.add(inventoryDataMap);
            }
        }
        // 表示項目を追加する
        adapter = new InventoryDifferenceListAdapter(this, dataList, R.layout.inventory_list_row, new String[] {"code", "category", "name"}, new int[] {R.id.disposeCode, R.id.disposeCategory, R.id.disposeName});
        // ListView にアダプター追加する
        listView.setAdapter(adapter);
        // リストの項目がタップされたときの処理を設定する
        listView.setOnItemClickListener(this);
        // ListView の状態をもとに戻し、元の位置を表示する
        listView.setSelectionFromTop(topPosition, topPositionY);
    }


    // ボタン
    @Override
    public void onClick(View v) {
        //メニューボタン
        switch (v.getId()) {
            // Back closes this screen; the settings screen uses request code 2, so returning from
            // it rebuilds the list.
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_nextpage:
                Intent intent = new Intent(this, InventoryShowSetting.class);
                startActivityForResult(intent,2);
                break;
        }
    }

    /**
     * Runs only when the scroll state changes, not on every scroll event: if 40 or fewer rows lie
     * after the visible ones, the next batch is fetched. With 50 rows, 10 visible and the first at
     * index 0, 50 - 10 = 40, so the first scroll already triggers a fetch.
     */
    @Override
    public void onScrollStateChanged(AbsListView view,int scrollState) {
        int visibleItemCount = view.getChildCount();
        int totalCount = view.getCount();
        int firstVisibleItem = view.getFirstVisiblePosition();
        if(totalCount - (firstVisibleItem + visibleItemCount) <= 40) {
            fetchNextPage();
        }
    }

    /**
     * Left empty; paging reacts only to scroll-state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * データ繰り返し処理
     */
    private void fetchNextPage() {
        // Appends only while fewer rows are shown than the group total. With a total of 120,
        // batches start at offsets 50 and 100, and once those add 70 rows the check fails and
        // paging stops.
        if (adapter.getCount() < myinventoryTotal && !isFetching) {
            fetchNextPageShow(dataList);
        }
    }

    /**
     * データ繰り返し表示
     */
    public void fetchNextPageShow(ArrayList<HashMap<String,String>> dataList) {
        // The offset is the adapter's row count, read before any row is added. With 50 rows the
        // string is "50,50", and the loop runs from index 50 over only the records just appended,
        // so earlier rows are not added twice.
        isFetching = true;
        // 再度読み込んだデータでリストを再構築する
        String limit = adapter.getCount() + ",50";
        inventoryList.addAll(InventoryTransactionDAO.getInventoryTransactionListByInventorySettingGroup(this, mInventorySettingGroup, limit));
        // リスト項目を再構築する
        for (int i = adapter.getCount(); i < inventoryList.size(); i++) {
            master = AssetmentMasterDAO.getAssetmentRecordByInventoryRecord(this, inventoryList.get(i));
            // マスタに存在する場合
            if (master != null) {
                HashMap<String, String> inventoryDataMap = new HashMap<>();
                // 再構築したリストのデータを取得する
                inventoryDataMap.put("code", inventoryList.get(i).getAssetmentCode());
                String reportCode = inventoryList.get(i).getInventoryReportCode();
                if (inventoryList.get(i).getAddFlag() == 1 ) {
                    reportCode = InventoryStatusMasterDAO.getInventoryAddReportCd(this, inventoryList.get(i).getAststatuscode());
                }
                inventoryDataMap.put("reportcode", reportCode);
                inventoryDataMap.put("category", master.getAssetmentCategoryCode());
                inventoryDataMap.put("name", master.getAssetmentName());
                // ListViewにリストを追加する
                inventoryDataMap.put("add", String.valueOf(inventoryList.get(i).getAddFlag()));
                inventoryDataMap.put("end", String.valueOf(inventoryList.get(i).getEndFlag()));
                dataList.add(inventoryDataMap);
            } else {
                // マスタに存在しない場合、管理コードのみListViewに表示する
                HashMap<String, String> inventoryDataMap = new HashMap<>();
                inventoryDataMap.put("code", inventoryList.get(i).getAssetmentCode());
                dataList.add(inventoryDataMap);
            }
        }
        // 再構築したリストをListViewにセットする
        adapter.notifyDataSetChanged();
        isFetching = false;
    }
    /**
     * Inner class, so it can read the activity's user names, category list and colour map; it
     * fills every row view itself instead of relying on SimpleAdapter's from/to binding.
     */
    public class InventoryDifferenceListAdapter extends SimpleAdapter {

        LayoutInflater inflater;
        /**
         * Both flag constants hold "1"; the added check runs first, so a row flagged both added
         * and finished is coloured as added.
         */
        private static final String ASSETMENT_BARCODE_SCANNED = "1";
        private static final String ASSETMENT_BARCODE_ADDED = "1";

        public InventoryDifferenceListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
        @Override
        public Object getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row view and reads the row map through the ListView, so the
            // cast below requires the parent to be a ListView.
            inflater = LayoutInflater.from(InventoryDifferenceListActivity.this);
            View view = inflater.inflate(R.layout.inventory_list_row, parent, false);
            // Beansを取得する
            ListView listView = (ListView)parent;
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>)listView.getItemAtPosition(position);
            // 取得したBeansについて処理を行う

            TextView code = (TextView) view.findViewById(R.id.disposeCode);
            code.setText((String) data.get("code"));

            //担当者名
            TextView inventory_userName=(TextView)view.findViewById(R.id.inventory_userName);
            // Names are keyed by asset code; a missing or empty name is shown as a blank.
            if(usernames.get((String) data.get("code"))!=null &&!"".equals(usernames.get((String) data.get("code"))))
            {
                inventory_userName.setText(usernames.get((String) data.get("code")));
            }else{
                inventory_userName.setText("");
            }

            // カテゴリーを取得する
            TextView category = (TextView) view.findViewById(R.id.disposeCategory);
            // Linear scan of all categories: if several share a code the last one wins, and a row
            // with no category key (no master entry) stays blank.
            String categoryItem = "";
            for (Category item : categoryList) {
                if (item.getCode().equals((String) data.get("category"))) {
                    categoryItem = item.getName();
                }
            }
            category.setText(categoryItem);
            // 資産名を取得する
            TextView name = (TextView) view.findViewById(R.id.disposeName);
            name.setText((String) data.get("name"));
            // A row with a non-empty asset name gets a dot after its category text, so "PC"
            // becomes "PC."; rows without a master entry have no name and get no dot.
            if (name != null && !"".equals(name.getText().toString())) {
                // ( "."を追加する
                category.setText(category.getText() + ".");
            }
            // Added rows first get a translucent blue (alpha 100 of 255), which stays unless the
            // report code leads to a colour found in reportCodeColor.
            if (ASSETMENT_BARCODE_ADDED.equals((String) data.get("add"))) {
                // 背景色を追加された資産背景色と設定する
                view.setBackgroundColor(Color.argb(100, 0, 0, 255));
                // 報告コードに応じて背景色を変える処理
                String color = ((HashMap<String, String>) getItem(position)).get("reportcode");
                // The names gray, red and blue become hex strings, and that result, or the raw
                // code for any other value, is the key into reportCodeColor. For example, "red"
                // becomes the key "#AD6666"; if the map has no such key, the blue background
                // stays.
                if (color != null && !"".equals(color.trim())) {
                    if ("gray".equals(color)) {
                        color = "#808080";
                    } else if ("red".equals(color)) {
                        color = "#AD6666";
                    } else if ("blue".equals(color)) {
                        color = "#2996EB";
                    }
                    // 背景色を設定する
                    if (reportCodeColor.get(color) != null) {
                        view.setBackgroundColor(Color.parseColor(reportCodeColor.get(color)));
                    }
                }
            } else if (ASSETMENT_BARCODE_SCANNED.equals((String) data.get("end"))) {
                // 報告コードに応じて背景色を変える処理
                String color = ((HashMap<String, String>) getItem(position)).get("reportcode");
                // Finished rows use the same lookup: a non-blank code with no map entry keeps the
                // inflated row's own background, while a blank code gives white.
                if (color != null && !"".equals(color.trim())) {
                    if ("gray".equals(color)) {
                        color = "#808080";
                    } else if ("red".equals(color)) {
                        color = "#AD6666";
                    } else if ("blue".equals(color)) {
                        color = "#2996EB";
                    }
                    // 背景色を設定する
                    if (reportCodeColor.get(color) != null) {
                        view.setBackgroundColor(Color.parseColor(reportCodeColor.get(color)));
                    }
                } else {
                    // 背景色を設定する
                    view.setBackgroundColor(Color.WHITE);
                }
            } else {
                // 背景色を設定する
                view.setBackgroundColor(Color.WHITE);
            }
            // Rows with no add or end key, such as those without a master entry, come out of the
            // last branch with a white background.
            return view;
        }
    }
}
