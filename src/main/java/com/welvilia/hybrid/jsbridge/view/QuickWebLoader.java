/*
 * Hosts one web page in a WebView configured from the QuickBean in the starting intent. onCreate
 * sets the title bar and close button visibility, appends HBConfig.USER_AGENT to the user agent
 * and loads bean.url, and the page's title feeds the title view. The share button opens
 * ActionSheetShareActivity for a result, and onActivityResult maps the chosen action to reload,
 * copy link, open in a browser, or a ShareSDK share of the current title and URL.
 */
package com.welvilia.hybrid.jsbridge.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvilia.hybrid.R;
import com.welvilia.hybrid.base.FrmBaseActivity;
import com.welvilia.hybrid.bean.QuickBean;
import com.welvilia.hybrid.myview.ToastUtil;
import com.welvilia.hybrid.util.HBConfig;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Web page container opened with a QuickBean in the extra "bean". pageStyle 1 shows a title bar
 * with back, the page's title and share (close too when isShowClose is 1); any other pageStyle
 * fills the screen with the page. Links stay inside, and back walks the page history first.
 */
public class QuickWebLoader extends FrmBaseActivity implements View.OnClickListener {

    /**
     * Request code that tells the share sheet's result apart in onActivityResult.
     */
    private static final int REQUEST_SHARE = 1;

    private WebView webView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_web_loader);
        // The bean comes from a Serializable extra, so the caller must put it under "bean", as
        // BCUtil.toQuickWebLoader does.
        QuickBean bean = (QuickBean) getIntent().getSerializableExtra("bean");
        // Only pageStyle 1 shows the title bar; 0, the default for a bean built from just a URL,
        // hides it so the page fills the screen.
        findViewById(R.id.title_bar).setVisibility(bean.pageStyle == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_close).setVisibility(bean.isShowClose == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);

        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Appending rather than replacing keeps the WebView's default agent, so pages see it
        // followed by a space and the app's own marker.
        settings.setUserAgentString(settings.getUserAgentString() + " " + HBConfig.USER_AGENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the WebView load every link itself instead of handing it
                // to another app.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Runs each time the page reports a title, so the bar follows navigation inside
                // the page.
                titleView.setText(title);
            }
        });
        webView.loadUrl(bean.url);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // The title bar's back goes through onBackPressed so it walks the page history just
            // like the system back key.
            onBackPressed();
        } else if (id == R.id.btn_close) {
            finish();
        } else if (id == R.id.btn_share) {
            startActivityForResult(new Intent(this, ActionSheetShareActivity.class), REQUEST_SHARE);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page's own history first; only when there is none left does the
        // page close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sheet and any other request are ignored; on RESULT_OK the data is expected
        // to carry the "selected" extra.
        if (requestCode != REQUEST_SHARE || resultCode != RESULT_OK) {
            return;
        }
        // The URL is read once, after the sheet closes, so every action uses the page currently
        // shown.
        String url = webView.getUrl();
        switch (data.getIntExtra("selected", 0)) {
            case ActionSheetShareActivity.REFRESH:
                webView.reload();
                break;
            case ActionSheetShareActivity.COPYLINK:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(webView.getTitle(), url));
                ToastUtil.toastShort(this, getString(R.string.link_copied));
                break;
            case ActionSheetShareActivity.BROWSER:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            case ActionSheetShareActivity.WECHAT:
                share(Wechat.NAME, Platform.SHARE_WEBPAGE);
                break;
            case ActionSheetShareActivity.WECHAT_MOMENT:
                share(WechatMoments.NAME, Platform.SHARE_WEBPAGE);
                break;
            case ActionSheetShareActivity.MINI_PROGRAM:
                // The mini-program share goes through the Wechat platform, differing only in share
                // type.
                share(Wechat.NAME, Platform.SHARE_WXMINIPROGRAM);
                break;
            case ActionSheetShareActivity.QQ:
                share(QQ.NAME, Platform.SHARE_WEBPAGE);
                break;
            case ActionSheetShareActivity.QZONE:
                share(QZone.NAME, Platform.SHARE_WEBPAGE);
                break;
            default:
                break;
        }
    }

    /** Shares the page's title and link; the outcome shows as a toast. */
    private void share(String platformName, int shareType) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(webView.getTitle());
        params.setUrl(webView.getUrl());
        params.setShareType(shareType);
        Platform platform = ShareSDK.getPlatform(platformName);
        // The listener is set before share is called; results are routed through toast, which
        // posts to the UI thread, so a callback from any thread can show them.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                toast(R.string.share_done);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                toast(R.string.share_failed);
            }

            // A cancelled share shows nothing.
            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        platform.share(params);
    }

    private void toast(final int text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.toastShort(QuickWebLoader.this, getString(text));
            }
        });
    }
}
