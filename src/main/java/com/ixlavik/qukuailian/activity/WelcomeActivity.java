/*
 * Welcome page on the same tip layout as the error page: it shows the welcome text and an enter
 * button that opens the URL from the "HomeUrl" extra in the web page container, then finishes.
 */
package com.ixlavik.qukuailian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlavik.qukuailian.R;
import com.ixlavik.qukuailian.util.BCUtil;
import com.welvilia.hybrid.base.FrmBaseActivity;

/**
 * Shown once after an install or upgrade; its button goes on to the home page in "HomeUrl".
 */
public class WelcomeActivity extends FrmBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);
        ((TextView) findViewById(R.id.tv_tip)).setText(R.string.welcome);
        Button enter = findViewById(R.id.btn_tip);
        enter.setText(R.string.enter_home);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing "HomeUrl" extra reads as null and is passed on as the QuickBean url;
                // finishing afterwards keeps back from the home page from landing here again.
                BCUtil.toQuickWebLoader(WelcomeActivity.this, getIntent().getStringExtra("HomeUrl"));
                finish();
            }
        });
    }
}
