/*
 * Shows the video list for one category in a single-page ViewPager. The category id and toolbar
 * title come from the intent extras "lid" and "name". The one VideoPager is built from the social
 * list URL with category_id added. The tab strip is still bound to the pager but is hidden.
 */
package com.jalvinia.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.jalvinia.R;
import com.jalvinia.adapter.BaseDetialAdapter;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.view.BaseDetailPager;
import com.jalvinia.view.VideoPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SocialListActivity extends BaseActivity{

    @ViewInject(R.id.tabLayout)
    private SlidingTabLayout mTabLayout;
    @ViewInject(R.id.vp_viewPager)
    private ViewPager mViewPager;
    @ViewInject(R.id.toolbar_title)
     TextView toolBarTitle;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;

    private List<BaseDetailPager> mPageList;
    String lid="0";
    /**
     * One tab title, matching the single page added in initData.
     */
    String[] arr=new String[]{"交谊舞"};

    @Override
    protected void initView() {
        setContentView(R.layout.base_viewpager);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        toolBarTitle.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        mTabLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        lid=getIntent().getStringExtra("lid");
       toolBarTitle.setText(getIntent().getStringExtra("name"));
        mPageList = new ArrayList<>();
       mPageList.add(new VideoPager(this, GlobalContanst.SOCIAL_LIST+"?category_id="+lid+"&",false));
      mViewPager.setAdapter(new BaseDetialAdapter(mPageList,arr));
        mTabLayout.setViewPager(mViewPager,arr);
    }

    @Override
    protected void processClick(View view) {
        // Only the back icon is handled. Title clicks reach this switch but trigger nothing.
        switch (view.getId()){
            case R.id.back_icon:
                finish();
                break;
        }
    }
}
