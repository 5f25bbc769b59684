/*
 * Singleton that shows one top-anchored dialog while a fast login waits, with an animated image
 * and a cancel view that forwards to WaitLoginCall.OnclickChange. Every ShowLoading call first
 * dismisses any earlier dialog. The same system-UI listener as the login waiting dialog keeps the
 * navigation bar hidden.
 */
package com.galmelix.hlsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.inf.WaitLoginCall;
import com.galmelix.hlsdk.util.PixValue;
import com.galmelix.hlsdk.util.ResUtil;

public class WaitLoginChangeControl implements DialogInterface.OnCancelListener {
    private static WaitLoginChangeControl mInstance;
    private Dialog mDialog;

    public static WaitLoginChangeControl getInstance() {
        if (mInstance == null) {
            mInstance = new WaitLoginChangeControl();
        }
        return mInstance;
    }

    /**
     * Locked on both the singleton and the activity, and skipped entirely when the activity is
     * finishing.
     */
    public synchronized void ShowLoading(Activity ac, final WaitLoginCall call) {
        synchronized (ac) {
            HideLoading();

            if (ac.isFinishing()) {
                return;
            }

            mDialog = new Dialog(ac, ResUtil.GetStyleId(ac, "M9Dialog"));
            mDialog.getWindow()
                   .getDecorView()
                   .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            mDialog.getWindow()
                   .getDecorView()
                   .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                       @Override
                       public void onSystemUiVisibilityChange(int visibility) {
                           // KitKat and later re-apply sticky immersive flags; older releases use
                           // low-profile mode together with the hide flags.
                           int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;

                           mDialog.getWindow()
                                  .getDecorView()
                                  .setSystemUiVisibility(uiOptions);
                       }
                   });

            View loadView = ResUtil.GetLayout(ac, "m9_fast_login_dialog");
            mDialog.setContentView(loadView);
            mDialog.setCancelable(false);
            mDialog.setOnCancelListener(this);
            mDialog.getWindow()
                   .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            ImageView logo = (ImageView) mDialog.getWindow()
                                                .findViewById(ResUtil.GetId(ac, "m9_fast_login_wait"));
            // m9_fast_login_wait must hold an AnimationDrawable, or this cast fails.
            AnimationDrawable drawable = (AnimationDrawable) logo.getDrawable();
            drawable.start();

            View contentView = mDialog.getWindow()
                                      .findViewById(ResUtil.GetId(ac, "m9_fast_login_cancle"));
            // The m9_fast_login_cancle view is the only interactive element; it reports
            // OnclickChange and leaves dismissal to the caller.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (call != null) {
                        call.OnclickChange();
                    }
                }
            });

            mDialog.show();
            // The PixValue.dip size is applied after show().
            mDialog.getWindow()
                   .setLayout(PixValue.dip.valueOf(350F),
                              PixValue.dip.valueOf(150F));
        }
    }

    /**
     * Errors from dismiss are logged rather than thrown.
     */
    public synchronized void HideLoading() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            M9Log.e("dimiss waitlogin loading error " + e.getMessage(),
                    e);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
