/*
 * Its five methods have the same signatures as their SdkEventCall counterparts, so one class can
 * implement both interfaces.
 */
package com.galmelix.hlsdk.listener;

import com.galmelix.hlsdk.entity.LoginInfo;

/**
 * 游戏接收 SDK 事件的监听（不含注册与支付成功事件）
 */
public interface SDKListener {
    void onInitSuccess();

    void onInitFailed(int type, int code, String msg);

    void onLoginSuccess(LoginInfo loginInfo);

    void onLogoutSuccess();

    void onExitSuccess();
}
