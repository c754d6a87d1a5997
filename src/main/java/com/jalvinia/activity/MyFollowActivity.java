/*
 * Shows followed teams and followed users as two swipeable pages. initData builds a
 * MyFollowTeamPager and a MyFollowUserPager and gives them to BaseDetialAdapter with the titles in
 * arr. It then binds the SlidingTabLayout to the same ViewPager so tab taps and swipes stay in
 * step. The back icon finishes the activity.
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
import com.jalvinia.view.MyFollowTeamPager;
import com.jalvinia.view.MyFollowUserPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注：舞队、舞友两个标签
 */
public class MyFollowActivity extends BaseActivity {

    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.toolbar_title)
    TextView toolBarTitle;
    @ViewInject(R.id.viewpager)
    ViewPager mViewPager;
    @ViewInject(R.id.tabLayout)
    private SlidingTabLayout tabLayout;

    private List<BaseDetailPager> mPagerList;
    /**
     * These titles pair with mPagerList by index, so both lists must keep the same order.
     */
    String[] arr = {"舞队", "舞友"};

    @Override
    protected void initView() {
        // Reuses the fragment_dance_music layout for its toolbar, tab strip and pager.
        setContentView(R.layout.fragment_dance_music);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        toolBarTitle.setText("我的关注");
        backIcon.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mPagerList = new ArrayList<>();
        mPagerList.add(new MyFollowTeamPager(this));
        mPagerList.add(new MyFollowUserPager(this));
        mViewPager.setAdapter(new BaseDetialAdapter(mPagerList, arr));
        tabLayout.setViewPager(mViewPager, arr);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                finish();
                break;
        }
    }
}
