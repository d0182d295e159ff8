/*
 * Error page with one retry button: it reuses the shared tip layout, shows the network-error text,
 * and on retry starts LunchActivity afresh and finishes itself, so the launch sequence runs again
 * from the start.
 */
package com.ixlavik.qukuailian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlavik.qukuailian.R;
import com.welvilia.hybrid.base.FrmBaseActivity;

/**
 * Shown when no H5 version is known; retry goes back to the launch screen.
 */
public class LunchErrorActivity extends FrmBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);
        ((TextView) findViewById(R.id.tv_tip)).setText(R.string.net_error);
        Button retry = findViewById(R.id.btn_tip);
        retry.setText(R.string.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LunchErrorActivity.this, LunchActivity.class));
                // Finishing after starting the launch screen keeps this page out of the back
                // stack, so back from the relaunched screen can't return here.
                finish();
            }
        });
    }
}
