/*
 * Game-side callbacks; GameActivity implements this interface and passes itself to M9SDK init. It
 * adds register and pay success to SDKListener's set.
 */
package com.galmelix.hlsdk.inf;

import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.entity.PayParams;

/**
 * 游戏接收 SDK 事件的回调
 */
public interface SdkEventCall {
    void onInitSuccess();

    void onInitFailed(int type, int code, String msg);

    void onLoginSuccess(LoginInfo loginInfo);

    void onRegisterSuccess(LoginInfo loginInfo);

    void onLogoutSuccess();

    void onExitSuccess();

    void onPaySuccess(PayParams payParams);
}
