/*
 * Login-window sub-view for binding a phone after login; clicks on close, send-code and commit all
 * arrive in onClick. Close reads SdkComm.Current_BindStatus: at 1 it finishes login without
 * binding, otherwise it shows an error and switches to the login view. Send-code and commit first
 * require a phone of at least 9 characters, and commit also needs a non-empty code. A successful
 * bind stores the phone, sets the status to 0 and completes login with the stored account id and
 * token.
 */
package com.galmelix.hlsdk.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.inf.ActivityInter;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.ui.UiDeclare;
import com.galmelix.hlsdk.util.ResUtil;

import java.util.Map;

/**
 * 登录后绑定手机：绑定状态 1 可跳过，2 必须绑定
 */
public class BindPhoneView extends BaseView {
    private EditText mPhoneEd;
    private EditText mCodeEd;
    private TextView mGetCode;

    public BindPhoneView(Activity loginAc, ActivityInter inter) {
        super(loginAc, inter, ResUtil.GetLayoutId(loginAc.getBaseContext(), "m9_bindphone_layout"));
        InitView();
    }

    private void InitView() {
        mPhoneEd = (EditText) findViewById(ResUtil.GetId(mLoginAc.getBaseContext(), "m9_bindphone_phone"));
        mCodeEd = (EditText) findViewById(ResUtil.GetId(mLoginAc.getBaseContext(), "m9_bindphone_code"));
        mGetCode = (TextView) findViewById(ResUtil.GetId(mLoginAc.getBaseContext(), "m9_bindphone_codebtn"));
        mGetCode.setOnClickListener(this);
        findViewById(ResUtil.GetId(mLoginAc.getBaseContext(), "m9_bindphone_commit")).setOnClickListener(this);
        findViewById(ResUtil.GetId(mLoginAc.getBaseContext(), "m9_bindphone_close")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.GetId(mLoginAc.getBaseContext(), "m9_bindphone_close")) {
            // Close is handled before the phone check, so an empty phone field never stops the
            // player from leaving.
            if (SdkComm.Current_BindStatus == 1) {
                //可跳过绑定，直接继续游戏
                mInter.LoginSuccess(new LoginInfo(SdkComm.Current_AccoutId, SdkComm.Current_Token), false);
            } else {
                //强制绑定的情况下，不允许取消
                mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_bind_cancle_error"));
                // Every status other than 1 comes here, including 0 and 2.
                mInter.CallUiAction(UiDeclare.LoginUiAction.Change_Login_View);
            }
            return;
        }
        // Declared final because the success callback below captures it and stores it as
        // Current_Mobile.
        final String phone = mPhoneEd.getText().toString();
        // Only the length is checked: "12345678" (8 characters) is rejected, and any 9 characters
        // pass, digits or not.
        if (phone.length() < 9) {
            mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_phone_numer"));
            return;
        }
        if (id == ResUtil.GetId(mLoginAc.getBaseContext(), "m9_bindphone_codebtn")) {
            // CodeCall starts the countdown on mGetCode only if the server accepts the request.
            RequestAction.Request_BindCode(mLoginAc, SdkComm.Current_UserName, phone, new CodeCall(mGetCode));
        } else if (id == ResUtil.GetId(mLoginAc.getBaseContext(), "m9_bindphone_commit")) {
            String code = mCodeEd.getText().toString();
            if (code.length() == 0) {
                mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_code_nil"));
                return;
            }
            RequestAction.Request_Bind(mLoginAc, SdkComm.Current_UserName, phone, code, new MsgCall() {
                @Override
                public void OnApiSuccessCallback(int code, String msg, Map<String, Object> data) {
                    mInter.ShowMsg(msg);
                    // The phone is stored as typed, so ExCenterFloat shows it the next time it
                    // refreshes.
                    SdkComm.Current_Mobile = phone;
                    SdkComm.Current_BindStatus = 0;
                    mInter.LoginSuccess(new LoginInfo(SdkComm.Current_AccoutId, SdkComm.Current_Token), false);
                }
            });
        }
    }

    @Override
    public void RefreshUi() {
        // Runs before each showing; stopping the timer restores the send-code button.
        StopCodeTimer();
        mPhoneEd.setText("");
        mCodeEd.setText("");
    }
}
