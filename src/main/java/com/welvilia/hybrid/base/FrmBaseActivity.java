package com.welvilia.hybrid.base;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Base page of the app. It owns the loading indicator that a running request shows.
 */
public class FrmBaseActivity extends Activity {

    private ProgressDialog loading;

    public Activity getActivity() {
        return this;
    }

    public void showLoading() {
        if (loading == null && !isFinishing()) {
            loading = ProgressDialog.show(this, null, null, true, true);
        }
    }

    public void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
