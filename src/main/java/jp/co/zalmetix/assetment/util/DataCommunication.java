/*
 * Holds one static list of Inventory entries shared by every screen. DirectinputActivity fills it
 * just before starting InventoryDetailActivity.
 */
package jp.co.zalmetix.assetment.util;

import java.util.ArrayList;

import jp.co.zalmetix.assetment.database.dao.Inventory;

/**
 * 画面間で受け渡す棚卸データ (詳細画面に渡す一覧).
 */
public class DataCommunication {

	public static ArrayList<Inventory> inventoryList;
}
