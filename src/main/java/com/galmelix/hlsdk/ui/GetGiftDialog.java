/*
 * Shows the gift code from SdkComm.Current_GiftCode in a non-cancelable dialog. Its only button
 * copies that code to the clipboard, shows a toast and closes the dialog.
 */
package com.galmelix.hlsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.util.ResUtil;

public class GetGiftDialog extends Dialog implements View.OnClickListener
{
    private Activity mAc;
    private TextView mCode;

    public GetGiftDialog(Activity ac, int theme)
    {

        super(ac, theme);
        mAc = ac;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.GetLayoutId(mAc.getBaseContext(), "m9_getgift_layout"));

        InitView();

        // Back and outside taps do not close it, so the copy button is the only way out.
        setCancelable(false);

    }

    private void InitView()
    {
        findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_getgift_commit")).setOnClickListener(this);
        mCode = (TextView)findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_giftcode"));

        // The label is set once when the view is built. The copy step reads Current_GiftCode
        // again, so it copies the field's value at click time.
        mCode.setText(SdkComm.Current_GiftCode);
    }


    @Override
    public void onClick(View view)
    {

       int resId = view.getId();
        //复制
        if(resId == ResUtil.GetId(mAc.getBaseContext(), "m9_getgift_commit"))
        {
            ClipboardManager cm = (ClipboardManager)mAc.getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            cm.setPrimaryClip(ClipData.newPlainText("Label",SdkComm.Current_GiftCode));
            Toast.makeText(mAc, "拷贝成功，请到游戏中兑换" , Toast.LENGTH_LONG).show();
            GetGiftDialog.this.dismiss();
        }
    }
}
