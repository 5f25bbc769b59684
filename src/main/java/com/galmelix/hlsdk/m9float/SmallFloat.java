/*
 * Draggable floating button drawn in its own window. Dragging moves the window, and releasing
 * after a drag snaps it to the nearer side. Releasing without a drag counts as a tap, which is
 * passed to the FloatReceive. Five seconds after construction or after each release, a posted
 * runnable docks it half off screen on the nearer side. The touch handler and that runnable share
 * the layout params and the Handler, and every touch first cancels the pending dock.
 */
package com.galmelix.hlsdk.m9float;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.inf.FloatReceive;
import com.galmelix.hlsdk.util.ResUtil;
import com.galmelix.hlsdk.util.Utils;

public class SmallFloat extends LinearLayout{
    private Activity mAc = null;
    private WindowManager mWindowManger = null;
    private WindowManager.LayoutParams mParams;
    private ImageButton mFloatBtn = null;

    private FloatReceive mReceive;

    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Current finger position in screen pixels, with the value from Utils.GetBarHeigh removed from
     * y.
     */
    private float mX;
    private float mY;
    /**
     * Finger offset inside the button at ACTION_DOWN, subtracted so the same point of the button
     * stays under the finger.
     */
    private float mTouchX;
    private float mTouchY;

    private float mStartX,mStartY;

    private int mFloatSize = 0;

    private boolean mIsMove = false;

    // Docks the float half off-screen on the nearest side after a period without touch
    private Runnable mCheckNotTouchRunnable = new Runnable() {
        @Override
        public void run() {
            // E.g. width 1080 and size 135: a window at x = 300 moves to x = -67, and one at x =
            // 800 moves to 1013.
            if (mParams.x <= mScreenWidth/2){
                mParams.x = -mFloatSize/2;
            }else{
                mParams.x = mScreenWidth - mFloatSize/2;
            }
            mWindowManger.updateViewLayout(SmallFloat.this, mParams);
        }
    };

    private Handler mHandler = new Handler();

    public SmallFloat(Activity ac, WindowManager windowManger, WindowManager.LayoutParams params,FloatReceive receive)
    {
        super(ac);
        mAc = ac;
        mWindowManger = windowManger;
        mReceive = receive;
        LayoutInflater.from(ac).inflate(ResUtil.GetLayoutId(ac,"m9_float_view"), this);
        mFloatBtn = (ImageButton)findViewById(ResUtil.GetId(ac, "m9_float_img"));
        mFloatBtn.setOnTouchListener(mTouchListener);

        mScreenWidth = mAc.getBaseContext().getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mAc.getBaseContext().getResources().getDisplayMetrics().heightPixels;

        // The first dock runs 5 s after creation, so mParams, assigned below, is already set when
        // it runs.
        mHandler.postDelayed(mCheckNotTouchRunnable, 5000);

        mParams = params;
        mFloatSize = mParams.width;
    }

    public void UpdatePosition()
    {
        // Converts finger position to window origin, e.g. a finger at 500,900 with a 20,30 offset
        // puts the window at 480,870.
        mParams.x = (int) (mX - mTouchX);
        mParams.y = (int) (mY - mTouchY);
        mWindowManger.updateViewLayout(this, mParams);
    }

    public void MakeTouchActive(boolean active)
    {
        // A tap passes false, so the button ignores touches until the manager passes true when the
        // dialog closes.
        if(active && mFloatBtn != null){
            mFloatBtn.setOnTouchListener(mTouchListener);
        }else {
            mFloatBtn.setOnTouchListener(null);
        }
    }

    public void ClearHandle()
    {
        if (mCheckNotTouchRunnable != null && mHandler != null)
        {
            mHandler.removeCallbacks(mCheckNotTouchRunnable);
        }
    }

    private OnTouchListener mTouchListener = new OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ClearHandle();
            mX = event.getRawX();
            mY = event.getRawY() - Utils.GetBarHeigh(mAc);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchX = event.getX();
                    mTouchY = event.getY();

                    mStartX = mX;
                    mStartY = mY;

                    mIsMove = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Distance from the down point, e.g. from 100,200 to 130,240 it is 50 px;
                    // moves within half the double-tap slop are ignored, so small jitter still
                    // counts as a tap.
                    int distance = (int) Math.sqrt(Math.abs((mStartX - mX) * (mStartX - mX)) + Math.abs((mStartY - mY) * (mStartY - mY)));
                    int touchslop = ViewConfiguration.get(mAc).getScaledDoubleTapSlop();
                    if (distance <= touchslop/2)
                        return true;
                    mIsMove = true;
                    UpdatePosition();
                    break;
                case MotionEvent.ACTION_UP:
                    if (mIsMove)
                    {
                        mIsMove = false;
                        // Clearing only the x offset lets UpdatePosition put x exactly on the
                        // snapped edge, while y still has the down offset removed.
                        mTouchX = 0;
                        if (mX <= mScreenWidth/2){
                            mX = 0;
                        }else{
                            // E.g. width 1080 and size 135: a release at x = 700 snaps to 945,
                            // fully visible on the right.
                            mX = mScreenWidth - mFloatSize;
                        }
                        // Keeps y below the top bar height, or lifts it above the bottom bar when
                        // the button would cross the bottom edge.
                        if (mY < SdkComm.Current_TopBar)
                        {
                            mY = SdkComm.Current_TopBar;
                        }
                        else
                        if (mY > (mScreenHeight - mFloatSize))
                        {
                            mY = mScreenHeight - mFloatSize - SdkComm.Current_BottomBar;
                        }
                        UpdatePosition();
                    }else{
                        // A tap on a docked, half-hidden button only pulls it fully on screen;
                        // only a tap while it is fully visible opens the dialog.
                        if(mParams.x < 0)
                        {
                            mParams.x = 0;
                            mWindowManger.updateViewLayout(SmallFloat.this, mParams);
                        }else if(mParams.x  >mScreenWidth - mFloatSize)
                        {
                            mParams.x = mScreenWidth - mFloatSize;
                            mWindowManger.updateViewLayout(SmallFloat.this, mParams);
                        }else
                        {
                            MakeTouchActive(false);
                            mReceive.OnClickSmallFloat();
                        }
                    }
                    mHandler.postDelayed(mCheckNotTouchRunnable, 5000);
                    mTouchX = 0;
                    mTouchY = 0;
            }
            return true;
        }
    };

}
