package com.galmelix.example;

import com.galmelix.hlsdk.M9SDK;
import com.milalor.sdk.insdk.SdkApplication;

/**
 * Example: the game's Application. The SDK reads its platform config here, before init.
 */
public class GameApplication extends SdkApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        M9SDK.getInstance().ApplicationInit(this);
    }
}
