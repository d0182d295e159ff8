package com.ixlavik.qukuailian.util;

import android.content.Context;
import android.content.Intent;

import com.welvilia.hybrid.bean.QuickBean;
import com.welvilia.hybrid.jsbridge.view.QuickWebLoader;

public class BCUtil {

    /** Opens the url full screen in the web page container. */
    public static void toQuickWebLoader(Context context, String url) {
        Intent intent = new Intent(context, QuickWebLoader.class);
        intent.putExtra("bean", new QuickBean(url));
        context.startActivity(intent);
    }
}
