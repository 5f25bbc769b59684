/*
 * Application subclass whose onCreate only calls the superclass implementation.
 */
package com.milalor.sdk.insdk;

import android.app.Application;

public class SdkApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
