/*
 * Holds one inventory-check row for an asset, field for field. The year-month, setting code and
 * asset code are fixed at construction. The report code, memo, flags, time and user code can be
 * changed afterwards. Setting the report code also updates the end flag, and doneInventory counts
 * a row as finished when either the end flag or the scan flag is 1. The class is Serializable with
 * a fixed serialVersionUID.
 */
package jp.co.zalmetix.assetment.database.dao;

import java.io.Serializable;

/**
 * 棚卸状況テーブルの各カラムを保持する DBデータコンテナー クラス.
 * 
 * 資産マスタの情報を基に各インベントリー状況を管理する.
 * 
 * 以下のカラムがある.
 * <ul>
 * <li>棚卸年月：{@link #getInventoryYearMonth()}.</li>
 * <li>棚卸グループコード：{@link #getInventorySettingCode()}．棚卸設定コード.</li>
 * <li>資産管理コード：{@link #getAssetmentCode()}．資産管理コード.</li>
 * <li>棚卸結果コード：{@link #getInventoryReportCode()}.</li>
 * <li>棚卸メモ：{@link #getInventoryMemo()}．資産に対するメモ.</li>
 * <li>未/済フラグ：{@link #getEndFlag()}.</li>
 * <li>登録未/済フラグ: {@link #getAddFlag()}.</li>
 * <li>画像有無フラグ: {@link #getPictureFlag()}.</li>
 * <li>棚卸結果送信フラグ: {@link #getSendFlag()}.</li>
 * <li>資産状態コード: {@link #getAststatuscode()}.</li>
 * </ul>
 * 
 */
public class Inventory implements Serializable {
    /**
     * Fixed so that serialized instances stay readable as long as the field layout remains
     * compatible.
     */
    private static final long serialVersionUID = -1169320629244694924L;
    /** 未棚卸を表す. */
    public static final int INVENTORY_NOT_YET = 0;
    /**
     * String form of INVENTORY_NOT_YET, "0", derived from the int so the two cannot drift apart.
     */
    public static final String INVENTORY_NOT_YET_STRING = Integer
            .toString(INVENTORY_NOT_YET);
    /** 対応済みを表す. */
    public static final int INVENTORY_END = 1;
    /**
     * String form of INVENTORY_END, "1", derived from the int constant.
     */
    public static final String INVENTORY_END_STRING = Integer
            .toString(INVENTORY_END);
    /** 送信対象を表す. */
    public static final int SEND_TARGET = 1;
    /** 棚卸対象群に加えていることを表す. */
    public static final int INCLUDE_INVENTORY_SETTING_GROUP = 1;
    /**
     * String form of INCLUDE_INVENTORY_SETTING_GROUP, "1".
     */
    public static final String INCLUDE_INVENTORY_SETTING_GROUP_STRING = Integer
            .toString(INCLUDE_INVENTORY_SETTING_GROUP);
    /** 棚卸対象群に加えていないことを表す（資産登録など）. */
    public static final int NOT_INCLUDE_INVENTORY_SETTING_GROUP = 0;
    /**
     * String form of NOT_INCLUDE_INVENTORY_SETTING_GROUP, "0".
     */
    public static final String NOT_INCLUDE_INVENTORY_SETTING_GROUP_STRING = Integer
            .toString(NOT_INCLUDE_INVENTORY_SETTING_GROUP);

    /** 棚卸年月. */
    private final String inventoryYearMonth;
    /** 棚卸設定グループコード.  IVS_INVENTORY_SETTING_MST.INVENTORY_SETTING_CDを表す. */
    private final String inventorySettingCode;
    /** 資産管理コード. */
    private final String assetmentCode;
    private String inventoryReportCode;
    /** 棚卸メモ. */
    private String inventoryMemo;
    /** 未/済フラグ. END_FLG */
    private int endFlag;
    /** 登録未/済フラグ. ADD_FLG */
    private int addFlag;
    /** バーコード登録フラグ */
    private int scanFlag;
    /** 画像フラグ */
    private int pictureFlag;
    /** 送信フラグ */
    private int sendFlag;
    /** ソート順フラグ */
    private int sortFlag;

    /** 資産状態コード */
    private String aststatuscode;
    private String inventory_do_time;
    private String inventory_do_user_code;

