/*
 * Singleton that shows one top-anchored waiting dialog during login, with an animated logo and the
 * user name passed in. Each ShowLoading replaces any earlier dialog. Taps on the logo view go to
 * WaitLoginCall.OnclickUser, and the window keeps re-hiding the navigation bar whenever the system
 * UI changes. HideLoading dismisses the dialog and logs instead of throwing.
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
import android.widget.TextView;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.inf.WaitLoginCall;
import com.galmelix.hlsdk.util.PixValue;
import com.galmelix.hlsdk.util.ResUtil;

public class RequestWaitLoginControl implements DialogInterface.OnCancelListener {
    private static RequestWaitLoginControl mInstance;
    private Dialog mLoginWaitDialog;

    public static RequestWaitLoginControl getInstance() {
        if (mInstance == null) {
            mInstance = new RequestWaitLoginControl();
        }

        return mInstance;
    }

    /**
     * Locks the singleton and the activity. The old dialog is hidden first, and nothing is shown
     * if the activity is finishing.
     */
    public synchronized void ShowLoading(Activity ac, String netUser, final WaitLoginCall call) {
        synchronized (ac) {
            HideLoading();

            if (ac.isFinishing()) {
                return;
            }

            mLoginWaitDialog = new Dialog(ac, ResUtil.GetStyleId(ac, "M9Dialog"));
            mLoginWaitDialog.getWindow()
                            .getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Whenever the bars reappear, the hide flags are applied again. On KitKat and later
            // the sticky immersive flag is included, so swiped-in bars hide again by themselves;
            // older releases fall back to low-profile mode.
            mLoginWaitDialog.getWindow()
                            .getDecorView()
                            .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                                @Override
                                public void onSystemUiVisibilityChange(int visibility) {

                                    int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;

                                    mLoginWaitDialog.getWindow()
                                                    .getDecorView()
                                                    .setSystemUiVisibility(uiOptions);
                                }
                            });
            View loadView = ResUtil.GetLayout(ac, "m9_login_waitting");
            mLoginWaitDialog.setContentView(loadView);
            mLoginWaitDialog.setCancelable(false);
            mLoginWaitDialog.setOnCancelListener(this);
            mLoginWaitDialog.getWindow()
                            .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            ImageView logo = (ImageView) mLoginWaitDialog.getWindow()
                                                         .findViewById(ResUtil.GetId(ac, "m9_login_wait_relogo"));
            // The layout's m9_login_wait_relogo image must hold an AnimationDrawable, or this cast
            // throws before the dialog is shown.
            AnimationDrawable drawable = (AnimationDrawable) logo.getDrawable();
            drawable.start();

            TextView userName = (TextView) mLoginWaitDialog.getWindow()
                                                           .findViewById(ResUtil.GetId(ac, "m9_loginwait_user"));
            // Shows the netUser string exactly as the caller passes it.
            userName.setText(netUser);

            View contentView = mLoginWaitDialog.getWindow()
                                               .findViewById(ResUtil.GetId(ac, "m9_login_wait_logo"));
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null call makes the tap do nothing.
                    if (call != null) {
                        call.OnclickUser();
                    }
                }
            });

            mLoginWaitDialog.show();
            // Sized from PixValue.dip.valueOf of 350 and 150, applied once the dialog is showing.
            mLoginWaitDialog.getWindow()
                            .setLayout(PixValue.dip.valueOf(350F),
                                       PixValue.dip.valueOf(150F));
        }
    }

    /**
     * Callers can use this at any time; a missing or already-closed dialog is skipped and dismiss
     * errors are only logged.
     */
    public synchronized void HideLoading() {
        try {
            if (mLoginWaitDialog != null && mLoginWaitDialog.isShowing()) {
                mLoginWaitDialog.dismiss();
            }
        } catch (Exception e) {
            M9Log.e("dimiss login loading error " + e.getMessage(),
                    e);
        }
    }

    /**
     * The dialog is non-cancelable, so this stays empty.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
