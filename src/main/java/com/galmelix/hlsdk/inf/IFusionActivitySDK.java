/*
 * Contract for forwarding Activity lifecycle calls, matching the calls GameActivity makes on M9SDK
 * from each override. Eight of the methods take the Activity; onSaveInstanceState takes only the
 * Bundle and onNewIntent only the Intent.
 */
package com.galmelix.hlsdk.inf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 游戏 Activity 生命周期转发
 */
public interface IFusionActivitySDK {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onSaveInstanceState(Bundle bundle);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void onNewIntent(Intent intent);
}
