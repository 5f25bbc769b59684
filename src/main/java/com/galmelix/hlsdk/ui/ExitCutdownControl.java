/*
 * Shows an exit dialog with a 60-second countdown that keeps the navigation bar hidden. It calls
 * ExitCutDownCall.Continue when the commit button is pressed or when the countdown ends. One
 * shared instance holds the current dialog, callback, label views and a reused CountDownTimer.
 * Each ShowDialog call cancels the running timer, replaces the callback, dismisses the previous
 * dialog through HideLoading, then builds, shows and starts a new one.
 */
package com.galmelix.hlsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.inf.ExitCutDownCall;
import com.galmelix.hlsdk.util.ResUtil;

public class ExitCutdownControl implements DialogInterface.OnCancelListener
{
    private ExitCutDownCall mExitCall;
    private static ExitCutdownControl mInstance;
    private Dialog mDialog;
    private ExitCutDownTimer mTimer;

    /**
     * Countdown length in seconds, multiplied by 1000 for the timer.
     */
    private static final int TimeOut = 60;

    private TextView mNumber = null;
    private TextView mCommitBtn = null;

    /**
     * Created on the first call; later calls return the same instance, so the dialog, timer and
     * callback fields are shared by every caller.
     */
    public static ExitCutdownControl getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new ExitCutdownControl();
        }
        return mInstance;
    }

    public void ShowDialog(Activity ac,ExitCutDownCall call)
    {
        // A running countdown is cancelled without calling Continue; the previous callback is
        // replaced on the next line.
        if(mTimer != null)
        {
            mTimer.cancel();
        }

        mExitCall = call;

         // Locks on the activity while the old dialog is dismissed and the new one is built;
         // HideLoading also locks this instance.
         synchronized (ac)
         {

              HideLoading();
              // A finishing activity gets no dialog and no timer, although the old timer has
              // already been cancelled and the callback replaced above.
              if(ac.isFinishing())
              {
                  return;
              }

              mDialog = new Dialog(ac, ResUtil.GetStyleId(ac, "M9Dialog"));

             // Hides the navigation bar at once. The listener below reapplies the flags whenever
             // the system changes visibility, such as after a touch brings the bar back.
             mDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);                      //hide navigation bar
             mDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                 @Override
                 public void onSystemUiVisibilityChange(int visibility) {
                     int flag = 0;
                     // Immersive sticky mode is only used from KitKat on; older versions use
                     // low-profile mode with the same layout flags.
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                         flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                 | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                     } else {
                         flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                 | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                     }
                     mDialog.getWindow().getDecorView().setSystemUiVisibility(flag);
                 }
             });


              View content = ResUtil.GetLayout(ac, "m9_exitcutdown_layout");
              mDialog.setContentView(content);
              // Not cancelable, so the back key cannot close it; onCancel below does nothing.
              mDialog.setCancelable(false);
              mDialog.setOnCancelListener(this);
              Window window = mDialog.getWindow();
              window.setGravity(Gravity.CENTER);

              // These views must be looked up before the timer starts, since onTick writes to
              // mNumber.
              mNumber = (TextView)window.findViewById(ResUtil.GetId(ac, "m9_exit_cutdown_number"));
              mCommitBtn = (TextView)window.findViewById(ResUtil.GetId(ac, "m9_exit_commit"));

              mDialog.show();


             mCommitBtn.setOnClickListener(new View.OnClickListener()
             {
              @Override
              public void onClick(View view)
              {
                // Cancelling first stops onFinish from calling Continue a second time after the
                // button already has.
                mTimer.cancel();
                mExitCall.Continue();
              }
          });

            // Built once and restarted on later calls; each start() begins a fresh 60-second
            // countdown.
            if(mTimer == null)
            {
                mTimer = new ExitCutDownTimer(TimeOut * 1000,1000);
            }
            mTimer.start();
        }
    }

    private class ExitCutDownTimer extends CountDownTimer
    {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *   to {@link #start()} until the countdown is done and {@link #onFinish()}
         *   is called.
         * @param countDownInterval The interval along the way to receive
         *   {@link #onTick(long)} callbacks.
         */
        ExitCutDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            if(mNumber != null)
            {
                // The cast applies before the division, so this gives whole seconds rounded down:
                // 59,400 ms left shows 59.
                int second = (int)millisUntilFinished / 1000;
                mNumber.setText(second+"");
            }
        }

        @Override
        public void onFinish()
        {
            // The dialog is not dismissed here; HideLoading is the only dismissal in this class.
            if(mExitCall != null)
            {
                mExitCall.Continue();
            }
        }
    }

    public synchronized void HideLoading()
    {
        try
        {
            // A failing dismiss is logged instead of being thrown to the caller.
            if((mDialog != null) && (mDialog.isShowing()))
            {
                mDialog.dismiss();
            }
        }catch (Exception ex)
        {
            M9Log.e("dimiss exitcutdown loading error "+ex.getMessage(),ex);
        }
    }


    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
    }
}
