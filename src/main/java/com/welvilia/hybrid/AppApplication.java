package com.welvilia.hybrid;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Base application of the hybrid library. It keeps its own instance for the static helpers and
 * the WeChat API that the app registers in mWxApi.
 */
public class AppApplication extends Application {

    private static AppApplication instance;

    protected IWXAPI mWxApi;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public IWXAPI getmWxApi() {
        return mWxApi;
    }
}
