/*
 * Builds the dance team screen: a promotion banner at the top that is fetched from the server and
 * advances by itself, and below it a two-page pager with starred and hot teams, switched by a
 * radio group inside a scrollable header layout. initViews inflates the layout and injects the
 * annotated views that initData then uses. The banner's automatic advance runs on a Handler: each
 * MSG_UPDATE_IMAGE moves one page and queues the next after MSG_DELAY ms, while page-change and
 * scroll-state messages sync currentItem or pause and resume the cycle. onDestroy drops all
 * pending messages.
 */
package com.jalvinia.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalvinia.R;
import com.jalvinia.adapter.DanceImageAdapter;
import com.jalvinia.adapter.HeaderViewDetialAdapter;
import com.jalvinia.bean.HomePromoteList;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.view.DancePager;
import com.jalvinia.weight.BasePromote;
import com.jalvinia.weight.HeaderViewPagerPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.widget.HeaderViewPager;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * 舞队页面
 */
public class DanceTeamFragment extends BaseFragment {
    /**
     * Message codes for the handler below; MSG_PAGE_CHANGED carries the new page position in arg1.
     */
    protected static final int MSG_UPDATE_IMAGE  = 1;
    protected static final int MSG_KEEP_SILENT   = 2;
    protected static final int MSG_BREAK_SILENT  = 3;
    protected static final int MSG_PAGE_CHANGED  = 4;
    // handler自动轮播间隔
    protected static final long MSG_DELAY = 3000;
    DanceImageAdapter mImageAdapter;
    /**
     * Handed to the lower pager's adapter together with mPageList; it has one entry per page.
     */
    String[] arr={"ss","ss"};
    @ViewInject(R.id.viewpager_banner)
    ViewPager viewpagerBanner;
    @ViewInject(R.id.indicator)
    CircleIndicator mIndicator;
    @ViewInject(R.id.scrollable_layout)
    HeaderViewPager scrollableLayout;
    /**
     * Set from the promotion response and read by the banner click listener to map a tapped
     * position to its entry.
     */
    List<HomePromoteList.PromoteData> datas;
    @ViewInject(R.id.viewpager)
    ViewPager mViewPager;
    public List<HeaderViewPagerPager> mPageList;
    @ViewInject(R.id.rg_group)
    private RadioGroup rgGroup;

