/*
 * Login-window sub-view that resets a password with a phone code. Back returns to the previous
 * view, the code button requests a code, and commit sends the phone, code and new password. Every
 * path except back first requires a phone of at least 9 characters. Commit then requires a
 * password of at least 6 characters and a non-empty code, checked in that order. A successful
 * reset shows the server message and goes back; RefreshUi clears all three fields and stops any
 * countdown.
 */
package com.galmelix.hlsdk.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmelix.hlsdk.inf.ActivityInter;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.ui.UiDeclare;
import com.galmelix.hlsdk.util.ResUtil;

import java.util.Map;

/**
 * 通过手机验证码重设密码
 */
public class FindPwdView extends BaseView {
    private EditText mPhoneEd;
    private EditText mCodeEd;
    private EditText mPwdEd;
    private TextView mGetCode;

    public FindPwdView(Activity loginAc, ActivityInter inter) {
        super(loginAc, inter, ResUtil.GetLayoutId(loginAc.getBaseContext(), "m9_findpwd_layout"));
        InitView();
    }

    private void InitView() {
        mPhoneEd = (EditText) findViewById(ResUtil.GetId(mLoginAc.getBaseContext(), "m9_findpwd_phone"));
        mCodeEd = (EditText) findViewById(ResUtil.GetId(mLoginAc.getBaseContext(), "m9_findpwd_code"));
        mPwdEd = (EditText) findViewById(ResUtil.GetId(mLoginAc.getBaseContext(), "m9_findpwd_pwd"));
        mGetCode = (TextView) findViewById(ResUtil.GetId(mLoginAc.getBaseContext(), "m9_findpwd_codebtn"));
        mGetCode.setOnClickListener(this);
        findViewById(ResUtil.GetId(mLoginAc.getBaseContext(), "m9_findpwd_commit")).setOnClickListener(this);
        findViewById(ResUtil.GetId(mLoginAc.getBaseContext(), "m9_findpwd_back")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back is checked before the phone rule, so it works even when the fields are empty.
        if (id == ResUtil.GetId(mLoginAc.getBaseContext(), "m9_findpwd_back")) {
            mInter.CallUiAction(UiDeclare.LoginUiAction.Change_Last_View);
            return;
        }
        String phone = mPhoneEd.getText().toString();
        if (phone.length() < 9) {
            mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_phone_numer"));
            return;
        }
        if (id == ResUtil.GetId(mLoginAc.getBaseContext(), "m9_findpwd_codebtn")) {
            RequestAction.Request_FindGetCode(mLoginAc, phone, new CodeCall(mGetCode));
        } else if (id == ResUtil.GetId(mLoginAc.getBaseContext(), "m9_findpwd_commit")) {
            String pwd = mPwdEd.getText().toString();
            String code = mCodeEd.getText().toString();
            // The password is checked before the code, so a 5-character password with an empty
            // code reports only the password error.
            if (pwd.length() < 6) {
                mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_password_number"));
                return;
            }
            if (code.length() == 0) {
                mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_code_nil"));
                return;
            }
            // Inside the callback, its parameter named code hides the local code string; the
            // request itself receives the local value.
            RequestAction.Request_FindPwdByPhone(mLoginAc, phone, code, pwd, new MsgCall() {
                @Override
                public void OnApiSuccessCallback(int code, String msg, Map<String, Object> data) {
                    mInter.ShowMsg(msg);
                    // This is the same action the back button uses, so a successful reset leaves
                    // the view just as back does.
                    mInter.CallUiAction(UiDeclare.LoginUiAction.Change_Last_View);
                }
            });
        }
    }

    @Override
    public void RefreshUi() {
        StopCodeTimer();
        mPhoneEd.setText("");
        mCodeEd.setText("");
        mPwdEd.setText("");
    }
}
