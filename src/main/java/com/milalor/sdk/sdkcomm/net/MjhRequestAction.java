/*
 * Maps each request type to its configured URL. It turns the params into a URL string with
 * MjhParamsFor and sends it through RequestAction.
 */
package com.milalor.sdk.sdkcomm.net;

import android.app.Activity;

import com.galmelix.hlsdk.request.RequestAction;
import com.milalor.sdk.sdkcomm.comm.MjhUrlConfig;
import com.milalor.sdk.sdkcomm.inf.MjhRequesCall;

import java.util.Map;

/**
 * 聚合层请求：参数由 MjhParamsFor 组合，经 RequestAction 的发送与重试发出
 */
public class MjhRequestAction {

    public enum Request_Type {
        MjhPay(MjhUrlConfig.MjhPay_Url),
        RequestPay(MjhUrlConfig.RequestPay_Url);

        private final String mUrl;

        Request_Type(String url) {
            mUrl = url;
        }
    }

    public static void Request_Action(Request_Type type, Activity act, Map<String, Object> params, MjhRequesCall callback) {
        // Without an activity nothing is sent; the callback gets an unknown error at once, so the
        // caller's failure path still runs.
        if (act == null) {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        RequestAction.Receive_Request(act, type.mUrl, MjhParamsFor.BuildUrlString(act, params), callback, true);
    }
}
