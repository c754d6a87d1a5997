/*
 * Shows a swipeable full-screen gallery of image URLs, one ImageShowFragment per page. initData
 * builds the URL list from one of three intent sources, attaches the adapter and jumps to the
 * start position. A page listener keeps the "n/" counter in step with the total count. Umeng page
 * timing is started in onResume and stopped in onPause.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.bean.FeedEntity;
import com.jalvinia.bean.TeamPhotosBean;
import com.jalvinia.fragment.ImageShowFragment;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.view.MyImgShowViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends FragmentActivity
        {
@ViewInject(R.id.imagePager)
    MyImgShowViewPager viewPager;
private MyPagerAdapter mPagerAdapter;
private int mCurPosition;
/**
 * Filled once in initData. The adapter reads it for its page count and for each page's URL.
 */
private List<String> mPhotoList = new ArrayList<>();
@ViewInject(R.id.curr_num)
    TextView currNum;
@ViewInject(R.id.total_num)
    TextView    totalNum;
@ViewInject(R.id.linearlayout)
    LinearLayout mLinearLayout;
 FeedEntity    mFeedEntity;
    List<TeamPhotosBean.PhotoEntity> photoEntities;
    int position;

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_show);
        // The adapter is created before initData, which attaches it to the pager.
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        initView();
        initData();
        }

private void initView() {
        // The pager is looked up explicitly, and ViewUtils.inject then assigns the other
        // @ViewInject fields.
        viewPager = (MyImgShowViewPager) findViewById(R.id.imagePager);
        ViewUtils.inject(this);
        mLinearLayout.setVisibility(View.VISIBLE);
        }

private void initData() {
        Intent intent = getIntent();
        // Sources are tried in order: a plain URL list, then the TEAMPHOTOSACTIVITY action, then
        // PHOTOHOLDER. The list source reads "photo_list_position" defaulting to 0, while the
        // other two read "position" defaulting to 1.
        if (intent.getStringArrayListExtra("bundle_img_url") != null) {
        // A plain list of image URLs (team photo tab, my published photos).
        mPhotoList.addAll(intent.getStringArrayListExtra("bundle_img_url"));
        position = intent.getIntExtra("photo_list_position", 0);
        } else if ("TEAMPHOTOSACTIVITY".equals(intent.getAction())) {
        position = getIntent().getIntExtra("position", 1);
        photoEntities = (List<TeamPhotosBean.PhotoEntity>) intent.getSerializableExtra("photoEntities");
        for (int i = 0; i < photoEntities.size(); i++) {
        // Each team photo contributes its s_img URL.
        mPhotoList.add(photoEntities.get(i).getS_img());
        }
        } else if (intent.getAction().equals("PHOTOHOLDER")) {
        //最新动态中查看照片详情的地方
        mFeedEntity = (FeedEntity) intent.getSerializableExtra("feedEntitys");
        for (int i = 0; i < mFeedEntity.getMessage2().getData().getImg().size(); i++) {
        // Each image in the feed entry contributes its s_img URL.
        mPhotoList.add(mFeedEntity.getMessage2().getData().getImg().get(i).getS_img());
        }
        position = intent.getIntExtra("position", 1);
        }


        if (mPhotoList == null || mPhotoList.isEmpty())
        {
        finish();
        }
        // The counter is 1-based. Position 0 in a list of 5 shows "1/" next to "5", reading "1/5".
        currNum.setText((position + 1) + "/");
        totalNum.setText(mPhotoList.size() + "");
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);//这个是每次缓存到内存中的图片数据
        viewPager.setAdapter(mPagerAdapter);
        LogUtil.e("照片位置：" + position);
        // Jumps straight to the starting picture without a scroll animation.
        viewPager.setCurrentItem(position, false); //不使用平滑滚动
        mPagerAdapter.notifyDataSetChanged();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
@Override
public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

@Override
public void onPageSelected(int position) {
        // Updates the counter to the newly selected page, using the same 1-based form.
        currNum.setText((position + 1) + "/");
        mCurPosition = position;
        }

@Override
public void onPageScrollStateChanged(int state) {
        }
        });


        }

        /**
         * 友盟统计页面时长
         */

@Override
public void onResume() {
        super.onResume();
        // Starts Umeng's timing for this page. It is paired with MobclickAgent.onPause.
        MobclickAgent.onResume(this);
        }


@Override
public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        }

/**
 * 以Fragment形式显示每张图片的适配器
 */
class MyPagerAdapter extends FragmentStatePagerAdapter {
    public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            }

            @Override
            public Fragment getItem(int position) {
            Bundle args = new Bundle();
            ImageShowFragment frag_show = new ImageShowFragment();
            // Each fragment receives only its URL, under the key "bundle_img_frag".
            args.putString("bundle_img_frag", mPhotoList.get(position));
            frag_show.setArguments(args);
            return frag_show;
            }


    @Override
    public int getCount() {
    // Returns 0 for a null list so the pager shows no pages.
    return mPhotoList != null ? mPhotoList.size() : 0;
    }

    /**
     * POSITION_NONE makes every notifyDataSetChanged discard and recreate all pages.
     */
    @Override
    public int getItemPosition(Object object)
    {
    //每次都重新创建页面
    return POSITION_NONE;
    }
    }
}
