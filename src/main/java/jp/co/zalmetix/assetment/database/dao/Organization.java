package jp.co.zalmetix.assetment.database.dao;

/**
 * 組織マスタ
 * 
 */
public class Organization {
	
	/**
	 * カテゴリ
	 */
	private final Category category;
	
	/**
	 * 組織マスタ
	 * 
	 * @param organizationCode 組織コード
	 * @param organizationName 組織名
	 */
	public Organization(
			String organizationCode,
			String organizationName) {
		// The code and name sit inside a Category, and both getters read from it.
		this.category = new Category(organizationCode, organizationName);
	}
	
	/**
	 * 組織コード
	 */
	public String getOrganizationCode() {
		return this.category.getCode();
	}
	/**
	 * 組織名
	 */
	public String getOrganizationName() {
		// Returns exactly the name passed in; the blank option returns "".
		return this.category.getName();
	}

}
