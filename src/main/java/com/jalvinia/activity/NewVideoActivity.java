/*
 * Single-page video list. initData hides the tab strip, sets the toolbar from pageTitle() and
 * builds one VideoPager from pageUrl() and the viewTag extra, which is false when absent.
 * Subclasses change the source only by overriding pageUrl and pageTitle, as TeachDetialActivity
 * does.
 */
package com.jalvinia.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.jalvinia.R;
import com.jalvinia.adapter.BaseDetialAdapter;
import com.jalvinia.view.BaseDetailPager;
import com.jalvinia.view.VideoPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表页：一个 VideoPager 显示 mUrl 的视频（标题 mTitle，viewTag 交给 VideoPager）。
 */
public class NewVideoActivity extends BaseActivity {

    @ViewInject(R.id.tabLayout)
    SlidingTabLayout mTabLayout;
    @ViewInject(R.id.vp_viewPager)
    ViewPager mViewPager;
    @ViewInject(R.id.toolbar_title)
    TextView toolBarTitle;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;

    @Override
    protected void initView() {
        setContentView(R.layout.base_viewpager);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        mTabLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        String title = pageTitle();
        toolBarTitle.setText(title);
        List<BaseDetailPager> pageList = new ArrayList<>();
        pageList.add(new VideoPager(this, pageUrl(), getIntent().getBooleanExtra("viewTag", false)));
        // The one title is also the adapter's page title, even though the tab strip that would
        // show it is hidden.
        mViewPager.setAdapter(new BaseDetialAdapter(pageList, new String[]{title}));
    }

    /** The list's URL, ending so that VideoPager can append its paging parameters. */
    protected String pageUrl() {
        // Example: an mUrl of /video/new becomes /video/new? before VideoPager adds its
        // parameters.
        return getIntent().getStringExtra("mUrl") + "?";
    }

    protected String pageTitle() {
        return getIntent().getStringExtra("mTitle");
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
        }
    }
}
