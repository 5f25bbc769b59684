/*
 * Collects a real name and ID number, sends them with RequestAction.Request_Real, and on success
 * stores them in SdkComm, calls OnRealSuccess and closes. The cancel button closes at once when
 * SdkComm.IsInPayCanCancleReal is set, or otherwise asks for confirmation in an AlertDialog first.
 * Both cancel paths call OnRealCancle, clear Current_ShowReal and dismiss, but only when a
 * RealCall was supplied. Every error is shown as a long toast and leaves the form open.
 */
package com.galmelix.hlsdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.inf.RealCall;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.util.ResUtil;

import java.util.Map;

public class IndependentRealDialog extends Dialog implements View.OnClickListener
{

    private Activity mAc;
    private RealCall mRealCall;
    private EditText mRealNameEditor;
    private EditText mRealNumberEditor;
    private TextView mGetGiftMessage;
    private ImageView mLogo;

    public IndependentRealDialog(Activity ac, int theme, RealCall call)
    {

        super(ac, theme);
        mAc = ac;
        mRealCall = call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.GetLayoutId(mAc.getBaseContext(), "m9_realname_layout"));

        InitView();


        // Not cancelable, so the commit and cancel buttons are the only ways to close it.
        this.setCancelable(false);

    }



    private void InitView()
    {
        findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_realname_commit")).setOnClickListener(this);


        findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_realname_cancle")).setOnClickListener(this);

        mRealNameEditor = (EditText)this.findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_realname_name"));
        mRealNumberEditor = (EditText)this.findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_realname_number"));
        mGetGiftMessage = (TextView)this.findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_getgift_tip"));

        // The gift tip is only made visible here; when the flag is off, the tip keeps the layout's
        // own visibility.
        if(SdkComm.CurrentOpen_Gift)
        {
            mGetGiftMessage.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view)
    {

        int resId = view.getId();
        //提交
        if(resId == ResUtil.GetId(mAc.getBaseContext(), "m9_realname_commit"))
        {
            final String name = mRealNameEditor.getText().toString();
            final String idCard = mRealNumberEditor.getText().toString();

            // Only emptiness is checked, so a value of spaces or any malformed ID number is sent
            // as typed.
            if(name.length() == 0)
            {
                ShowMsg(ResUtil.GetString(mAc, "m9_error_peoplename_nil"));
                return;
            }

            if(idCard.length() == 0)
            {
                ShowMsg(ResUtil.GetString(mAc, "m9_error_idcard_nil"));
                return;
            }

            // The account id is read from SdkComm at click time, not passed into the dialog.
            RequestAction.Request_Real(mAc, SdkComm.Current_AccoutId, name, idCard, new IRequesCall()
            {
                @Override
                public void OnNetWorkErrCallback()
                {
                    ShowMsg(ResUtil.GetString(mAc, "m9_net_error"));
                }

                @Override
                public void OnUnKnowError(String msg)
                {
                    ShowMsg(msg);
                }

                @Override
                public void OnApiSuccessCallback(int code, String msg,Map<String, Object> turnValue)
                {
                    // The server message is shown first, then the stored name, ID number and
                    // real-name flags are set, so code reading SdkComm sees the new values before
                    // OnRealSuccess runs.
                    ShowMsg(msg);
                    SdkComm.Current_PeopleName = name;
                    SdkComm.Current_IdCard = idCard;
                    SdkComm.Current_AlreadyReal = true;
                    SdkComm.Current_RealStatus = 0;
                    //回调
                    if(IndependentRealDialog.this.mRealCall != null)
                    {
                        mRealCall.OnRealSuccess();
                    }


                    // Cleared after the callback, just before the dialog closes.
                    SdkComm.Current_ShowReal = false;

                    IndependentRealDialog.this.dismiss();
                }

                @Override
                public void OnApiFailueCallback(int code, String msg, Map<String, Object> turnValue)
                {
                    // A rejected submission keeps the dialog open with the entered values.
                    ShowMsg(msg);
                }
            });

        }
        //退出
        else if(resId == ResUtil.GetId(mAc.getBaseContext(), "m9_realname_cancle"))
        {
            //支付并且可以退出
            if(SdkComm.IsInPayCanCancleReal)
            {
                // When cancelling is allowed during payment, the dialog closes without
                // confirmation, but only if a RealCall was supplied; with none, the click does
                // nothing.
                if(mRealCall != null)
                {
                    mRealCall.OnRealCancle();

                    SdkComm.Current_ShowReal = false;

                    IndependentRealDialog.this.dismiss();
                }

                return;
            }

            // Otherwise the user must confirm in an alert; only the positive button cancels the
            // real-name step, and the negative one just closes the alert.
            mAc.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mAc);
                    builder.setMessage("退出实名后将会受到限制，是否继续");
                    builder.setTitle("提示");
                    builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // Same rule as the direct path: without a RealCall the real-name
                            // dialog stays open.
                            if(mRealCall != null)
                            {
                                mRealCall.OnRealCancle();

                                SdkComm.Current_ShowReal = false;

                                IndependentRealDialog.this.dismiss();
                            }

                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });

        }
    }


    /**
     * Every message in this dialog appears as a long toast on the activity.
     */
    private void ShowMsg(String msg)
    {
        Toast.makeText(mAc, msg, Toast.LENGTH_LONG).show();
    }
}
