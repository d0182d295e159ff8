/*
 * Shows one full-screen start-up ad, either a muted looping video or an image, built from intent
 * extras, then hands over to the web page in webUrl. A one-second Handler tick counts advTime down
 * on the skip label and calls toQuickWebLoader at zero, and tapping the skip label does the same
 * at once. Tapping the ad opens advJumpUrl in QuickWebLoader, stops the countdown and sets
 * ifClick, so coming back to this screen moves on through onResume. The server is told the ad was
 * shown at start and clicked on tap.
 */
package com.ixlavik.qukuailian.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixlavik.qukuailian.R;
import com.ixlavik.qukuailian.net.CallUtils;
import com.ixlavik.qukuailian.net.RetrofitUtils;
import com.ixlavik.qukuailian.util.BCUtil;
import com.welvilia.hybrid.base.FrmBaseActivity;
import com.welvilia.hybrid.bean.QuickBean;
import com.welvilia.hybrid.jsbridge.view.QuickWebLoader;
import com.welvilia.hybrid.myview.AdvVideoView;
import com.welvilia.hybrid.myview.ToastUtil;
import com.welvilia.hybrid.util.security.MD5Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AdvActivity extends FrmBaseActivity {

    //广告ID、广告跳转链接、广告资源地址、广告结束后打开的页面、广告类型、广告倒计时、SD卡读取状态
    private String advId, advJumpUrl, advResourceUrl, webUrl;
    /**
     * advType 2 means video and any other value takes the image branch; the intent default of 1
     * replaces the initial 3.
     */
    private int advType = 3, advTime;
    private boolean sdCardPermission;

    private FrameLayout allFrameLayout;
    private AdvVideoView advVideoView;
    private ImageView advImageView;
    private TextView passTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ifClick is set only after the ad was tapped, so this runs when the user comes back from
        // the ad page and not on the first resume.
        if(ifClick){
            toQuickWebLoader();
        }
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            getWindow().setNavigationBarColor(Color.BLACK);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // 设置不被系统盖住
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        //初始化全部布局并设置事件
        allFrameLayout = findViewById(R.id.fl_all_adv_activity);
        allFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty jump URL makes the tap do nothing. Only http and https links open;
                // anything else shows a toast.
                if (!TextUtils.isEmpty(advJumpUrl)) {
                    if (advJumpUrl.startsWith("http://") || advJumpUrl.startsWith("https://")) {
                        Intent intent = new Intent(AdvActivity.this, QuickWebLoader.class);
                        QuickBean bean = new QuickBean(advJumpUrl);
                        bean.pageStyle = 1;
                        bean.isShowClose = 0;
                        intent.putExtra("bean", bean);
                        AdvActivity.this.startActivity(intent);
                        // Cancels the countdown so it can't navigate away while the ad page is
                        // open; ifClick then lets onResume finish the hand-over.
                        handler.removeCallbacksAndMessages(null);
                        ifClick = true;
                        advShowType("2");
                    } else {
                        ToastUtil.toastShort(getActivity(), getResources().getString(R.string.url_error));
                    }
                }
            }
        });

        //广告为视频、图片
        advVideoView = findViewById(R.id.iv_video_adv_activity);
        advImageView = findViewById(R.id.iv_img_adv_activity);

        passTextView = findViewById(R.id.tv_pass_adv_activity);
        passTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toQuickWebLoader();
            }
        });

        //初始化
        sdCardPermission = getIntent().getBooleanExtra("sdCardPermission", false);
        webUrl = getIntent().getStringExtra("webUrl");
        advType = getIntent().getIntExtra("advType", 1);
        advId = getIntent().getStringExtra("advId");
        advResourceUrl = getIntent().getStringExtra("advResourceUrl");
        advJumpUrl = getIntent().getStringExtra("advJumpUrl");
        advTime = getIntent().getIntExtra("advTime", 5);
        setPassTime();

        if (advType == 2) {
            advVideoView.setVisibility(View.VISIBLE);
            advImageView.setVisibility(View.GONE);
            String videoPath = advResourceUrl;
            // With storage permission the video plays from the file LunchActivity downloaded,
            // named from the text after the last dot of the URL. For example, a URL ending in .mp4
            // gives advResource.mp4 in a folder named after the package.
            if (sdCardPermission) {
                String[] fileTypeArr = advResourceUrl.split("\\.");
                videoPath = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/" + "advResource." + fileTypeArr[fileTypeArr.length - 1];
            }
            advVideoView.setVideoPath(videoPath);
            //视频播放
            advVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Volume 0 on both channels mutes the video, and looping keeps it playing for
                    // the whole countdown.
                    mp.setVolume(0, 0);
                    mp.start();
                    mp.setLooping(true);
                }
            });
        } else {
            advVideoView.setVisibility(View.GONE);
            advImageView.setVisibility(View.VISIBLE);
            //图片加载
            Glide.with(getApplicationContext()).load(advResourceUrl).into(advImageView);
        }

        // Trace with advTime 5: the label first shows 5, and each tick subtracts one and reposts,
        // showing 4, 3, 2, 1. The fifth tick reaches 0 and leaves, about five seconds in. A value
        // of 0 or below leaves after the first tick.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                advTime--;
                if (advTime > 0) {
                    handler.postDelayed(this, TIME);
                    setPassTime();
                } else {
                    toQuickWebLoader();
                }
            }
        }, TIME);
        // Type "1" reports the ad as shown; the tap handler sends "2".
        advShowType("1");
    }

    private void advShowType(String type) {
        try {
            // Formatting and parsing with "yyyy-MM-dd HH:mm" drops seconds and millis, so 12:34:56
            // becomes 12:34:00. times is that instant in whole seconds, and the MD5 signs
            // "id=<advId>&times=<seconds>&type=<type>".
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date now = df.parse(df.format(System.currentTimeMillis()));
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);

            String tempMdString = "id=" + advId + "&times=" + cal.getTimeInMillis() / 1000 + "&type=" + type;
            // The reply only reaches webHandler, which hides the loading view; the response
            // content is not otherwise used.
            RetrofitUtils.Request(this, 2, RetrofitUtils.createApi(CallUtils.advShowType.class)
                    .getCall("advert", "startAdConsume", advId, type, MD5Util.MD5(tempMdString)), webHandler);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void setPassTime() {
        passTextView.setText(advTime + getResources().getString(R.string.pass_adv));
    }

    private void toQuickWebLoader() {
        // Pending ticks are removed first so the countdown can't call this again after the skip or
        // the tap-and-return path has already moved on.
        handler.removeCallbacksAndMessages(null);
        BCUtil.toQuickWebLoader(this, webUrl);
        finish();
    }

    public Handler webHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
        }
    };

    private boolean ifClick = false;

    Handler handler = new Handler();
    /**
     * Countdown tick length in milliseconds.
     */
    private int TIME = 1000;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed, so the ad can only be left through the skip label, the countdown,
            // or the tap-and-return path.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
