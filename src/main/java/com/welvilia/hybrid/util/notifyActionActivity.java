/*
 * An activity that closes itself as soon as it is created, once the base activity's setup has run.
 */
package com.welvilia.hybrid.util;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Bundle;

import com.welvilia.hybrid.base.FrmBaseActivity;

import java.util.List;

public class notifyActionActivity extends FrmBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after the base setup, so the activity closes without waiting for any user
        // input.
        this.finish();
    }

    protected void moveToFront() {
        // Integer.MAX_VALUE asks for as many running tasks as the platform will return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                    .getRunningTasks(Integer.MAX_VALUE);
            for (int i = 0; i < runningTaskInfos.size(); i++) {
            }
        }
    }
}
