/*
 * A dialog that fills its text views from SdkComm's static login state: user name, mobile or a
 * placeholder, real-name status and customer-service contact, plus an image when one is cached.
 * onCreate inflates the layout, finds each view by resource name through ResUtil and then calls
 * ReOpenExCenter to fill them. The same method can be called again later to refresh a dialog that
 * already exists. Back presses and outside touches do not cancel it, the close button dismisses
 * it, and every dismissal notifies the FloatReceive.
 */
package com.galmelix.hlsdk.m9float;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.inf.FloatReceive;
import com.galmelix.hlsdk.util.ResUtil;

/**
 * 用户中心：当前账号、绑定手机、实名状态与客服信息
 */
public class ExCenterFloat extends Dialog implements View.OnClickListener {
    private Activity mAc;
    private FloatReceive mReceive;
    private TextView mAccount;
    private TextView mMobile;
    private TextView mReal;
    private TextView mQq;
    private ImageView mKfImg;

    public ExCenterFloat(Activity ac, int theme, FloatReceive receive) {
        super(ac, theme);
        mAc = ac;
        mReceive = receive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.GetLayoutId(mAc.getBaseContext(), "m9_excenter_layout"));
        mAccount = (TextView) findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_excenter_account"));
        mMobile = (TextView) findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_excenter_mobile"));
        mReal = (TextView) findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_excenter_real"));
        mQq = (TextView) findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_excenter_qq"));
        mKfImg = (ImageView) findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_excenter_kfimg"));
        findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_excenter_close")).setOnClickListener(this);
        setCancelable(false);
        // However it closes, the float ball answers touches again.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mReceive.OnCloseExCenterFloat();
            }
        });
        ReOpenExCenter();
    }

    /**
     * 再次打开前刷新显示的信息
     */
    public void ReOpenExCenter() {
        // mAccount is set only in onCreate, so a call made before the dialog is first created does
        // nothing and the views are filled when onCreate runs.
        if (mAccount == null) {
            return;
        }
        // An empty Current_Mobile shows the "none" string instead; Current_Mobile must be
        // non-null, because equals is called on it.
        String mobile = SdkComm.Current_Mobile.equals("") ? ResUtil.GetString(mAc, "m9_mobile_none") : SdkComm.Current_Mobile;
        String real = ResUtil.GetString(mAc, SdkComm.Current_AlreadyReal ? "m9_real_yes" : "m9_real_no");
        mAccount.setText(SdkComm.Current_UserName);
        // Each desc string is used as a format pattern that takes the one value passed.
        mMobile.setText(String.format(ResUtil.GetString(mAc, "m9_excenter_mobile_desc"), mobile));
        mReal.setText(String.format(ResUtil.GetString(mAc, "m9_excenter_real_desc"), real));
        mQq.setText(String.format(ResUtil.GetString(mAc, "m9_excenter_qq_desc"), SdkComm.Current_CustomerQq));
        // Only the first cached bitmap is used; if the array or its first entry is null, the image
        // view keeps whatever it showed before.
        if (SdkComm.Current_bm != null && SdkComm.Current_bm[0] != null) {
            mKfImg.setImageBitmap(SdkComm.Current_bm[0]);
        }
    }

    @Override
    public void onClick(View v) {
        // The close id is looked up by name on every click, because it is not stored.
        if (v.getId() == ResUtil.GetId(mAc.getBaseContext(), "m9_excenter_close")) {
            dismiss();
        }
    }
}
