/*
 * Static ids shared across the aggregation layer; each one starts as "" until it is assigned.
 */
package com.milalor.sdk.sdkcomm.comm;

/**
 * 聚合层全局参数，由 MjhJuheEntrance.Init 设置
 */
public class MjhComm {
    public static String Appid = "";
    public static String Appkey = "";
    public static String ChannelId = "";
    //区服id
    public static String ZhuanFuId = "";
    public static String Current_Oaid = "";
}
