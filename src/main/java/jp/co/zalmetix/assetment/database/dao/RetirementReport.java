package jp.co.zalmetix.assetment.database.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * 除棚報告
 * 
 */
public class RetirementReport {

	/**
	 * 除棚日
	 */
	private String retirementDate;

	/**
	 * 除棚メモ
	 */
	private String retirementMemo;

	/**
	 * 除棚
	 */
	private List<Retirement> retirements;

	/**
	 * 除棚
	 * 
	 * @param retirementDate 除棚日
	 * @param retirementMemo 除棚メモ
	 */
	public RetirementReport(String retirementDate, String retirementMemo) {
		// Starts with an empty, mutable list, so getRetirements never returns null for objects
		// made this way.
		this(retirementDate, retirementMemo,
				new ArrayList<Retirement>());
	}

	/**
	 * 除棚
	 * 
	 * @param retirementDate 除棚日
	 * @param retirementMemo 除棚メモ
	 * @param retirements 除棚
	 */
	public RetirementReport(
			String retirementDate,
			String retirementMemo,
			List<Retirement> retirements) {
		this.retirementDate = retirementDate;
		this.retirementMemo = retirementMemo;
		// The list is kept by reference, so changes made by the caller through it show up here.
		this.retirements = retirements;
	}

	/**
	 * 除棚メモ
	 * 
	 * @return 除棚メモ
	 */
	public String getRetirementMemo() {
		return this.retirementMemo;
	}

	/**
	 * 除棚メモ
	 * 
	 * @param retirementMemo 除棚メモ
	 */
	public void setRetirementMemo(String retirementMemo) {
		this.retirementMemo = retirementMemo;
	}

	/**
	 * 除棚日
	 * 
	 * @return 除棚日
	 */
	public String getRetirementDate() {
		return this.retirementDate;
	}

	/**
	 * 除棚日
	 * 
	 * @param retirementDate 除棚日
	 */
	public void setRetirementDate(String retirementDate) {
		this.retirementDate = retirementDate;
	}

	/**
	 * 除棚
	 * 
	 * @return 除棚
	 */
	public List<Retirement> getRetirements() {
		// Returns the stored list itself, so callers can add to or remove from it directly.
		return this.retirements;
	}

}
