/*
 * Each method takes the entity for its event: a LoginInfo for login and registration, and
 * PayParams for both pay events.
 */
package com.galmelix.hlsdk.inf;

import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.entity.PayParams;

/**
 * 界面层回调给 M9SDK 的事件
 */
public interface EventCall {
    void OnLoginSuccess(LoginInfo loginInfo);

    void OnReigsterSuccess(LoginInfo loginInfo);

    void OnPayClose(PayParams payParams);

    void OnPaySuccess(PayParams params);
}
