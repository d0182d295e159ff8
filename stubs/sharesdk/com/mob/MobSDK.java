// Stand-in for MobSDK (served by no registry): keeps the app key and secret that ShareSDK would use.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;
    private static String appKey, appSecret;

    public static void init(Context ctx, String key, String secret) {
        context = ctx.getApplicationContext();
        appKey = key;
        appSecret = secret;
    }
}
