package com.ixlavik.qukuailian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welvilia.hybrid.bean.QuickBean;
import com.welvilia.hybrid.jsbridge.view.QuickWebLoader;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

public final class TestSupport {

    /** Runs the main looper, with short sleeps for network threads, until done (10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The next page started, of the given class. */
    public static Intent nextStarted(Class<?> page) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The next page started is the web page container on that url. */
    public static QuickBean nextWebPage(String url) {
        QuickBean bean = (QuickBean) nextStarted(QuickWebLoader.class).getSerializableExtra("bean");
        assertEquals(url, bean.url);
        return bean;
    }
}
