/*
 * Keeps one floating button per activity as a window overlay and opens a centered dialog when the
 * button is tapped. ShowSmallFloatView places the button in a 45 dp window near the bottom left,
 * and CloseSmallFloatView hides it and dismisses the dialog. The FloatReceive callbacks link the
 * two: a tap on SmallFloat calls OnClickSmallFloat, and closing the dialog calls
 * OnCloseExCenterFloat so the button takes touches again. The layout params object is shared with
 * SmallFloat, which moves the window by changing its x and y.
 */
package com.galmelix.hlsdk.m9float;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.galmelix.hlsdk.inf.FloatReceive;
import com.galmelix.hlsdk.util.PixValue;
import com.galmelix.hlsdk.util.ResUtil;

public class M9FloatManger implements FloatReceive{
    private static M9FloatManger mInstance = null;
    private Activity mAc = null;

    private WindowManager mWindowManager = null;

    private int ScreenWidth = 0;
    private int ScreenHeight = 0;

    private WindowManager.LayoutParams mSmallParams = null;

    private SmallFloat mSmallFloat = null;

    private ExCenterFloat mExCenterFloat = null;

    private M9FloatManger(Activity ac)
    {
        mAc = ac;
        mWindowManager = mAc.getWindowManager();

        ScreenWidth = mAc.getResources().getDisplayMetrics().widthPixels;
        ScreenHeight = mAc.getResources().getDisplayMetrics().heightPixels;

    }

    public static M9FloatManger GetInstance(Activity ac)
    {
        //原Activity已销毁（如重建）时改用新的Activity
        if (mInstance == null || mInstance.mAc != ac && mInstance.mAc.isDestroyed())
        {
            mInstance = new M9FloatManger(ac);
        }
        return mInstance;
    }

    public void ShowSmallFloatView()
    {
        // Cancels the button's pending dock timer and dismisses any open dialog before the layout
        // is reset; for an existing button the timer is posted again only after the next release.
        CloseSmallFloatView();

        if (mSmallParams == null)
            mSmallParams = new WindowManager.LayoutParams();

        mSmallParams.format = PixelFormat.TRANSLUCENT;
        mSmallParams.gravity = Gravity.TOP | Gravity.LEFT;
        // NO_LIMITS lets the window sit partly off screen, which SmallFloat needs when docking;
        // NOT_FOCUSABLE leaves key input with the activity.
        mSmallParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        int fsize = PixValue.dip.valueOf(45f);
        mSmallParams.width = fsize;
        mSmallParams.height = fsize;

        mSmallParams.x = 0;
        // Places the button 200 px above the bottom edge, e.g. a 1920 px tall screen gives y =
        // 1720; screens of 200 px or less clamp to 0.
        int y = ScreenHeight - 200;
        if (y <= 0) {
            mSmallParams.y = 0;
        }
        else {
            mSmallParams.y = y;
        }
        if (mSmallFloat == null) {
            mSmallFloat = new SmallFloat(mAc, mWindowManager, mSmallParams, this);
            mWindowManager.addView(mSmallFloat, mSmallParams);
        }
        else
        {
            mSmallFloat.setVisibility(View.VISIBLE);
            mWindowManager.updateViewLayout(mSmallFloat, mSmallParams);
        }
    }

    public void CloseSmallFloatView()
    {
        if(mSmallFloat != null && mWindowManager != null && mSmallFloat.getParent() != null){
            mSmallFloat.ClearHandle();
            mSmallFloat.setVisibility(View.GONE);
        }
        if (mExCenterFloat != null)
        {
            mExCenterFloat.dismiss();
        }
    }

    @Override
    public void OnClickSmallFloat() {
        // The dialog is built once with the M9Dialog style; later taps reopen the same instance.
        if (mExCenterFloat == null) {
            mExCenterFloat = new ExCenterFloat(mAc, ResUtil.GetStyleId(mAc, "M9Dialog"), this);
        }
        else
        {
            mExCenterFloat.ReOpenExCenter();
        }
        mExCenterFloat.show();
    }

    @Override
    public void OnCloseExCenterFloat() {
        if (mSmallFloat != null)
            mSmallFloat.MakeTouchActive(true);
    }

}
