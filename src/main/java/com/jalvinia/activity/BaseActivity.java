/*
 * Base for the app's pages. onCreate fixes the setup order: initView must inflate and inject views
 * before initListener uses them, and initData comes last. Every click goes to processClick first,
 * then falls back to the back icon handling. The back key goes through afterBackClick before the
 * default handling.
 */
package com.jalvinia.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.Gson;
import com.jalvinia.R;
import com.lidroid.xutils.HttpUtils;

import org.json.JSONException;

/**
 * 页面基类：initView（setContentView 与注入）→ initListener → initData，点击交给 processClick，返回图标兜底返回
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * A Gson instance and an HttpUtils instance for subclasses, created fresh for each page.
     */
    protected Gson gson = new Gson();
    protected HttpUtils utils = new HttpUtils();
    protected JalviNiaApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken before the init steps, so subclasses can use application in any of them.
        application = JalviNiaApplication.getInstance();
        initView();
        initListener();
        initData();
    }

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    protected abstract void processClick(View v) throws JSONException;

    @Override
    public void onClick(View v) {
        try {
            // A JSONException from a subclass handler is only printed, and the back icon check
            // below still runs.
            processClick(v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 返回图标：页面自己没有关闭时按返回键处理
        if (v.getId() == R.id.back_icon && !isFinishing()) {
            onBackPressed();
        }
    }

    /**
     * 返回键：子类返回 true 表示已处理
     */
    public boolean afterBackClick() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // A subclass returns true from afterBackClick to stop the default back action, such as
        // closing the page.
        if (!afterBackClick()) {
            super.onBackPressed();
        }
    }
}
