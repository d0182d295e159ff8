/*
 * Robolectric tests of the ad page AdvActivity against the test Backend, whose address is put into
 * Configure.SERVER_ADDRESS before each test. Each test opens the page with a 3-second countdown
 * and one ad, then moves the main looper's clock to check the countdown label, skipping, taps on
 * the ad's link, the display and click reports the backend records, and which source a video ad
 * plays.
 */
package com.ixlavik.qukuailian.activity;

import static com.ixlavik.qukuailian.TestSupport.nextWebPage;
import static com.ixlavik.qukuailian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlavik.qukuailian.R;
import com.ixlavik.qukuailian.util.Configure;
import com.welvilia.hybrid.bean.QuickBean;
import com.welvilia.hybrid.myview.AdvVideoView;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdvActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private String home;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        Configure.SERVER_ADDRESS = backend.address();
        // The page the ad leads to afterwards; tests that let the ad end check that the next page
        // is the web container on this URL.
        home = backend.address() + "v2/index.html";
    }

    @After
    public void tearDown() {
        // Stops the backend each test started.
        backend.stop();
    }

    /**
     * Builds an intent with every extra the page reads, a fixed id "ad-1" and advTime 3; setup
     * runs create, start and resume, so the countdown is already running.
     */
    private ActivityController<AdvActivity> open(int type, String resource, String jumpUrl, boolean sdCard) {
        Intent intent = new Intent(app, AdvActivity.class).putExtra("webUrl", home).putExtra("advType", type)
                .putExtra("advId", "ad-1").putExtra("advResourceUrl", resource).putExtra("advJumpUrl", jumpUrl)
                .putExtra("advTime", 3).putExtra("sdCardPermission", sdCard);
        return Robolectric.buildActivity(AdvActivity.class, intent).setup();
    }

    private void pass(int seconds) {
        // Moves the paused main looper's clock forward, running the countdown's delayed steps that
        // fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void imageAdCountsDownThenOpensTheHomePage() throws Exception {
        AdvActivity adv = open(1, backend.address() + "ad.png", null, false).get();
        TextView label = adv.findViewById(R.id.tv_pass_adv_activity);
        ImageView image = adv.findViewById(R.id.iv_img_adv_activity);
        assertEquals("3" + app.getString(R.string.pass_adv), label.getText().toString());
        assertEquals(View.GONE, adv.findViewById(R.id.iv_video_adv_activity).getVisibility());
        // Waits for the image to load and for the backend to record a type "1" report, the
        // display.
        waitFor(() -> image.getDrawable() != null && backend.acceptedReports.contains("1"));
        // Back is consumed while the ad shows, so it neither finishes the page nor cuts the
        // countdown short.
        assertTrue(adv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        pass(1);
        assertEquals("2" + app.getString(R.string.pass_adv), label.getText().toString());
        assertFalse(adv.isFinishing());
        // 1 plus 2 seconds completes the 3-second countdown, after which the page finishes and
        // opens the home page.
        pass(2);
        assertTrue(adv.isFinishing());
        nextWebPage(home);
    }

    @Test
    public void skipLeavesAtOnce() {
        AdvActivity adv = open(1, backend.address() + "ad.png", null, false).get();
        adv.findViewById(R.id.tv_pass_adv_activity).performClick();
        assertTrue(adv.isFinishing());
        nextWebPage(home);
    }

    @Test
    public void tapOpensAWebLinkAndStopsTheCountdownButNotABadLink() throws Exception {
        ActivityController<AdvActivity> bad = open(1, backend.address() + "ad.png", "market://ad", false);
        // A link that isn't a web URL only raises the url_error toast and starts nothing.
        bad.get().findViewById(R.id.fl_all_adv_activity).performClick();
        assertEquals(app.getString(R.string.url_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        ActivityController<AdvActivity> adv = open(1, backend.address() + "ad.png", "https://ad.example/p", false);
        adv.get().findViewById(R.id.fl_all_adv_activity).performClick();
        QuickBean bean = nextWebPage("https://ad.example/p");
        // The ad link opens with a title bar and no close button.
        assertEquals(1, bean.pageStyle);
        assertEquals(0, bean.isShowClose);
        waitFor(() -> backend.acceptedReports.contains("2"));
        // While the link page is in front, time passes without the ad page finishing; it leaves
        // only once it resumes.
        pass(5);
        assertFalse(adv.get().isFinishing());
        adv.pause().resume();
        assertTrue(adv.get().isFinishing());
        nextWebPage(home);
    }

    @Test
    public void videoAdPlaysTheSavedFileWithStorageAndItsUrlWithout() {
        AdvActivity saved = open(2, "http://ads/x/ad.mp4", null, true).get();
        AdvVideoView video = saved.findViewById(R.id.iv_video_adv_activity);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, saved.findViewById(R.id.iv_img_adv_activity).getVisibility());
        // With storage allowed, the video plays the copy saved as advResource.mp4 in a folder
        // named after the package on external storage; without it, the remote URL is streamed
        // directly.
        assertEquals(Environment.getExternalStorageDirectory() + "/" + app.getPackageName() + "/advResource.mp4",
                shadowOf(video).getVideoPath());

        AdvActivity streamed = open(2, "http://ads/x/ad.mp4", null, false).get();
        assertEquals("http://ads/x/ad.mp4", shadowOf((AdvVideoView) streamed.findViewById(R.id.iv_video_adv_activity)).getVideoPath());
    }
}
