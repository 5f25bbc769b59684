/*
 * Central constants for the SDK's server endpoints, each built by appending a path to BaseUrl,
 * plus retry and timing settings.
 */
package com.milalor.sdk.sdkcomm.comm;

public class MjhUrlConfig {

	public static final int RequestTimeSleep=10;
	public static final int ApiReTryTimes=3;//重试3次
	
	public static final String BaseUrl="https://sdk-server.example/";	
	public static final String Actite_Url=BaseUrl+"jhapi/client/activate.do";
	public static final String Login_Url=BaseUrl+"jhapi/client/login.do";//登录
	public static final String MjhPay_Url=BaseUrl+"jhapi/client/jhPayRequest.do";//支付
	public static final String RequestPay_Url=BaseUrl+"jhapi/client/payRequest.do";//中转支付
	public static final String UpLoadRole_Url=BaseUrl+"jhapi/client/updateRole.do";//上报角色
	/**
	 * Sent as the Referer when MjhPayDialog loads a WeChat pay page.
	 */
	public static final String Wx_PayReferer="https://pay-referer.example/";

	
}
