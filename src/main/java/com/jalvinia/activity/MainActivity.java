/*
 * Hosts four tab fragments. initView creates them in the same order as TAB_IDS. initData adds all
 * four to main_content, hidden, in one synchronous transaction, then checks the first radio
 * button. The check listener maps the checked id to an index and calls showTab, which hides the
 * current fragment and shows the chosen one, so each tab keeps its state between switches. A
 * receiver registered in initListener toggles the unread badge and is unregistered in onDestroy.
 */
package com.jalvinia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.fragment.DiscoverFragment;
import com.jalvinia.fragment.FragmentDanceTeam;
import com.jalvinia.fragment.FragmentHome;
import com.jalvinia.fragment.MeFragment;
import com.jalvinia.fragment.VideoTypleDialogFragment;
import com.jalvinia.utils.GlobalContanst;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：首页、舞队、发现、我的 四个标签，中间的按钮发布视频，顶部搜索
 */
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.main_tabs)
    private RadioGroup mTabs;
    @ViewInject(R.id.main_create)
    private TextView mCreate;
    @ViewInject(R.id.main_msg_point)
    private TextView mMsgPoint;
    @ViewInject(R.id.main_search)
    private TextView mSearch;

    /**
     * This order must match the order of mFragments in initView; index i means the same tab in
     * both.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_team, R.id.tab_discover, R.id.tab_me};

    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * -1 means no tab is shown yet, so the first showTab call has nothing to hide.
     */
    private int mCurrent = -1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        mFragments.add(new FragmentHome());
        mFragments.add(new FragmentDanceTeam());
        mFragments.add(new DiscoverFragment());
        mFragments.add(new MeFragment());
    }

    @Override
    protected void initListener() {
        mCreate.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id that is not in TAB_IDS leaves the current tab as it is.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
        // 发现页的未读消息数
        IntentFilter filter = new IntentFilter(GlobalContanst.MSG_POINT);
        filter.addAction(GlobalContanst.MSG_POINT_HIDE);
        // Registered on the activity context, not through LocalBroadcastManager, so these actions
        // must be sent with a normal sendBroadcast to reach it.
        registerReceiver(mMsgReceiver, filter);
    }

    private BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (GlobalContanst.MSG_POINT.equals(intent.getAction())) {
                // MSG_POINT carries the count as the string extra num; the only other registered
                // action, MSG_POINT_HIDE, hides the badge.
                mMsgPoint.setText(intent.getStringExtra("num"));
                mMsgPoint.setVisibility(View.VISIBLE);
            } else {
                mMsgPoint.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(mMsgReceiver);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // 四个标签一开始都加载（先隐藏），发现页启动时就取未读数
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : mFragments) {
            ft.add(R.id.main_content, fragment).hide(fragment);
        }
        // commitNow runs the adds synchronously, so the fragments are attached before setChecked
        // triggers showTab's show/hide transaction.
        ft.commitNowAllowingStateLoss();
        ((RadioButton) mTabs.getChildAt(0)).setChecked(true);
    }

    /**
     * 切换到第 index 个标签的 Fragment
     */
    public void showTab(int index) {
        // Re-selecting the current tab, or an index past the last fragment, does nothing.
        if (index == mCurrent || index >= mFragments.size()) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrent >= 0) {
            ft.hide(mFragments.get(mCurrent));
        }
        ft.show(mFragments.get(index));
        // Allows the switch even after state has been saved, at the cost that the change may not
        // be restored.
        ft.commitAllowingStateLoss();
        mCurrent = index;
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.main_create:
                new VideoTypleDialogFragment().show(getSupportFragmentManager(), "videoType");
                break;
            case R.id.main_search:
                SearchNewActivity.goSearchNewActivity(this);
                break;
        }
    }
}
