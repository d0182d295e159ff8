/*
 * Thin wrappers that show a short or long Toast at once; callers need to be on the main thread, as
 * QuickWebLoader ensures via runOnUiThread.
 */
package com.welvilia.hybrid.myview;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void toastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
