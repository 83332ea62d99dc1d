/*
 * When the application starts, registers a new GameSdkObject as the SDK instance held by
 * MainApplication.getInstance().
 */
package com.beldaza.sdk;

import android.app.Application;

import com.beldaza.MainApplication;

/**
 * SDK自己的实现类
 *
 */
public class SdkMainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MainApplication.getInstance().setSdkInstance(new GameSdkObject());
    }

}
