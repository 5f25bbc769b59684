/*
 * Runs a periodic usage-time report for the current account and turns each successful reply into a
 * limit action for the caller's LimitCall. InitLimit must run first to supply the activity and the
 * callback. StartReport builds one Timer whose task sends RequestReportUserTime, and StopReport
 * cancels it. The Timer runs the task on its own background thread, and mIsReport tracks whether a
 * timer is active.
 */
package com.galmelix.hlsdk.manger;

import android.app.Activity;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.inf.LimitCall;
import com.galmelix.hlsdk.request.RequestAction;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LimitManger {
    private static LimitManger mInstance = null;
    private Activity mAc;
    private LimitCall mLimitCall;
    private String mUid;
    private Timer mReportTimer = null;

    boolean mIsReport = false;

    public static LimitManger GetInstance()
    {
        if (mInstance == null)
        {
            mInstance = new LimitManger();
        }
        return mInstance;
    }

    public void InitLimit(Activity ac,LimitCall limitcall)
    {
        mAc = ac;
        mLimitCall = limitcall;
    }

    public void StartReport(String uid,int intervalMinutes)
    {
        mUid = uid;
        // A second StartReport while a timer exists only replaces mUid and keeps the old interval.
        if (mReportTimer == null)
        {
            mReportTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    RequestAction.RequestReportUserTime(mAc, SdkComm.Current_AccoutId, new IRequesCall() {
                        @Override
                        public void OnApiSuccessCallback(int code, String msg, Map<String, Object> data) {
                            try {
                                int action = 0;
                                String tips = "";
                                // A non-Integer action or a non-String msg throws
                                // ClassCastException, which the catch below logs, and then no
                                // callback is made.
                                if (data.get("action") != null) {
                                    action = (Integer) data.get("action");
                                }
                                // JSONObject.NULL marks an explicit JSON null, which is treated
                                // like a missing msg and leaves tips empty.
                                if (data.get("msg") != null && data.get("msg") != JSONObject.NULL) {
                                    tips = (String) data.get("msg");
                                }
                                // Codes are compared by enum ordinal: 0 NONE, 1 RealOrOffline, 2
                                // Offline. E.g. a reply of 1 when Current_AlreadyReal is set is
                                // passed on as 2.
                                if (action == LimitCall.LimitAction.RealOrOffline.ordinal() && SdkComm.Current_AlreadyReal)
                                    action = LimitCall.LimitAction.Offline.ordinal();

                                // While Current_ShowReal is set, replies are dropped instead of
                                // reaching the callback.
                                if (!SdkComm.Current_ShowReal) {
                                    if (mLimitCall != null) {
                                        mLimitCall.ActionCall(action,tips);
                                    }
                                }
                            }catch (Exception ex)
                            {
                                M9Log.e("login receiver error:"+ex.getMessage(),ex);
                            }

                        }

                        @Override
                        public void OnApiFailueCallback(int code, String msg, Map<String, Object> data) {

                        }

                        @Override
                        public void OnNetWorkErrCallback() {

                        }

                        @Override
                        public void OnUnKnowError(String error) {

                        }
                    });
                }
            };
            long intervalMillis = intervalMinutes*60*1000;
            // The first run comes one interval after the start, then one every interval; e.g. 5
            // minutes gives 300000 ms.
            mReportTimer.schedule(task,intervalMillis,intervalMillis);
            mIsReport = !mIsReport;

        }

    }

    public void StopReport()
    {
        if (mReportTimer != null && mIsReport)
        {
            mIsReport = !mIsReport;
            mReportTimer.cancel();
            // A cancelled Timer can't be scheduled again, so it is dropped and StartReport builds
            // a new one.
            mReportTimer = null;

        }
    }
}
