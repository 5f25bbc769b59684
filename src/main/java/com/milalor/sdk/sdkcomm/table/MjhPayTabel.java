/*
 * Key names used in the pay parameter map, including the chosen pay type.
 */
package com.milalor.sdk.sdkcomm.table;

public class MjhPayTabel {
	public static final String Pay_Ext="ext";
	public static final String Order_Id="jh_bill_no";
	public static final String Pay_Type="type";//--支付类型
}
