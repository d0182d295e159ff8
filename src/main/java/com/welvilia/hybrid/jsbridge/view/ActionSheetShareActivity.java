/*
 * Shows a translucent share sheet whose option pane animates in and out, and reports which share
 * target the user picked. The pane starts hidden and plays its entrance animation on the first
 * window focus, once its height is known. Each tap or back press plays a hide animation first.
 * When that ends, a message carrying 200 (cancel) or 201 (confirm) reaches the handler. The
 * handler sets the activity result, adding the stored `selected` code on confirm, and finishes.
 */
package com.welvilia.hybrid.jsbridge.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvilia.hybrid.R;
import com.welvilia.hybrid.base.FrmBaseActivity;
import com.welvilia.hybrid.util.ExpandAnimation;

public class ActionSheetShareActivity extends FrmBaseActivity implements View.OnClickListener
{

    /**
     * Option codes returned to the caller in the "selected" extra; values range from 1000 to 1009.
     */
    public static final int MINI_QR_IMG = 1009;
    public static final int WECHAT = 1000;
    public static final int WECHAT_MOMENT = 1001;
    public static final int QQ = 1003;
    public static final int QZONE = 1004;
    public static final int SINA = 1002;
    public static final int MINI_PROGRAM = 1008; // 小程序
    public static final int BROWSER = 1005;
    public static final int COPYLINK = 1006;
    public static final int REFRESH = 1007;
    public static int FROM_TYPE_WEBVIEW = 0x00;
    public static int FROM_TYPE_QRCORD = 0x01;

    /**
     * 推栏视图
     */
    LinearLayout pushLayout = null;
    /**
     * Keeps the entrance animation to a single run, because window focus can change many times
     * during the activity's life.
     */
    boolean paneShown = false;
    /**
     * Code of the tapped option, read by the handler when it confirms; stays 0 until an option is
     * tapped.
     */
    int selected = 0;

    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            // The type comes from the bundle built in gotoHandler: 200 cancels, 201 confirms, and
            // any other value is ignored.
            int type = msg.getData().getInt("type");
            switch (type)
            {
                case 200:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case 201:
                    Intent intent = getIntent();
                    // Reuses the launching intent, so the caller's own extras come back alongside
                    // "selected".
                    intent.putExtra("selected", selected);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.actionsheet_share_layout);
        findViewById(R.id.secMain).setOnClickListener(this);
        findViewById(R.id.llWechatMoment).setOnClickListener(this);
        findViewById(R.id.llWechatMiniProgram).setOnClickListener(this);
        findViewById(R.id.llQQ).setOnClickListener(this);
        findViewById(R.id.llQQZone).setOnClickListener(this);
        findViewById(R.id.llWechat).setOnClickListener(this);
        findViewById(R.id.llBrowser).setOnClickListener(this);
        findViewById(R.id.llCopyLink).setOnClickListener(this);
        findViewById(R.id.llRefresh).setOnClickListener(this);
        pushLayout = findViewById(R.id.pushLayout);
        // Kept invisible so the pane does not flash at its final position before the entrance
        // animation runs.
        pushLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Later focus gains return here, so the slide-in is not replayed.
        if (paneShown)
        {
            return;
        }
        paneShown = true;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pushLayout.getLayoutParams();
        // getHeight is only valid after layout, which is why this runs on focus rather than in
        // onCreate; the negative margin shifts the pane down by its full height before animating.
        params.bottomMargin = -pushLayout.getHeight();
        pushLayout.setVisibility(View.GONE);
        int duration = 300;
        ExpandAnimation expandAni = new ExpandAnimation(pushLayout, duration);
        pushLayout.startAnimation(expandAni);
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first)
    {
        super.onApplyThemeResource(theme, resid, first);
        // Forcing this style over the manifest theme keeps the window translucent and without a
        // title bar, so the calling screen stays visible behind the sheet.
        theme.applyStyle(android.R.style.Theme_Translucent_NoTitleBar, true);
    }

    @Override
    public void onBackPressed()
    {
        // Back does not finish at once; the pane animates out first and the activity then cancels.
        hidePane(200);
    }

    @Override
    public void onClick(View v)
    {
        // R.id values are not compile-time constants in a library module
        int id = v.getId();
        if (id == R.id.secMain)
        {
            // Tapping the area around the pane cancels, like back.
            hidePane(200);
        }
        else if (id == R.id.llWechatMoment)
        {
            // For example, tapping llWechatMoment stores 1001, and the caller receives
            // selected=1001 with RESULT_OK once the 300 ms hide animation ends.
            selected = WECHAT_MOMENT;
            hidePane(201);
        }
        else if (id == R.id.llQQ)
        {
            selected = QQ;
            hidePane(201);
        }
        else if (id == R.id.llQQZone)
        {
            selected = QZONE;
            hidePane(201);
        }
        else if (id == R.id.llWechat)
        {
            selected = WECHAT;
            hidePane(201);
        }
        else if (id == R.id.llBrowser)
        {
            selected = BROWSER;
            hidePane(201);
        }
        else if (id == R.id.llCopyLink)
        {
            selected = COPYLINK;
            hidePane(201);
        }
        else if (id == R.id.llRefresh)
        {
            selected = REFRESH;
            hidePane(201);
        }
        else if (id == R.id.llWechatMiniProgram)
        {
            selected = MINI_PROGRAM;
            hidePane(201);
        }
    }

    /**
     * Returns the given index directly with RESULT_OK, skipping the hide animation and the
     * handler.
     */
    void returnResult(int index)
    {
        Intent it = getIntent();
        it.putExtra("selected", index);
        setResult(RESULT_OK, it);
        finish();
    }

    private void gotoHandler(int type)
    {

        // The result is set on a later pass of the handler's message loop, after the animation
        // listener returns.
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putInt("type", type);
        msg.setData(data);
        handler.sendMessage(msg);

    }

    protected void hidePane(final int type)
    {
        ExpandAnimation hideAnimation = new ExpandAnimation(pushLayout, 300);
        hideAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            public void onAnimationEnd(Animation animation)
            {
                // The type passed to hidePane is captured here, so the outcome is decided only
                // once the animation has finished.
                gotoHandler(type);
            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            public void onAnimationStart(Animation animation)
            {
            }

        });
        pushLayout.startAnimation(hideAnimation);
    }
}
