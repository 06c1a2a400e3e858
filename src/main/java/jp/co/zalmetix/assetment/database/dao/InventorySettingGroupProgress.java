/*
 * Pairs a total count with a finished count and derives a truncated percentage from the two.
 */
package jp.co.zalmetix.assetment.database.dao;

/**
 * 棚卸リストの進捗をあらわすクラス.
 * 
 */
public class InventorySettingGroupProgress {
    private int totalInventory;
    private int endInventory;
    public InventorySettingGroupProgress(int totalInventory, int endInventory) {
        this.totalInventory = totalInventory;
        this.endInventory = endInventory;
    }
    
    /**
     * 完了した棚卸の数.
     * 
     * @return 完了した棚卸数.
     */
    public int getEndInventory() {
        return endInventory;
    }

    /**
     * 総棚卸数.
     * 
     * @return 総棚卸数.
     */
    public int getTotalInventory() {
        return totalInventory;
    }
    
    /**
     * 棚卸パーセント表示用（小数点以下切り捨て）.
     * 
     * @return 棚卸パーセント表示用（小数点以下切り捨て）
     */
    public int getInventoryProgress() {
        // Casting to double avoids integer division: 1 of 3 gives 33.33, which truncates to 33. A
        // total of 0 gives NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE
        // respectively.
        double percent = ( endInventory / (double)totalInventory ) * 100;
        return (int)percent;
    }
}
