/*
 * Starts the hybrid app base and then registers the app with the WeChat open SDK, taking the app
 * ID from the manifest meta-data key "WXAppKey_VALUE" and keeping the created API object in
 * mWxApi.
 */
package com.ixlavik.qukuailian;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvilia.hybrid.AppApplication;

public class MyBlockApp extends AppApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        registerToWX();
    }

    private void registerToWX() {
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            String WECHAT_APP_ID = (String) appInfo.metaData.get("WXAppKey_VALUE");
            mWxApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);
            mWxApi.registerApp(WECHAT_APP_ID);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
