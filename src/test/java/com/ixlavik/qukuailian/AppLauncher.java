package com.ixlavik.qukuailian;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixlavik.qukuailian.util.Configure;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as its users do, with Robolectric as the Android host: the backend stand-in runs
 * on a loopback port, the app is created from its manifest and its launcher page opened, the user
 * grants storage and waits, and each page that opens is printed. Run by the README's start command;
 * the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Backend backend = new Backend();
        Configure.SERVER_ADDRESS = backend.address();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("app " + app.getClass().getName() + ", backend " + backend.address());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            while (next != null) {
                Class<? extends Activity> page = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(page, next).setup().get();
                StringBuilder shown = new StringBuilder();
                describe(activity.getWindow().getDecorView(), shown);
                System.out.println("screen " + page.getSimpleName() + ":" + shown);
                next = null;
                for (int i = 0; i < 100 && next == null; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    next = shadowOf(app).getNextStartedActivity();
                }
            }
        } finally {
            backend.stop();
        }
    }

    private static void describe(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof WebView) {
            shown.append(" [web page ").append(((WebView) view).getUrl()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
