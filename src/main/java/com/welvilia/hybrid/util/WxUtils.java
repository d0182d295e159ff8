/*
 * Signs a user in through WeChat via ShareSDK and hands the profile back to a callback as an
 * encrypted string. togoWexin checks that the app is installed, initializes the Mob SDK from
 * manifest meta-data, then asks the WeChat platform for the user. The result arrives
 * asynchronously in a listener, which turns the profile map into JSON, RSA-encodes it and passes
 * it on under "userInfo". An error only shows a toast and a cancel does nothing, so the callback
 * runs only on success.
 */
package com.welvilia.hybrid.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.mob.MobSDK;
import com.welvilia.hybrid.AppApplication;
import com.welvilia.hybrid.jsbridge.bridge.Callback;
import com.welvilia.hybrid.myview.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WxUtils {

    public static boolean isWXAppInstalledAndSupported() {
        try {
            return AppApplication.getInstance().getmWxApi().isWXAppInstalled();
        } catch (Exception e) {
            // Any exception during the check is treated as not installed.
            return false;
        }
    }

    public static void togoWexin(final Context context, final Callback callback) {
        if (!isWXAppInstalledAndSupported()) {
            ToastUtil.toastLong(AppApplication.getInstance(), "没有安装微信");
            return;
        }
        try {
            final ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            final String MOB_APP_KEY = (String) appInfo.metaData.get("MobAppKey_VALUE");
            final String MOB_APP_SECRET = (String) appInfo.metaData.get("MobAppSecret_VALUE");
            MobSDK.init(context, MOB_APP_KEY, MOB_APP_SECRET);
        } catch (PackageManager.NameNotFoundException e) {
            // Missing package info is only logged; the WeChat request still goes ahead.
            e.printStackTrace();
        }
        final Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.SSOSetting(false);
        wechat.removeAccount(true);
        // Registered before showUser below starts the request, so every outcome of that request
        // reaches this listener.
        wechat.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtil.toastLong(context, "授权失败");
            }

            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> stringObjectHashMap) {
                // Copies the platform's map entry by entry into a plain HashMap before Gson
                // serializes it.
                Map<String, Object> m = new HashMap<String, Object>();
                Set<Map.Entry<String, Object>> set = stringObjectHashMap
                        .entrySet();
                Iterator<Map.Entry<String, Object>> it = set.iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Object> entry = it.next();
                    m.put(entry.getKey(), entry.getValue());
                }
                String json = new Gson().toJson(m);
                Map<String, Object> params = new HashMap<String, Object>();
                // The JSON is encrypted with the public key from RSAMallUtils, so the callback
                // receives only the ciphertext.
                params.put("userInfo", RSAMallUtils.RSAEncode(RSAMallUtils.getPublicKey(RSAMallUtils.publicKey), json));
                if (callback != null) {
                    callback.applySuccess(params);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        wechat.showUser(null);

    }

}
