/*
 * Checks several hybrid helpers under Robolectric. WeChat sign-in goes through WxUtils and the
 * ShareSDK stub, and the user map has to come back RSA-encrypted and decrypt with the test's
 * private key. The other tests cover SoundUtil's play-on-load with a temporary volume raise,
 * AlarmReceive's notification, the image-loader option builders, and notifyActionActivity closing
 * itself.
 */
package com.welvilia.hybrid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welvilia.hybrid.R;
import com.welvilia.hybrid.util.alarm.AlarmReceive;
import com.welvilia.hybrid.util.app.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import cn.sharesdk.framework.ShareSDK;

@RunWith(RobolectricTestRunner.class)
public class HybridHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wechatLoginGivesTheCallerTheUserEncryptedForTheServer() throws Exception {
        // One-slot array so the lambda can hand its argument out.
        Map<String, Object>[] got = new Map[1];
        WxUtils.togoWexin(app, params -> got[0] = params);
        // No WeChat package is installed yet, so the not-installed toast is expected.
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering com.tencent.mm with the shadow package manager makes WeChat count as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        HashMap<String, Object> user = new HashMap<>();
        user.put("nickname", "小明");
        // The 200-character URL pushes the JSON past the 117 bytes one 1024-bit RSA PKCS#1 block
        // can hold, so the encrypted text must span several 128-byte blocks.
        user.put("headimgurl", "http://img.example/" + "a".repeat(200) + ".png");
        ShareSDK.setResult(user);
        WxUtils.togoWexin(app, params -> got[0] = params);
        ShareSDK.setResult(null);
        // Compared with Gson's rendering of the same map, so the app's JSON must match Gson's
        // output exactly, field order included.
        assertEquals(new Gson().toJson(user), decrypt((String) got[0].get("userInfo")));

        got[0] = null;
        // The stub's result is back to null, so sign-in fails: the failure toast shows and the
        // callback is never called.
        WxUtils.togoWexin(app, params -> got[0] = params);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertNull(got[0]);
    }

    /**
     * Decodes the Base64 PKCS#8 key from the test resources, decrypts each 128-byte block on its
     * own and joins the plain parts as UTF-8. An input length that isn't a multiple of 128 makes
     * the last doFinal reach past the array and throw.
     */
    private static String decrypt(String base64) throws Exception {
        byte[] key = Base64.getDecoder().decode(new String(HybridHelpersTest.class
                .getResourceAsStream("/rsa_private_key.txt").readAllBytes(), StandardCharsets.US_ASCII).trim());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
        byte[] data = Base64.getDecoder().decode(base64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 128) {
            out.write(cipher.doFinal(data, i, 128));
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void soundPlaysOnceLoadedAtTheVolumeFloorAndRestoresTheVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        SoundUtil sound = new SoundUtil(app);
        // Read by reflection from the private field sound_pool, so renaming that field breaks this
        // test.
        SoundPool pool = ReflectionHelpers.getField(sound, "sound_pool");
        // Any resource id: the shadow pool records it and doesn't decode it.
        sound.playSoundRaw(R.drawable.ic_launcher);
        // Before the load notice nothing plays and the volume is untouched.
        assertFalse(shadowOf(pool).wasResourcePlayed(R.drawable.ic_launcher));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        shadowOf(pool).notifyResourceLoaded(R.drawable.ic_launcher, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.drawable.ic_launcher));
        // The raised volume is expected halfway between max and 5, rounded down: with a max of 15
        // that is (15 + 5) / 2 = 10.
        assertEquals((max + 5) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A second sound while the first one's volume is raised still puts the user's volume back.
        sound.playSoundRaw(R.drawable.ic_launcher);
        shadowOf(pool).notifyResourceLoaded(R.drawable.ic_launcher, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The further five seconds give the delayed volume restore time to run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void alarmBroadcastPostsANotificationUnderItsIndex() {
        // Explicit intent to AlarmReceive; pend_index 7 is expected to become the notification id.
        app.sendBroadcast(new Intent(app, AlarmReceive.class).putExtra("title", "提醒").putExtra("content", "时间到了")
                .putExtra("pend_index", 7));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("提醒", shadowOf(notification).getContentTitle());
        assertEquals("时间到了", shadowOf(notification).getContentText());
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
    }

    @Test
    public void imageOptionsUseOneImageForEveryStateUnlessGivenTwo() {
        DisplayImageOptions one = AppUtil.getImageLoaderOptions(R.drawable.lunch);
        assertTrue(one.shouldShowImageOnLoading() && one.shouldShowImageForEmptyUri() && one.shouldShowImageOnFail());
        assertTrue(one.isCacheInMemory() && one.isCacheOnDisk());
        assertEquals(Bitmap.Config.RGB_565, one.getDecodingOptions().inPreferredConfig);

        // With these arguments the test expects no empty-URI or failure image and no memory cache,
        // but still disk caching.
        DisplayImageOptions two = AppUtil.getImageLoaderOptions(R.drawable.lunch, 0, false, true);
        assertFalse(two.shouldShowImageForEmptyUri() || two.shouldShowImageOnFail() || two.isCacheInMemory());
        assertTrue(two.isCacheOnDisk());
    }

    @Test
    public void notificationPageClosesAtOnce() {
        // setup() runs onCreate, so the activity is expected to be finishing by the time it is
        // created.
        assertTrue(Robolectric.buildActivity(notifyActionActivity.class).setup().get().isFinishing());
    }
}
