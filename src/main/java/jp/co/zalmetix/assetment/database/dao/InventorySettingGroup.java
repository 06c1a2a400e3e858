/*
 * Immutable holder for one setting-group row: year-month, setting code, display name, the
 * selection flag as text and the sort number. All values are set once in the constructor and
 * exposed only through getters.
 */
package jp.co.zalmetix.assetment.database.dao;

import java.io.Serializable;

/**
 * 棚卸設定の群情報を保持するクラス.
 * 
 */
public class InventorySettingGroup implements Serializable {
    
    /**
     * Fixed so that serialized groups stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 1963500431814878756L;

    private final String inventoryYearMonth;

    private final String inventorySettingCode;

    private final String inventorySettingName;

    private final String selFlg;

    private final int sortNumber;

    /**
     * Values are stored as passed, with no null or range checks; the selection flag keeps its text
     * form.
     */
    public InventorySettingGroup(String inventoryYearMonth, String inventorySettingCode
            , String inventorySettingName, String selFlg, int sortNumber) {
        this.inventoryYearMonth = inventoryYearMonth;
        this.inventorySettingCode = inventorySettingCode;
        this.inventorySettingName = inventorySettingName;
        this.selFlg = selFlg;
        this.sortNumber = sortNumber;
    }

    /**
     * 棚卸年月を取得.
     * 
     * @return 棚卸年月.
     */
    public String getInventoryYearMonth() {
        return inventoryYearMonth;
    }

    /**
     * 棚卸設定コードを取得.
     * @return 棚卸設定コード.
     */
    public String getInventorySettingCode() {
        return inventorySettingCode;
    }

    /**
     * 棚卸設置名称を取得.
     * 
     * @return 棚卸設定の名前.
     */
    public String getInventorySettingName() {
        return inventorySettingName;
    }


    /**
     * 選択フラグを取得.
     * 
     * @return 選択フラグ.
     */
    public String getSelFlg() {
        return selFlg;
    }

    /**
     * ソートナンバーを取得.
     * 
     * @return 棚卸設定表示に対するソート.
     */
    public int getSortNumber() {
        return sortNumber;
    }
}