         /**
          * A no-argument Handler is bound to the looper of the thread that constructs the
          * fragment; all banner timing goes through it.
          */
         Handler handler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clearing any queued update before every message keeps at most one queued; for
            // MSG_KEEP_SILENT this removal alone is what pauses the banner while it is dragged.
            if (handler.hasMessages(MSG_UPDATE_IMAGE)){
                handler.removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    // Advancing the pager fires onPageSelected, which posts MSG_PAGE_CHANGED and
                    // writes the actual position back into currentItem.
                    currentItem++;
                    // This advances the banner pager.
                    viewpagerBanner.setCurrentItem(currentItem);
                    // Re-queues itself, so the banner moves one page every 3000 ms until a drag or
                    // destroy removes the message.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_KEEP_SILENT:
                    break;
                // Resumes the cycle with a fresh 3000 ms wait after a pause.
                case MSG_BREAK_SILENT:
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    currentItem = msg.arg1;
                    break;
            }
        }
    };
    int currentItem = 0;
    View view;
    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.fragment_dance_team, null);
        // Fills the @ViewInject fields from the inflated view; initData depends on them being set.
        ViewUtils.inject(this, view);
        return view;
    }
    @Override
    public void initData() {
        // Asynchronous; the banner stays empty until the response arrives and initTopPage runs.
        getNetPromoteList();

        mPageList = new ArrayList<>();
        mPageList.add(new DancePager(mActivity, GlobalContanst.HOME_TEAM_STAR));
        mPageList.add(new DancePager(mActivity, GlobalContanst.HOME_TEAM_HOT));
        mViewPager.setAdapter(new HeaderViewDetialAdapter(mPageList,arr));
        // Page 0 is the scrollable container from the start, so header scrolling works before any
        // page change.
        scrollableLayout.setCurrentScrollableContainer(mPageList.get(0));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                scrollableLayout.setCurrentScrollableContainer(mPageList.get(position));
            }
        });

        // Checking before the listener is attached means this initial selection neither switches
        // pages nor logs an analytics event.
        rgGroup.check(R.id.sign_team);
        rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.sign_team:
                        mViewPager.setCurrentItem(0, false);
                        MobclickAgent.onEvent(mActivity, "dance_team_recommend");
                        break;
                    case R.id.hot_team:
                        mViewPager.setCurrentItem(1, false);
                        MobclickAgent.onEvent(mActivity, "dance_team_hot");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void getNetPromoteList() {
        String url = GlobalContanst.HOME_PROMOTE_LIST + "team";
        // The cookie value is "_uauth=<stored token>;<stored device>", with an empty string for
        // either value when none is stored.
        OkHttpUtils.get().url(url).addHeader((GlobalContanst.COOKIE),
                "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", "")).build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Failures are only printed; the banner is simply never filled.
                        e.printStackTrace();

                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("top-page:" + response);
                        HomePromoteList netPromoteData = null;
                        try {
                            // Malformed JSON leaves netPromoteData null, so the check below skips
                            // the banner.
                            netPromoteData = new Gson().fromJson(response, HomePromoteList.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (netPromoteData != null && netPromoteData.getResponse() != null) {
                            datas=netPromoteData.getResponse();
                            initTopPage(datas);
                        }
                    }
                });
    }


    private void initTopPage(List<HomePromoteList.PromoteData> datas) {
        // Only the first successful response builds the banner; later calls find an adapter and
        // change nothing, so listeners and the timer are registered once.
        if (mImageAdapter == null) {
            mImageAdapter = new DanceImageAdapter(datas, mActivity);
            viewpagerBanner.setAdapter(mImageAdapter);
            mIndicator.setViewPager(viewpagerBanner);
            //设置一个监听器，当ViewPager中的页面改变的时候调用
            viewpagerBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    //记录当前页
                    handler.sendMessage(Message.obtain(handler, MSG_PAGE_CHANGED, position, 0));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        // 0 is idle and 1 is dragging; settling (2) is ignored. Idle queues the
                        // next advance 3000 ms later, restarting the cycle after a swipe.
                        case 0://滚动停止
                            handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                            break;
                        case 1://滚动拖动
                            handler.sendEmptyMessage(MSG_KEEP_SILENT);
                            break;
                    }
                }
            });
            // Starts the first automatic advance.
            handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
            mImageAdapter.setOnItemClickListener(new DanceImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    HomePromoteList.PromoteData value = datas.get(pos);
                    try {
                        // A URL opens a web view, and the keywords are still processed afterwards,
                        // so one tap can start two screens.
                        if (!TextUtils.isEmpty(value.getUrl())) {
                            BasePromote.goWebView(mActivity, value.getUrl(), value.getFile(), "人人都是舞蹈家", true);
                        }
                        // Keywords take the form "type=id": "video_info=42" splits to
                        // ["video_info", "42"] and plays video 42. Null keywords, or a recognised
                        // type with no "=", throw and are caught below.
                        String[] arr = value.getKeywords().split("=");
                        if (arr[0].equals("video_info")) {
                            BasePromote.toPlayVideo(mActivity, arr[1]);
                        } else if (arr[0].equals("video_album")) {
                            BasePromote.getVideoAlbum(mActivity, arr[1]);
                        } else if (arr[0].equals("user_info")) {
                            BasePromote.getUserInfo(mActivity, arr[1]);
                        } else if (arr[0].equals("song_album")) {
                            // A song album is loaded from the music list URL with the id appended.
                            String danceMusicUrl = GlobalContanst.VIDEO_MUSIC_LIST + arr[1];
                            BasePromote.getMusicAlbum(danceMusicUrl, mActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // A null token removes every callback and message, stopping automatic advance once the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
