/*
 * Declares a public class with no fields, constructors or methods.
 */
package jp.co.zalmetix.assetment;

public class ReportData {
}
