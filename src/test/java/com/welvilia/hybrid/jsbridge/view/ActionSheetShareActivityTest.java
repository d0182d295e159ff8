/*
 * Opens the share sheet with a focus change and 400 ms of looper time so its pane slides up, then
 * checks each way out. A target finishes with RESULT_OK and that target's code under the selected
 * extra, while back or a tap on secMain finishes with RESULT_CANCELED. Every check waits for the
 * slide-out before expecting the activity to finish.
 */
package com.welvilia.hybrid.jsbridge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.welvilia.hybrid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActionSheetShareActivityTest {

    private ActionSheetShareActivity openSheet() {
        ActivityController<ActionSheetShareActivity> controller = Robolectric.buildActivity(ActionSheetShareActivity.class).setup();
        // Window focus is delivered before the looper runs, since the test expects the slide-in to
        // be complete once slide() returns.
        controller.windowFocusChanged(true);
        slide();
        return controller.get();
    }

    private void slide() {
        // 400 ms of main-looper time, taken as long enough for the slide animation in either
        // direction.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void paneSlidesInAndEachTargetReturnsItsCode() {
        // Each row pairs a clickable view's id with the code expected back in the result intent.
        int[][] targets = {{R.id.llWechat, ActionSheetShareActivity.WECHAT},
                {R.id.llWechatMoment, ActionSheetShareActivity.WECHAT_MOMENT},
                {R.id.llWechatMiniProgram, ActionSheetShareActivity.MINI_PROGRAM},
                {R.id.llQQ, ActionSheetShareActivity.QQ}, {R.id.llQQZone, ActionSheetShareActivity.QZONE},
                {R.id.llBrowser, ActionSheetShareActivity.BROWSER}, {R.id.llCopyLink, ActionSheetShareActivity.COPYLINK},
                {R.id.llRefresh, ActionSheetShareActivity.REFRESH}};
        for (int[] target : targets) {
            // A new sheet for each target, because each click finishes the sheet before it.
            ActionSheetShareActivity sheet = openSheet();
            View pane = sheet.findViewById(R.id.pushLayout);
            assertEquals(View.VISIBLE, pane.getVisibility());
            // A bottom margin of 0 is the fully slid-in position.
            assertEquals(0, ((ViewGroup.MarginLayoutParams) pane.getLayoutParams()).bottomMargin);
            sheet.findViewById(target[0]).performClick();
            slide();
            assertEquals(View.GONE, pane.getVisibility());
            assertTrue(sheet.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
            assertEquals(target[1], shadowOf(sheet).getResultIntent().getIntExtra("selected", 0));
        }
    }

    @Test
    public void backAndATapOutsideCancelOnceThePaneHasSlidOut() {
        ActionSheetShareActivity sheet = openSheet();
        sheet.onBackPressed();
        // Back only starts the slide-out; the activity finishes when the animation ends.
        assertFalse(sheet.isFinishing());
        slide();
        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sheet).getResultCode());

        sheet = openSheet();
        sheet.findViewById(R.id.secMain).performClick();
        slide();
        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sheet).getResultCode());
    }
}
