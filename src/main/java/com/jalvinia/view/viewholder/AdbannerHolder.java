/*
 * Drives the home page banner, a ViewPager of images with a circle indicator that advances on its
 * own every three seconds. setViewPager wires up the adapter, the indicator, the page and attach
 * listeners and the click handler. The Handler runs the timer through messages that it reschedules
 * for itself. currentItem is shared between the page listener, which records the page the pager
 * lands on, and the timer, which steps on from it.
 */
package com.jalvinia.view.viewholder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvinia.R;
import com.jalvinia.adapter.ImageAdapter;
import com.jalvinia.bean.HomeListBean;
import com.jalvinia.weight.BasePromote;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * 首页广告条
 */
public class AdbannerHolder {

    ViewPager mViewPager;
    CircleIndicator mIndicator;

    Context context;
    ImageAdapter imgAdapter;
    int currentItem = 0;

    /**
     * The pager and indicator are looked up only when a view is given. With a null view they stay
     * null.
     */
    public AdbannerHolder(Context context, View convertView) {
        this.context = context;
        if (null != convertView) {
            mViewPager = (ViewPager) convertView
                    .findViewById(R.id.viewpager_ad);
            mIndicator = (CircleIndicator) convertView
                    .findViewById(R.id.indicator);
        }
    }

    /**
     * Only the first call does anything, because the adapter is created once. Later calls with
     * another list leave the banner and its click handler on the first list.
     */
    public void setViewPager(final List<HomeListBean.DataEntity.BannerListEntity> banner_list) {
        if (null == imgAdapter) {
            imgAdapter = new ImageAdapter(context, banner_list);
            mViewPager.setAdapter(imgAdapter);
            mIndicator.setViewPager(mViewPager);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    handler.sendMessage(Message.obtain(handler,
                            MSG_PAGE_CHANGED, i, 0));
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    switch (i) {
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            handler.sendEmptyMessage(MSG_KEEP_SILENT);// 拖拽时，停止刷新
                            break;
                        case ViewPager.SCROLL_STATE_IDLE:
                            // Once the pager settles, the timer restarts with a full delay, so the
                            // next automatic step comes three seconds after the scroll ends.
                            handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
                                    MSG_DELAY);
                            break;
                        default:
                            break;
                    }
                }
            });
            // Detaching from the window clears every pending message, which stops the timer, and
            // reattaching starts it again.
            mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacksAndMessages(null);
                }
            });
            // 发送延时3s回调
            handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
            // A tapped banner opens its link through BasePromote and passes the banner's image
            // along.
            imgAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int item_position) {
                    HomeListBean.DataEntity.BannerListEntity bannerListEntity = banner_list.get(item_position);
                    BasePromote.checkOutIntent(context, bannerListEntity.link, bannerListEntity.getImg());
                }
            });
        }
    }

    protected static final int MSG_UPDATE_IMAGE = 1;
    protected static final int MSG_BREAK_SILENT = 3;
    protected static final int MSG_PAGE_CHANGED = 4;
    protected static final long MSG_DELAY = 3000;
    protected static final int MSG_KEEP_SILENT = 2;

    /**
     * Every message first clears any queued MSG_UPDATE_IMAGE, so handling any message cancels the
     * step already waiting. MSG_KEEP_SILENT has no case of its own, so its only effect is to stop
     * the timer until an idle scroll or a reattach schedules the next step.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (handler.hasMessages(MSG_UPDATE_IMAGE)) {
                handler.removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    // After the last page the banner goes back to the first one.
                    currentItem++;
                    // For example, with three pages and currentItem at 2, the step moves to page 3
                    // % 3 = 0. Math.max keeps the divisor at 1 when the adapter is empty.
                    mViewPager.setCurrentItem(currentItem % Math.max(imgAdapter.getCount(), 1));
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_BREAK_SILENT:
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // The page that was selected becomes the base for the next step. Like every
                    // message, this one also cancels a queued step, so the next step comes from
                    // the idle or attach scheduling.
                    currentItem = msg.arg1;
                    break;
                default:
                    break;
            }
        }
    };

}