    /**
     * Stores the arguments as given, with no checks; endFlag is taken as passed and is not
     * recomputed from the report code the way setInventoryReportCode does.
     */
    public Inventory(String inventoryYearMonth, String inventorySettingCode, String assetmentCode,
            String inventoryReportCode, String inventoryMemo, int endFlag, int addFlag, int scanFlag, int pictureFlag,
            int sendFlag, int sortFlag, String inventory_do_time, String inventory_do_user_code, String aststatuscode) {
        this.inventoryYearMonth = inventoryYearMonth;
        this.inventorySettingCode = inventorySettingCode;
        this.assetmentCode = assetmentCode;
        this.inventoryReportCode = inventoryReportCode;
        this.inventoryMemo = inventoryMemo;
        this.endFlag = endFlag;
        this.addFlag = addFlag;
        this.scanFlag = scanFlag;
        this.pictureFlag = pictureFlag;
        this.sendFlag = sendFlag;
        this.sortFlag = sortFlag;
        this.inventory_do_time = inventory_do_time;
        this.inventory_do_user_code = inventory_do_user_code;
        this.aststatuscode = aststatuscode;
    }

    public String getAststatuscode() {
        return aststatuscode;
    }

    public void setAststatuscode(String aststatuscode) {
        this.aststatuscode = aststatuscode;
    }

    public String getInventoryReportCode() {
        return inventoryReportCode;
    }

    /**
     * This setter also changes endFlag. A non-null code sets it to 1. A null code resets it to 0
     * unless scanFlag is 1, in which case endFlag keeps its previous value. For example, clearing
     * the code on a scanned row whose endFlag is 1 leaves endFlag at 1.
     */
    public void setInventoryReportCode(String inventoryReportCode) {
        this.inventoryReportCode = inventoryReportCode;
        // 棚卸済フラグ更新
        if (this.inventoryReportCode != null) {
            // 棚卸結果が設定されているとき
            setEndFlag(INVENTORY_END);
        } else if (scanFlag != 1) {
            // 未設定かつバーコード未登録の場合
            setEndFlag(INVENTORY_NOT_YET);
        }
    }

    public String getInventoryMemo() {
        return inventoryMemo;
    }

    public void setInventoryMemo(String inventoryMemo) {
        this.inventoryMemo = inventoryMemo;
    }

    public int getEndFlag() {
        return endFlag;
    }

    /**
     * A direct write that bypasses the rule in setInventoryReportCode, so a caller can leave
     * endFlag out of step with the report code.
     */
    public void setEndFlag(int endFlag) {
        this.endFlag = endFlag;
    }

    public int getAddFlag() {
        return addFlag;
    }

    public void setAddFlag(int addFlag) {
        this.addFlag = addFlag;
    }

    /**
     * There is no setter, so the scan flag is fixed at construction.
     */
    public int getScanFlag() {
        return scanFlag;
    }

    public int getPictureFlag() {
        return pictureFlag;
    }

    public void setPictureFlag(int pictureFlag) {
        this.pictureFlag = pictureFlag;
    }

    public int getSendFlag() {
        return sendFlag;
    }

    public void setSendFlag(int sendFlag) {
        this.sendFlag = sendFlag;
    }

    public int getSortFlag() {
        return sortFlag;
    }

    public void setSortFlag(int sortFlag) {
        this.sortFlag = sortFlag;
    }

    public String getInventoryYearMonth() {
        return inventoryYearMonth;
    }

    public String getInventorySettingCode() {
        return inventorySettingCode;
    }

    public String getAssetmentCode() {
        return assetmentCode;
    }

    /**
     * 棚卸時間を取得する.
     * 
     * @return Inventory_do_time データの取得.
     */
    public String getInventory_do_time() {
        return this.inventory_do_time;
    }

    public void setInventory_do_time(String inventory_do_time) {
        this.inventory_do_time = inventory_do_time;
    }

    /**
     * 棚卸者コードを取得する.
     * 
     * @return Inventory_do_user_code データの取得.
     */
    public String getInventory_do_user_code() {
        return this.inventory_do_user_code;
    }

    public void setInventory_do_user_code(String inventory_do_user_code) {
        this.inventory_do_user_code = inventory_do_user_code;
    }

    /**
     * 登録未/済フラグが {@link #INCLUDE_INVENTORY_SETTING_GROUP} 以外か.
     * 
     * @return 登録未/済フラグが {@link #INCLUDE_INVENTORY_SETTING_GROUP} でない場合 true.
     */
    public boolean isInventoryGroup() {
        // Returns true for any addFlag other than 1: addFlag 0
        // (NOT_INCLUDE_INVENTORY_SETTING_GROUP) gives true, and addFlag 1 gives false.
        return (INCLUDE_INVENTORY_SETTING_GROUP != addFlag);
    }

    /**
     * すでに棚卸が完了したか (棚卸済またはバーコード登録済). 
     * 
     * @return 完了した場合 true.
     */
    public boolean doneInventory() {
        // A scanned row counts as done even when endFlag is 0; endFlag 0 with scanFlag 1 returns
        // true.
        return (INVENTORY_END == endFlag || scanFlag == 1);
    }

}
