package com.milalor.sdk.sdkcomm.inf;

import com.galmelix.hlsdk.inf.IRequesCall;

/**
 * 聚合层请求回调，与 IRequesCall 相同
 */
public interface MjhRequesCall extends IRequesCall {
}
