package jp.co.zalmetix.assetment.database.dao;

/**
 * 分類情報を保持するクラス.
 * 
 */
public class Category {
    private final String code;
    private final String name;
    /**
     * Left at 0 when the two-argument constructor is used.
     */
    private int view_flag;

    /**
     * 分類情報を初期化する.
     * 
     * @param code 分類コード
     * @param name 分類名.
     */
    public Category (String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 分類情報を初期化する.
     * 
     * @param code 分類コード
     * @param name 分類名.
     * @param view_flag 表示フラグ.
     */
    public Category (String code, String name, int view_flag) {
        this.code = code;
        this.name = name;
        this.view_flag = view_flag;
    }

    /**
     * 分類コードを取得.
     * 
     * @return 分類コード.
     */
    public String getCode() {
        return code;
    }

    
    /**
     * 分類名を取得.
     * 
     * @return 分類名.
     */
    public String getName() {
        return name;
    }

    public int getView_flag() {
        return view_flag;
    }
}
