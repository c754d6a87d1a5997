/*
 * Shows the splash layout, then after DELAY milliseconds opens the main screen and finishes
 * itself, so back does not return here.
 */
package com.jalvinia.activity;

import android.os.Handler;
import android.view.View;

import com.jalvinia.R;
import com.jalvinia.utils.StringUtil;

/**
 * 启动页：停留片刻后进入主页
 */
public class WelcomeActivity extends BaseActivity {

    private static final long DELAY = 1500;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // A Handler built without a looper uses the current thread's looper, so the runnable runs
        // on the thread that called initData.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StringUtil.startActivity(WelcomeActivity.this, MainActivity.class);
                finish();
            }
        }, DELAY);
    }

    @Override
    protected void processClick(View v) {
    }
}
