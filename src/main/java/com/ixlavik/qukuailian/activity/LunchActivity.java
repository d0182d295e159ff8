/*
 * Runs the launch screen. It sets the hybrid config globals, asks for storage permission, reads
 * the ad saved on the previous launch, shows the cached or bundled launch image and requests fresh
 * start-up data. The response handler keeps the new launch image URL and H5 version, and it stores
 * the new ad only after its image or video is ready, so that ad shows on the next launch. Two
 * seconds after start, a posted task builds the home URL from the H5 version and goes to the error
 * screen, the welcome screen or the ad and web loader, then finishes. The new* fields are filled
 * by the response and permission callbacks; the old* fields come from preferences.
 */
package com.ixlavik.qukuailian.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixlavik.qukuailian.R;
import com.ixlavik.qukuailian.net.CallUtils;
import com.ixlavik.qukuailian.net.RetrofitUtils;
import com.ixlavik.qukuailian.util.BCUtil;
import com.ixlavik.qukuailian.util.Configure;
import com.welvilia.hybrid.base.FrmBaseActivity;
import com.welvilia.hybrid.util.HBConfig;
import com.welvilia.hybrid.util.MySysSharedpreferences;
import com.welvilia.hybrid.util.MyUtil;
import com.welvilia.hybrid.util.SharedpreferencesUtil;
import com.welvilia.hybrid.util.common.RuntimeUtil;
import com.welvilia.hybrid.util.permission.PermissionUtil;
import com.yanzhenjie.permission.Action;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LunchActivity extends FrmBaseActivity {

    //新拉取的信息、本地存储广告信息
    private String webVersion, newAdTime, newId, newResourceUrl, newJumpUrl, oldAdTime, oldId, oldResourceUrl, oldJumpUrl;
    private int newTime, oldTime;

    private Handler firstHandler = new Handler();
    private ImageView lunchImageView;

    /**
     * Type 3 means no ad here; toQuickWebLoader shows an ad only for 1 (image) or 2 (video).
     */
    private int oldType = 3;
    private boolean oldIfSDCardPermission = false;
    private int newType = 3;
    private boolean newIfSDCardPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lunch);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            getWindow().setNavigationBarColor(Color.BLACK);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // 设置不被系统盖住
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        initConfig();
        init();
    }

    private void initConfig(){
        HBConfig.USER_AGENT = Configure.USER_AGENT;
        HBConfig.OPEN_MAIN = getString(R.string.open_main);
        HBConfig.SERVER_URL = Configure.getServerUrl();
    }

    private void init() {
        //申请SD卡对应权限
        checkSDCardPermission();

        //获取本地存储广告信息
        oldType = MySysSharedpreferences.getIntPreferences(this, "Adv_Type");
        oldId = MySysSharedpreferences.getStringPreferences(this, "Adv_Id");
        oldResourceUrl = MySysSharedpreferences.getStringPreferences(this, "Adv_Resource_Url");
        oldJumpUrl = MySysSharedpreferences.getStringPreferences(this, "Adv_Jump_Url");
        oldTime = MySysSharedpreferences.getIntPreferences(this, "Adv_Time");
        oldIfSDCardPermission = MySysSharedpreferences.getBooleanPreferences(this, "Adv_Sdp");
        oldAdTime = MySysSharedpreferences.getStringPreferences(this, "Adv_Date");

        // A stored type of 0 becomes 3 (no ad), and a stored time of 0 becomes a five-second
        // countdown.
        if (oldType == 0) {
            oldType = 3;
        }
        if (oldTime == 0) {
            oldTime = 5;
        }


        lunchImageView = findViewById(R.id.iv_lunchpicture_lunch_activity);
        showLunchImage();
        //html版本控制
        firstHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String homeUrl = Configure.getServerUrl();

                if (!MyUtil.isEmpty(webVersion)) {
                    // Example: with webVersion v2, the segment /blockchain/ in the server URL
                    // becomes /v2/.
                    homeUrl = homeUrl.replace("/blockchain/", "/"+webVersion+"/");
                } else {
                    String oldVersion = MySysSharedpreferences.getStringPreferences(LunchActivity.this, "Web_Version");
                    if (!MyUtil.isEmpty(oldVersion)) {
                        homeUrl = homeUrl.replace("/blockchain/", "/"+oldVersion+"/");
                    }else{
                        Intent netErrorIntent = new Intent(LunchActivity.this, LunchErrorActivity.class);
                        startActivity(netErrorIntent);
                        finish();
                        return;
                    }
                }

                // A version code above the stored one means the first start after an install or
                // update. It is stored and the welcome screen gets the home URL, with no ad shown;
                // later starts compare equal and go straight on.
                if(Configure.ifHaveWelcome){
                    int versionCode = RuntimeUtil.getVersionCode(LunchActivity.this);
                    int lastVersionCode = SharedpreferencesUtil.getIntPreferences(LunchActivity.this, "Hybrid_wsy_version_code", "code");
                    if (versionCode <= lastVersionCode) {
                        toQuickWebLoader(homeUrl);
                    } else {
                        SharedpreferencesUtil.putIntPreferences(LunchActivity.this, "Hybrid_wsy_version_code", "code", versionCode);
                        Intent welcomeIntent = new Intent(LunchActivity.this, WelcomeActivity.class);
                        welcomeIntent.putExtra("HomeUrl", homeUrl);
                        startActivity(welcomeIntent);
                    }
                }else{
                    toQuickWebLoader(homeUrl);
                }
                // Reached on every branch except the error one, which has already finished and
                // returned.
                finish();
            }
        }, 2000);

    }

    private void toQuickWebLoader(String url) {
        //广告日期距今是否已超过24小时
        int adShowFlag = 1;
        // ad_time is parsed as midnight of a "yyyy-MM-dd" date. The ad shows only while that
        // midnight is later than now minus 24 h, which lasts until the end of that day. If parsing
        // throws, adShowFlag stays 1 and the ad still shows.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            long lastAdShowTime = dateFormat.parse(oldAdTime).getTime();
            long dayAgoTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
            //广告日期超过24小时则不再显示
            if (dayAgoTime >= lastAdShowTime) {
                adShowFlag = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The ad uses the old* values, so a new ad fetched during this launch appears only on the
        // next one.
        if ((oldType == 1 || oldType == 2) && adShowFlag != 0) {
            Intent advIntent = new Intent(LunchActivity.this, AdvActivity.class);
            // Tells AdvActivity to play the downloaded local file instead of the remote URL.
            advIntent.putExtra("sdCardPermission", oldIfSDCardPermission);
            advIntent.putExtra("webUrl", url);
            advIntent.putExtra("advType", oldType);
            advIntent.putExtra("advId", oldId);
            advIntent.putExtra("advResourceUrl", oldResourceUrl);
            advIntent.putExtra("advJumpUrl", oldJumpUrl);
            advIntent.putExtra("advTime", oldTime);
            startActivity(advIntent);
        } else {
            BCUtil.toQuickWebLoader(this, url);
        }

    }

    private void checkSDCardPermission() {
        String[] permissionArray = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionUtil.getPermission(this, new Action() {
            @Override
            public void onAction(List<String> permissions) {
                newIfSDCardPermission = true;
            }
        }, new Action() {
            @Override
            public void onAction(List<String> permissions) {
                newIfSDCardPermission = false;
            }
        }, permissionArray);
    }

    private void downVideoFile() {
        // Without storage permission nothing is downloaded. The ad info is saved anyway, and
        // AdvActivity later streams the video from its URL.
        if (newIfSDCardPermission) {
            RetrofitUtils.createApi(CallUtils.DownloadApiService.class).
                    downloadFile(newResourceUrl).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    ResponseBody body = response.body();
                    // An error status brings no body, and the old settings stay.
                    if (body == null) {
                        return;
                    }
                    FileOutputStream fos = null;
                    try {
                        InputStream is = body.byteStream();
                        // 文件存储路径
                        File appDir = new File(Environment.getExternalStorageDirectory(), getPackageName());
                        if (!appDir.exists()) {
                            appDir.mkdir();
                        }
                        String[] fileTypeArr = newResourceUrl.split("\\.");
                        // The name matches what AdvActivity builds: advResource plus the text
                        // after the last dot of the URL. Each new video with the same extension
                        // overwrites the previous file.
                        File file = new File(appDir, "advResource." + fileTypeArr[fileTypeArr.length - 1]);
                        fos = new FileOutputStream(file);
                        BufferedInputStream bis = new BufferedInputStream(is);
                        byte[] buffer = new byte[1024];
                        int len;
                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // stream.
                        while ((len = bis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            fos.flush();
                        }
                        fos.close();
                        bis.close();
                        is.close();
                        // Saving happens only after the whole body is written. An IOException
                        // skips it, so the stored ad stays the earlier one.
                        saveAdvInfo();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // A failed read or write closes the response and the file too.
                        body.close();
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {

                }
            });
        } else {
            saveAdvInfo();
        }
    }

    private void showLunchImage() {
        String lunchImageUrl = MySysSharedpreferences.getStringPreferences(this, "Lunch_Image_Url");
        boolean imgState = MySysSharedpreferences.getBooleanPreferences(this, "Lunch_Image_Ready");
        // The ready flag is set only after a server logo has loaded once, so the first launch uses
        // the bundled image.
        if (imgState) {
            Glide.with(getApplicationContext()).load(lunchImageUrl).into(lunchImageView);
        } else {
            Glide.with(getApplicationContext()).load(R.drawable.lunch).into(lunchImageView);
        }
        //开屏广告、h5版本向服务器拉取
        RetrofitUtils.Request(LunchActivity.this, 1, RetrofitUtils.createApi(CallUtils.index.class)
                .getCall("show_start_logo", "get_img"), handler);
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            if (type == 1) {
                if (state == 0) {
                    String resultInfo = msg.getData().getString("content");
                    try {
                        JSONObject obj = new JSONObject(resultInfo);
                        final JSONObject result = obj.getJSONObject("result");
                        // Any missing key throws JSONException and skips every step after it. For
                        // example, a missing startLogo leaves the version and the ad unchanged.
                        final String imgUrl = result.getString("startLogo");
                        Glide.with(getApplicationContext()).
                                asBitmap().load(imgUrl).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap,
                                                        Transition<? super Bitmap> transition) {
                                // The URL and flag are stored only once the bitmap has loaded, so
                                // showLunchImage switches to a new logo only after it has loaded
                                // here.
                                MySysSharedpreferences.putBooleanPreferences(LunchActivity.this, "Lunch_Image_Ready", true);
                                MySysSharedpreferences.putStringPreferences(LunchActivity.this, "Lunch_Image_Url", imgUrl);
                            }
                        });

                        webVersion = result.getString("h5Version");
                        // Stored at once so that a later launch can fall back to it when the
                        // request is slow or fails.
                        MySysSharedpreferences.putStringPreferences(LunchActivity.this, "Web_Version", webVersion);

                        newType = result.getInt("types");
                        newId = result.getString("id");
                        newResourceUrl = result.getString("resource_url");
                        newJumpUrl = result.getString("jump_url");
                        newTime = result.getInt("time");
                        newAdTime = result.getString("ad_time");

                        if (newType == 1) {
                            // A matching id means this image was already fetched. A new one is
                            // preloaded and saved only when it loads, so a failed load keeps the
                            // old ad.
                            if (newId.equals(oldId)) {
                                saveAdvInfo();
                            } else {
                                Glide.with(getApplicationContext()).
                                        asBitmap().load(newResourceUrl).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap,
                                                                Transition<? super Bitmap> transition) {
                                        saveAdvInfo();
                                    }
                                });
                            }
                        } else if (newType == 2) {
                            // A matching id reuses the earlier download. A new id goes through
                            // downVideoFile, which saves after the file is written, or at once
                            // when there is no permission.
                            if (newId.equals(oldId)) {
                                saveAdvInfo();
                            } else {
                                downVideoFile();
                            }
                        } else if (newType == 3) {
                            // Saving type 3 switches the ad off for the next launch; any other
                            // type saves nothing.
                            saveAdvInfo();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private void saveAdvInfo() {
        // Writes each new* field to the keys that init reads into the old* fields on the next
        // launch.
        MySysSharedpreferences.putIntPreferences(LunchActivity.this, "Adv_Type", newType);
        MySysSharedpreferences.putStringPreferences(LunchActivity.this, "Adv_Id", newId);
        MySysSharedpreferences.putStringPreferences(LunchActivity.this, "Adv_Resource_Url", newResourceUrl);
        MySysSharedpreferences.putStringPreferences(LunchActivity.this, "Adv_Jump_Url", newJumpUrl);
        MySysSharedpreferences.putIntPreferences(LunchActivity.this, "Adv_Time", newTime);
        MySysSharedpreferences.putBooleanPreferences(LunchActivity.this, "Adv_Sdp", newIfSDCardPermission);
        MySysSharedpreferences.putStringPreferences(LunchActivity.this, "Adv_Date", newAdTime);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed, so the launch screen can't be left before the two-second task
            // routes onward.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
