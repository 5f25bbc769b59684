/*
 * Collects a real name and ID number and submits them with the current account id through
 * RequestAction. On success it records the result in the shared SdkComm fields before moving the
 * login flow on. What comes next depends on SdkComm flags: continue the login, open the
 * phone-binding view when the bind status is 1 or 2, or report login success with the current
 * account id and token. Cancelling follows the same binding branch only when the real-name status
 * is 1; otherwise it refuses and returns to the login view.
 */
package com.galmelix.hlsdk.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.inf.ActivityInter;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.ui.UiDeclare;
import com.galmelix.hlsdk.util.ResUtil;

import java.util.Map;

public class RealNameView extends BaseView {
    private ImageView mLogo;
    private EditText mRealNameEditor;
    private EditText mRealNumberEditor;

    public RealNameView(Activity loginActivity, ActivityInter inter) {
        super(
                loginActivity,
                inter,
                ResUtil.GetLayoutId(
                        loginActivity.getBaseContext(),
                        "m9_realname_layout"
                )
        );

        InitView();
    }

    private TextView mGetGiftMessage;

    private void InitView() {
        findViewById(
                ResUtil.GetId(
                        mLoginAc.getBaseContext(),
                        "m9_realname_commit"
                )
        ).setOnClickListener(this);

        findViewById(
                ResUtil.GetId(
                        mLoginAc.getBaseContext(),
                        "m9_realname_cancle"
                )
        ).setOnClickListener(this);

        mRealNameEditor = (EditText) findViewById(
                ResUtil.GetId(
                        mLoginAc.getBaseContext(), "m9_realname_name"
                )
        );

        mRealNumberEditor = (EditText) findViewById(
                ResUtil.GetId(
                        mLoginAc.getBaseContext(), "m9_realname_number"
                )
        );

        mGetGiftMessage = (TextView) findViewById(
                ResUtil.GetId(
                        mLoginAc.getBaseContext(), "m9_getgift_tip"
                )
        );

        // The flag is read once at construction, so a later change to it does not show the tip on
        // this instance.
        if(SdkComm.CurrentOpen_Gift){
            mGetGiftMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
            int id = v.getId();
        if(id==ResUtil.GetId(mLoginAc.getBaseContext(),"m9_realname_commit")){
            //实名请求
            final String realname = mRealNameEditor.getText().toString();
            // Both values are final so the request callback can store them; only emptiness is
            // checked, so a name made of spaces is sent as is.
            final String realnumber = mRealNumberEditor.getText().toString();

            if(realname.length()==0){
                mInter.ShowMsg(
                        ResUtil.GetString(
                                mLoginAc,
                                "m9_error_peoplename_nil"
                        )
                );
            }else if(realnumber.length()==0){
                mInter.ShowMsg(
                        ResUtil.GetString(
                                mLoginAc,
                                "m9_error_idcard_nil"
                        )
                );
            }else{
                //网络请求实名--提交实名
                RequestAction.Request_Real(
                        mLoginAc,
                        SdkComm.Current_AccoutId,
                        realname,
                        realnumber,
                        new IRequesCall() {
                            // Both error callbacks only show a message and leave SdkComm
                            // unchanged.
                            @Override
                            public void OnNetWorkErrCallback() {
                                //网络异常了！
                                mInter.ShowMsg(ResUtil.GetString(mLoginAc,"m9_net_error"));
                            }

                            @Override
                            public void OnUnKnowError(String msg) {
                                mInter.ShowMsg(msg);
                            }

                            @Override
                            public void OnApiSuccessCallback(int code, String msg, Map<String, Object> value) {
                                   // Success updates the shared state before navigating: name and
                                   // ID stored, real-name done, status 0. A later cancel on this
                                   // view would therefore be refused.
                                   mInter.ShowMsg(msg);
                                   //代表认证完成，此时是否可以关闭实名界面
                                   //成功的情况下
                                SdkComm.Current_PeopleName = realname;
                                SdkComm.Current_IdCard = realnumber;
                                SdkComm.Current_AlreadyReal=true;
                                SdkComm.Current_RealStatus =0;

                                if(SdkComm.RealCanContinueLogin){
                                       //继续加载登陆流程
                                       mInter.ContinueLogin();
                                }else{
                                    // Bind status 1 or 2 sends the user to phone binding first;
                                    // any other value ends the login here with the stored account
                                    // id and token.
                                    if(SdkComm.Current_BindStatus==1|| SdkComm.Current_BindStatus ==2){
                                              mInter.CallUiAction(UiDeclare.LoginUiAction.Change_BindPhone_View);
                                    }else{
                                        //直接继续游戏
                                        LoginInfo info = new LoginInfo(
                                                SdkComm.Current_AccoutId,
                                                SdkComm.Current_Token
                                        );
                                        mInter.LoginSuccess(info,false);
                                    }
                                }

                            }

                            @Override
                            public void OnApiFailueCallback(int code, String msg, Map<String, Object> value) {
                                   // A rejected request only shows the message; the fields keep
                                   // their text so the user can correct them and resubmit.
                                   mInter.ShowMsg(msg);
                            }
                        }
                );


            }
        }else if(id ==ResUtil.GetId(mLoginAc.getBaseContext(),"m9_realname_cancle")){
            //取消当前要实名的操作：实名状态为1时允许跳过，
            // 接着检验绑定手机号，不需要绑定就直接通知游戏登陆成功

            if(SdkComm.Current_RealStatus ==1){
                //继续绑定
                if(SdkComm.Current_BindStatus==1|| SdkComm.Current_BindStatus ==2){
                    //先绑定
                    mInter.CallUiAction(UiDeclare.LoginUiAction.Change_BindPhone_View);
                }else {
                    //直接继续游戏
                    LoginInfo info = new LoginInfo(
                            SdkComm.Current_AccoutId,
                            SdkComm.Current_Token
                    );

                    // Skipping leaves the real-name fields in SdkComm unchanged.
                    mInter.LoginSuccess(info, false);
                }
            }else{
                //强制实名的情况下，不允许取消
                mInter.ShowMsg(
                        ResUtil.GetString(
                                mLoginAc,
                                "m9_real_cancle_error"
                        )
                );

                // Any other status, 0 included, forbids skipping and sends the user back to the
                // login view after the message.
                mInter.CallUiAction(
                        UiDeclare.LoginUiAction.Change_Login_View
                );
            }

        }
    }
    /**
     * Clears both inputs so a reopened view does not show earlier entries.
     */
    @Override
    public void RefreshUi() {
        if (mRealNameEditor != null) {
            mRealNameEditor.setText("");
        }

        if(mRealNumberEditor!=null){
            mRealNumberEditor.setText("");
        }
    }

}
