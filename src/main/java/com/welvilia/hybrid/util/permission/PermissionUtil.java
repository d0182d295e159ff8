package com.welvilia.hybrid.util.permission;

import android.content.Context;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Action;

public class PermissionUtil {

    /** Asks for the permissions; granted or denied runs with the answer. */
    public static void getPermission(Context context, Action granted, Action denied, String... permissions) {
        AndPermission.with(context).permission(permissions).onGranted(granted).onDenied(denied).start();
    }
}
