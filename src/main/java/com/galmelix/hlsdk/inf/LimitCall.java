/*
 * Callback that receives a limit action code and a reason text, plus an enum naming the three
 * action levels.
 */
package com.galmelix.hlsdk.inf;

public interface LimitCall {
    public enum LimitAction
    {
        NONE(0),
        RealOrOffline(1),
        Offline(2);
        private int mId;
        LimitAction(int id)
        {
            mId = id;
        }
    }
    void ActionCall(int action,String reason);
}
