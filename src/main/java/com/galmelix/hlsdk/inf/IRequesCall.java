/*
 * Request callback with four outcomes: API success, API failure with code, message and data, an
 * unknown error with a message, and a network error with no details.
 */
package com.galmelix.hlsdk.inf;

import java.util.Map;

/**
 * 网络请求结果回调，在 UI 线程执行
 */
public interface IRequesCall {
    void OnApiSuccessCallback(int code, String msg, Map<String, Object> data);

    void OnApiFailueCallback(int code, String msg, Map<String, Object> data);

    void OnUnKnowError(String msg);

    void OnNetWorkErrCallback();
}
