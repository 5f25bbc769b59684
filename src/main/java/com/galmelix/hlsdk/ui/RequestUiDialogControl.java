/*
 * Singleton that keeps at most one translucent full-screen loading dialog; each ShowLoading first
 * dismisses the previous dialog and then attaches a new one to the given activity.
 */
package com.galmelix.hlsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.util.ResUtil;

public class RequestUiDialogControl implements DialogInterface.OnCancelListener {
    private static RequestUiDialogControl mInstance;
    private Dialog mRequestDialog;

    public static RequestUiDialogControl getInstance() {
        if (mInstance == null) {
            mInstance = new RequestUiDialogControl();
        }

        return mInstance;
    }

    /**
     * Locks the singleton and the activity; a finishing activity gets no dialog because no window
     * should be attached to it.
     */
    public synchronized void ShowLoading(Activity ac) {
        synchronized (ac) {
            HideLoading();

            if (ac.isFinishing()) {
                return;
            }

            mRequestDialog = new Dialog(ac, android.R.style.Theme_Translucent_NoTitleBar);
            View loadView = ResUtil.GetLayout(ac, "m9_customer_dialog");
            mRequestDialog.setContentView(loadView);
            mRequestDialog.setCancelable(false);
            mRequestDialog.setOnCancelListener(this);
            mRequestDialog.getWindow()
                          .setGravity(Gravity.CENTER);
            mRequestDialog.show();
        }
    }

    /**
     * Dismiss errors are logged instead of thrown, so callers can hide the dialog at any time.
     */
    public synchronized void HideLoading() {
        try {
            if (mRequestDialog != null && mRequestDialog.isShowing()) {
                mRequestDialog.dismiss();
            }
        } catch (Exception e) {
            M9Log.e("dimiss loading error " + e.getMessage(),
                    e);
        }
    }

    /**
     * The dialog is non-cancelable, so this listener has nothing to handle.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
