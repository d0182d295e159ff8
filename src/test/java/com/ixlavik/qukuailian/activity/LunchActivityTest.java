/*
 * Drives the launch screen under Robolectric against a local Backend server. Each test points
 * Configure.SERVER_ADDRESS at a fresh server, launches LunchActivity and advances the paused main
 * looper past the splash delay. It then checks which activity starts next and what was written to
 * the app's preferences. Background work is awaited with waitFor polling those preferences, so a
 * stored key such as Web_Version or Adv_Date is the sign that a fetch or download has finished.
 * Server settings are changed between launches within one test to steer the next answer.
 */
package com.ixlavik.qukuailian.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.ixlavik.qukuailian.TestSupport.nextStarted;
import static com.ixlavik.qukuailian.TestSupport.nextWebPage;
import static com.ixlavik.qukuailian.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixlavik.qukuailian.R;
import com.ixlavik.qukuailian.util.Configure;
import com.welvilia.hybrid.AppApplication;
import com.welvilia.hybrid.util.HBConfig;
import com.welvilia.hybrid.util.MySysSharedpreferences;
import com.yanzhenjie.permission.PermissionActivity;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class LunchActivityTest {

    /**
     * Robolectric's application for this test; the preferences it holds carry over between
     * launches inside one test, which the second-launch checks depend on.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private String home;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        // Set before any launch, since the app reads this static address for its requests; the
        // server binds an OS-chosen loopback port, so the address differs in every test.
        Configure.SERVER_ADDRESS = backend.address();
        home = backend.address() + "v2/index.html";
        // Granted up front so the video download is saved without a permission prompt; the video
        // test denies them later to take the other path.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private LunchActivity launch() {
        return Robolectric.buildActivity(LunchActivity.class).setup().get();
    }

    /**
     * Moves the paused main looper's clock two seconds ahead so delayed posts, such as the splash
     * delay, run.
     */
    private void afterDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private String stored(String key) {
        return MySysSharedpreferences.getStringPreferences(app, key);
    }

    @Test
    public void appStartRegistersWeChatWithTheManifestAppId() {
        assertTrue(AppApplication.getInstance().getmWxApi() != null);
        // The registration is expected to be the first broadcast the app sends, made at
        // application start before any test code runs.
        Intent register = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("weixin://registerapp?appid=wx_placeholder_app_id", register.getStringExtra("_mmessage_content"));
    }

    @Test
    public void firstLaunchShowsWelcomeOnceThenTheVersionedHomePage() throws Exception {
        // Backend copies every setting into its get_img answer, so this override changes only the
        // served types field.
        backend.settings.setProperty("types", "3");
        LunchActivity lunch = launch();
        assertEquals(Configure.USER_AGENT, HBConfig.USER_AGENT);
        assertEquals(app.getString(R.string.open_main), HBConfig.OPEN_MAIN);
        // Waits for the background fetch to store the version the backend reports; until then the
        // home URL isn't known.
        waitFor(() -> "v2".equals(stored("Web_Version")));
        // Back during the splash is consumed but doesn't finish the activity; only the step after
        // the delay finishes it.
        assertTrue(lunch.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(lunch.isFinishing());
        afterDelay();
        assertTrue(lunch.isFinishing());

        Intent welcome = nextStarted(WelcomeActivity.class);
        assertEquals(home, welcome.getStringExtra("HomeUrl"));
        Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get().findViewById(R.id.btn_tip).performClick();
        nextWebPage(home);

        // Second launch: the welcome page has already been passed, so the home page is expected
        // straight after the delay.
        launch();
        afterDelay();
        nextWebPage(home);
    }

    @Test
    public void imageAdIsStoredOnlyOnceItsImageLoads() throws Exception {
        // Backend answers 404 for a file it doesn't have, so this ad image never loads; only the
        // start logo is stored and Adv_Type stays 0.
        backend.settings.setProperty("resource_url", "missing.png");
        launch();
        waitFor(() -> MySysSharedpreferences.getBooleanPreferences(app, "Lunch_Image_Ready"));
        // Backend prefixes its own address to startLogo and _url values without "://", so a
        // setting of logo.png arrives as the full URL checked here.
        assertEquals(backend.address() + "logo.png", stored("Lunch_Image_Url"));
        assertEquals(0, MySysSharedpreferences.getIntPreferences(app, "Adv_Type"));

        // With an image that exists the ad is stored; Adv_Date is today because Backend fills an
        // empty ad_time setting with LocalDate.now().
        backend.settings.setProperty("resource_url", "ad.png");
        launch();
        waitFor(() -> MySysSharedpreferences.getIntPreferences(app, "Adv_Type") == 1);
        assertEquals("ad-1", stored("Adv_Id"));
        assertEquals(backend.address() + "ad.png", stored("Adv_Resource_Url"));
        assertEquals(backend.address() + "v2/index.html", stored("Adv_Jump_Url"));
        assertEquals(5, MySysSharedpreferences.getIntPreferences(app, "Adv_Time"));
        assertEquals(LocalDate.now().toString(), stored("Adv_Date"));
    }

    @Test
    public void videoAdIsStoredOnceDownloadedWithStorageAndAtOnceWithout() throws Exception {
        backend.settings.setProperty("types", "2");
        // A download answered with an error status stores nothing.
        backend.settings.setProperty("resource_url", "missing.mp4");
        launch();
        // The failed download leaves no ad key to poll, so the stored version marks that this
        // launch's fetch has run.
        waitFor(() -> "v2".equals(stored("Web_Version")));
        backend.settings.setProperty("resource_url", "ad.mp4");
        launch();
        waitFor(() -> stored("Adv_Date") != null);
        assertEquals(2, MySysSharedpreferences.getIntPreferences(app, "Adv_Type"));
        File saved = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/advResource.mp4");
        // Byte-for-byte equality with the served file shows the whole video was written to
        // external storage.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/www/ad.mp4")), Files.readAllBytes(saved.toPath()));
        assertTrue(MySysSharedpreferences.getBooleanPreferences(app, "Adv_Sdp"));

        saved.delete();
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // A new id lets the wait below tell this store apart from the record the earlier launch
        // left.
        backend.settings.setProperty("id", "ad-2");
        launch();
        Intent ask = nextStarted(PermissionActivity.class);
        // Answers the permission request as denied; the ad is then expected to be stored at once,
        // with no file and Adv_Sdp false.
        Robolectric.buildActivity(PermissionActivity.class, ask).setup().get().onRequestPermissionsResult(1,
                new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitFor(() -> "ad-2".equals(stored("Adv_Id")));
        assertFalse(MySysSharedpreferences.getBooleanPreferences(app, "Adv_Sdp"));
        assertFalse(saved.exists());
    }

    @Test
    public void storedAdOpensTheAdPageOnItsDayOnly() {
        // Stopped so no network answer replaces the seeded preferences; address() still gives the
        // old URL, which Configure.SERVER_ADDRESS keeps pointing at.
        backend.stop();
        MySysSharedpreferences.putStringPreferences(app, "Web_Version", "v1");
        MySysSharedpreferences.putIntPreferences(app, "Adv_Type", 2);
        MySysSharedpreferences.putStringPreferences(app, "Adv_Id", "ad-9");
        MySysSharedpreferences.putStringPreferences(app, "Adv_Resource_Url", "http://ads/ad.mp4");
        MySysSharedpreferences.putIntPreferences(app, "Adv_Time", 3);
        MySysSharedpreferences.putStringPreferences(app, "Adv_Date", LocalDate.now().toString());
        app.getSharedPreferences("Hybrid_wsy_version_code", 0).edit().putInt("code", 2019090718).apply();
        // With Adv_Date equal to today the launch is expected to open AdvActivity, passing each
        // stored ad field as an extra.
        launch();
        afterDelay();
        Intent adv = nextStarted(AdvActivity.class);
        assertEquals(backend.address() + "v1/index.html", adv.getStringExtra("webUrl"));
        assertEquals(2, adv.getIntExtra("advType", 0));
        assertEquals("ad-9", adv.getStringExtra("advId"));
        assertEquals("http://ads/ad.mp4", adv.getStringExtra("advResourceUrl"));
        assertEquals(3, adv.getIntExtra("advTime", 0));

        // Dated yesterday, the stored ad is passed over and the versioned web page opens instead.
        MySysSharedpreferences.putStringPreferences(app, "Adv_Date", LocalDate.now().minusDays(1).toString());
        launch();
        afterDelay();
        nextWebPage(backend.address() + "v1/index.html");
    }

    @Test
    public void noKnownVersionOpensTheErrorPageWhoseRetryRelaunches() {
        backend.stop();
        // No server and no stored Web_Version, so the launch is expected to end on
        // LunchErrorActivity.
        launch();
        afterDelay();
        LunchErrorActivity error = Robolectric.buildActivity(LunchErrorActivity.class, nextStarted(LunchErrorActivity.class)).setup().get();
        assertEquals(app.getString(R.string.net_error), ((TextView) error.findViewById(R.id.tv_tip)).getText().toString());
        error.findViewById(R.id.btn_tip).performClick();
        nextStarted(LunchActivity.class);
        assertTrue(error.isFinishing());
    }
}
