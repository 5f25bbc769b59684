/*
 * Holds the toast text shown when a request fails on the network.
 */
package com.milalor.sdk.sdkcomm.comm;

/**
 * 聚合层提示文字
 */
public class MjhErrorTip {
    public static final String NetWorkError = "网络错误，请检查网络后重试";
}
