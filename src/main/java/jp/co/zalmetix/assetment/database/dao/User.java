package jp.co.zalmetix.assetment.database.dao;

/**
 * ユーザーマスタ
 * 
 */
public class User {

	/**
	 * カテゴリ
	 */
	private final Category category;

	/**
	 * ユーザーマスタ
	 * 
	 * @param userCode ユーザーコード
	 * @param userName ユーザー名
	 */
	public User(
			String userCode,
			String userName) {
		// Stores the code and name in a Category, as Organization does.
		this.category = new Category(userCode, userName);
	}

	/**
	 * ユーザーコード
	 */
	public String getUserCode() {
		
		// Returns the code exactly as given; the blank option returns "".
		return this.category.getCode();
	}

	/**
	 * ユーザー名
	 */
	public String getUserName() {
		
		return this.category.getName();
	}

}
