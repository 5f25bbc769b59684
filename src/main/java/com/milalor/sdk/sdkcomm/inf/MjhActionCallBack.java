/*
 * Single callback a game implements to receive init, login, logout and confirm events, each with a
 * params map and a message.
 */
package com.milalor.sdk.sdkcomm.inf;

import java.util.Map;

/**
 * 聚合层回调给游戏的事件
 */
public interface MjhActionCallBack {
    enum ActionCallBackType {
        Call_InitSuccess,
        Call_InitFailed,
        Call_LoginSuccess,
        Call_LogoutSuccess,
        Call_Confirm
    }

    void ActionCallBack(ActionCallBackType type, Map<String, Object> params, String msg);
}
