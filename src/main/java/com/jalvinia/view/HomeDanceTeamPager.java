/*
 * Shows a page of star and hot dance-team grids inside a swipe-to-refresh scroll view, and both
 * grids are filled by adapters built from the activity alone. initViews inflates the layout and
 * injects the views, and initData must run after it to wire the adapters and listeners. Tapping a
 * star team opens DanceTeamDetialActivity with no extras. Pulling to refresh loads nothing: it
 * posts a message that, four seconds later, shows a toast and stops the indicator.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalvinia.R;
import com.jalvinia.activity.DanceTeamDetialActivity;
import com.jalvinia.adapter.HotTeamAdapter;
import com.jalvinia.adapter.StarTeamAdapter;
import com.jalvinia.weight.MyScrollGridView;
import com.jalvinia.weight.ObservableScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class HomeDanceTeamPager extends BaseDetailPager implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.swipe_refreshLayout)
    private SwipeRefreshLayout swipe_refreshLayout;
    @ViewInject(R.id.myScroll)
    private ObservableScrollView mScrollView;
    @ViewInject(R.id.star_team)
    private MyScrollGridView mStarTeam;
    @ViewInject(R.id.hot_team)
    private MyScrollGridView mHotTeam;

    private final static int[] mImageIds = {R.mipmap.video_default,
            R.mipmap.video_default, R.mipmap.video_default,
            R.mipmap.video_default, R.mipmap.video_default};

    View view;

    public HomeDanceTeamPager(Activity activity) {
        super(activity);
    }

    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.home_pager_danceteam, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initData() {
        swipe_refreshLayout.setOnRefreshListener(this);
        swipe_refreshLayout.setColorSchemeResources(R.color.blue_primary, R.color.accent);
        mStarTeam.setFocusable(false);
        mHotTeam.setFocusable(false);
        mStarTeam.setAdapter(new StarTeamAdapter(mActivity));
        mHotTeam.setAdapter(new HotTeamAdapter(mActivity));

        mStarTeam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The Intent carries no position or extras, so every star team opens the same
                // detail screen.
                mActivity.startActivity(new Intent(mActivity, DanceTeamDetialActivity.class));
            }
        });

        //滚动事件
        mScrollView.setScrollListener(new ObservableScrollView.ScrollListener() {

            @Override
            public void scrollOritentionUp() {
                // Broadcast through the activity's global sendBroadcast, using the same action
                // strings as the dance-music page.
                Intent intent = new Intent("SCROLLVIEW_UP");
                mActivity.sendBroadcast(intent);
            }

            @Override
            public void scrollOritentionDown() {
                Intent intent = new Intent("SCROLLVIEW_DOWN");
                mActivity.sendBroadcast(intent);
            }
        });
    }

    /**
     * A Handler created without a Looper binds to the looper of the thread that builds the pager,
     * so handleMessage runs there and can update the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Message 0 is the only one this page sends, and any other value is ignored.
                case 0:
                    Toast.makeText(mActivity, "下拉刷新", Toast.LENGTH_SHORT).show();
                    swipe_refreshLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // The indicator is switched on at once and switched off only when message 0 arrives 4000
        // ms later.
        handler.sendEmptyMessageDelayed(0, 4000);
        swipe_refreshLayout.setRefreshing(true);
    }
}
