/*
 * Operations the login window exposes to its sub-views: BindPhoneView and FindPwdView show
 * messages, switch views and finish login through these methods.
 */
package com.galmelix.hlsdk.inf;

import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.ui.UiDeclare;

/**
 * 登录窗口提供给各个子界面的操作
 */
public interface ActivityInter {
    void ShowMsg(String msg);

    void CallUiAction(UiDeclare.LoginUiAction cmd);

    void ToLogin(String userName, String passWord);

    void FinshWindow();

    void LoginSuccess(LoginInfo lInfo, boolean needWait);

    void RegisterSuccess(LoginInfo lInfo);

    void ContinueLogin();

    void ShowWindow(boolean force);
}
