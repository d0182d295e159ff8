/*
 * Opens QuickWebLoader with a QuickBean carrying the page URL, pageStyle and isShowClose. It
 * checks the WebView setup and title bar, back handling through page history, and what each
 * share-sheet choice does. Sheet choices are fed in as activity results shaped like those
 * ActionSheetShareActivity returns, so the sheet itself never runs. Sharing goes through the
 * ShareSDK stub, whose static result decides between the done and failed toasts.
 */
package com.welvilia.hybrid.jsbridge.view;

import static com.ixlavik.qukuailian.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.welvilia.hybrid.R;
import com.welvilia.hybrid.bean.QuickBean;
import com.welvilia.hybrid.util.HBConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class QuickWebLoaderTest {

    /**
     * Robolectric's WebView only records the loaded URL, so nothing has to answer at this address.
     */
    private static final String URL = "http://127.0.0.1:1/v2/index.html";

    private QuickWebLoader open(int pageStyle, int isShowClose) {
        QuickBean bean = new QuickBean(URL);
        bean.pageStyle = pageStyle;
        bean.isShowClose = isShowClose;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickWebLoader.class).putExtra("bean", bean);
        return Robolectric.buildActivity(QuickWebLoader.class, intent).setup().get();
    }

    @Test
    public void pageLoadsWithTheAppUserAgentAndTheTitleBarItsBeanAsks() {
        // A static value, so it is assigned before open; the page is expected to append it, after
        // a space, to the WebView's own agent string.
        HBConfig.USER_AGENT = "haoduola/test";
        QuickWebLoader home = open(0, 0);
        WebView web = home.findViewById(R.id.web_view);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" haoduola/test"));
        // pageStyle 0 hides the title bar; 1 shows it, and isShowClose 1 also shows the close
        // button.
        assertEquals(View.GONE, home.findViewById(R.id.title_bar).getVisibility());

        QuickWebLoader adLink = open(1, 0);
        assertEquals(View.VISIBLE, adLink.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.GONE, adLink.findViewById(R.id.btn_close).getVisibility());
        assertEquals(View.VISIBLE, open(1, 1).findViewById(R.id.btn_close).getVisibility());
    }

    @Test
    public void backWalksThePageHistoryBeforeClosing() {
        QuickWebLoader page = open(1, 0);
        WebView web = page.findViewById(R.id.web_view);
        shadowOf(web).setCanGoBack(true);
        // With history to go back to, the back button steps back once instead of closing the page.
        page.findViewById(R.id.btn_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void shareSheetTargetsActOnThePage() {
        QuickWebLoader page = open(1, 0);
        WebView web = page.findViewById(R.id.web_view);
        page.findViewById(R.id.btn_share).performClick();
        ShadowActivity shadow = shadowOf(page);
        Intent sheet = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ActionSheetShareActivity.class.getName(), sheet.getComponent().getClassName());

        // A cancelled sheet is expected to do nothing; the reload count of exactly 1 below shows
        // it didn't reload.
        shadow.receiveResult(sheet, Activity.RESULT_CANCELED, null);
        choose(page, sheet, ActionSheetShareActivity.REFRESH);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        choose(page, sheet, ActionSheetShareActivity.COPYLINK);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(page, sheet, ActionSheetShareActivity.BROWSER);
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());

        // The stub's result is null here, so QQ's share reports onError and the failed toast
        // shows, while the stub still records the params.
        choose(page, sheet, ActionSheetShareActivity.QQ);
        assertEquals(page.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(URL, ShareSDK.getPlatform(QQ.NAME).getLastShare().getUrl());

        // An empty map lets the stub complete; it is cleared straight after so later calls fail
        // again.
        ShareSDK.setResult(new HashMap<>());
        choose(page, sheet, ActionSheetShareActivity.MINI_PROGRAM);
        ShareSDK.setResult(null);
        assertEquals(page.getString(R.string.share_done), ShadowToast.getTextOfLatestToast());
        Platform.ShareParams shared = ShareSDK.getPlatform(Wechat.NAME).getLastShare();
        assertEquals(URL, shared.getUrl());
        // The mini-program share goes through the Wechat platform, titled with the page's title.
        assertEquals(web.getTitle(), shared.getTitle());
        assertEquals(Platform.SHARE_WXMINIPROGRAM, shared.getShareType());
    }

    private void choose(QuickWebLoader page, Intent sheet, int target) {
        // Same shape as the sheet's own result: RESULT_OK with the code under "selected".
        shadowOf(page).receiveResult(sheet, Activity.RESULT_OK, new Intent().putExtra("selected", target));
    }
}
