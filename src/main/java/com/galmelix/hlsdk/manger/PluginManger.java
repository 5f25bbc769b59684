/*
 * Routes app and activity lifecycle events to per-platform handling chosen by the PlatformInfo
 * built in InitPlugin. Until InitPlugin has run, the hooks that read mInfo return at once. After
 * it has run, each of those hooks branches on mInfo.mPlatform, and every case ends with break. The
 * create, start, restart, stop, destroy, save-state, new-intent and activity-result hooks have
 * empty bodies and don't read mInfo.
 */
package com.galmelix.hlsdk.manger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmelix.hlsdk.entity.PlatformInfo;

public class PluginManger{

    private static PluginManger mInstance = null;

    private PlatformInfo mInfo = null;

    public static PluginManger GetInstance() {
        if (mInstance == null)
        {
            mInstance = new PluginManger();
        }
        return mInstance;
    }

    /**
     * Must come before the other hooks; calling it again replaces the platform info with one read
     * from the new context.
     */
    public void InitPlugin(Context context)
    {
        mInfo = new PlatformInfo(context);
    }

    public void ApplicationInit(Application app)
    {
        // Guard shared by the dispatching hooks: with no platform info there is nothing to branch
        // on.
        if (mInfo == null)
            return;
        // mPlatform is an enum, so a value without its own case falls to default.
        switch (mInfo.mPlatform)
        {
            case Toutiao:
                break;
            case GDT:
                break;
            default:
                break;
        }
    }

    public void EventInit(Activity activity)
    {
        if (mInfo == null)
            return;
        switch (mInfo.mPlatform)
        {
            case Toutiao:
                break;
            case GDT:
                break;
            default:
                break;
        }
    }

    public void EventRegister()
    {
        if (mInfo == null)
            return;
        switch (mInfo.mPlatform)
        {
            case Toutiao:
                break;
            case GDT:
                break;
            default:
                break;
        }
    }

    public void EventPay(Activity activity,String ext)
    {
        if (mInfo == null)
            return;
        switch (mInfo.mPlatform)
        {
            case Toutiao:
                break;
            case GDT:
                break;
            default:
                break;
        }
    }

    /**
     * From here on, hooks accept calls in any state, initialized or not.
     */
    public void EventCreate(Activity activity)
    {

    }

    public void EventStart(Activity activity)
    {

    }

    public void EventRestart(Activity activity)
    {

    }

    public void EventResume(Activity activity)
    {
        if (mInfo == null)
            return;
        switch (mInfo.mPlatform)
        {
            case Toutiao:
                break;
            case GDT:
                break;
            default:
                break;
        }
    }

    public void EventPause(Activity activity)
    {
        if (mInfo == null)
            return;
        switch (mInfo.mPlatform)
        {
            case Toutiao:
                break;
            case GDT:
                break;
            default:
                break;
        }
    }

    public void EventStop(Activity activity)
    {

    }

    public void EventDestroy(Activity activity)
    {

    }

    public void EventSaveInstanceState(Bundle outState)
    {

    }

    public void EventNewIntent(Intent newIntent)
    {

    }

    public void EventActivityResult(Activity ac,int requestCode, int resultCode, Intent data)
    {

    }
}
