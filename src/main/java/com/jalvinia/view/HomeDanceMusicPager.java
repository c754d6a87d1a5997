/*
 * Shows a page of dance music: a recommended grid and a numbered hot list inside a
 * swipe-to-refresh scroll view. initViews must run first, because it inflates the layout and
 * injects the annotated views that initData and every callback use. A refresh checks the network,
 * requests JSON through the inherited utils client, parses it with gson into SongData, and
 * installs two adapters. The click listeners index the same two lists to build the Intent that
 * opens the detail activity. Scroll-direction changes and the network state are rebroadcast to
 * other components.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.activity.DanceMusicDetialActivity;
import com.jalvinia.bean.SongData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.NetWorkUtil;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.SwipContainerUtiles;
import com.jalvinia.weight.MyScrollGridView;
import com.jalvinia.weight.MyScrollListView;
import com.jalvinia.weight.ObservableScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class HomeDanceMusicPager extends BaseDetailPager implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.swipe_refreshLayout)
    private SwipeRefreshLayout swipe_refreshLayout;
    @ViewInject(R.id.recommend_gridView)
    private MyScrollGridView recommendGridView;
    @ViewInject(R.id.hot_listview)
    private MyScrollListView hotLv;
    @ViewInject(R.id.myScroll)
    private ObservableScrollView mScrollView;
    @ViewInject(R.id.load_progress)
    ProgressBar loadProgress;
    View view;

    /**
     * These stay null until the first successful response; the click listeners index recommendList
     * and songlistList by position, so they must be the same lists the adapters display.
     */
    SongData mSongData;
    SongData.SongEntity.SonglistEntity songlistEntity;
    SongData.SongEntity.RecommendEntity recommendEntity;
    List<SongData.SongEntity.RecommendEntity> recommendList;
    List<SongData.SongEntity.SonglistEntity> songlistList;
    Intent intent;

    public HomeDanceMusicPager(Activity activity) {
        super(activity);
    }

    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.home_pager_dancemusic, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initData() {
        swipe_refreshLayout.setOnRefreshListener(this);
        swipe_refreshLayout.setColorSchemeResources(R.color.blue_primary, R.color.accent);
        recommendGridView.setFocusable(false);
        hotLv.setFocusable(false);
        SwipContainerUtiles.setRefreshing(swipe_refreshLayout, true, true);

        recommendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, DanceMusicDetialActivity.class);
                // Position indexes recommendList directly because RecommendDanceAdapter shows that
                // list in the same order; the action tells the detail activity which extra key,
                // here "recommendEntity", to read.
                recommendEntity = recommendList.get(position);
                intent.setAction(GlobalContanst.ACTION_RECOMMEND_LIST);
                intent.putExtra("recommendEntity", recommendEntity);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        hotLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, DanceMusicDetialActivity.class);
                // Same pattern as the grid: the row position indexes songlistList, and
                // ACTION_HOTMUSIC_LIST pairs with the "songlistEntity" extra.
                songlistEntity = songlistList.get(position);
                intent.setAction(GlobalContanst.ACTION_HOTMUSIC_LIST);
                intent.putExtra("songlistEntity", songlistEntity);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        //滚动事件
        mScrollView.setScrollListener(new ObservableScrollView.ScrollListener() {

            @Override
            public void scrollOritentionUp() {
                // Sent with the activity's global sendBroadcast rather than the
                // LocalBroadcastManager used in onRefresh, so a local receiver will not see
                // "SCROLLVIEW_UP" or "SCROLLVIEW_DOWN".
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
     * 获取舞曲数据
     */
    public void getDataForServer() {
        // The request is asynchronous: this method returns at once, and the views change only
        // inside onSuccess or onFailure.
        utils.send(HttpRequest.HttpMethod.GET, "http://www.api.example/api/v1/?m=wuqulist", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // Only a body that StringUtil.isNull does not reject is parsed; both lists are
                // replaced before new adapters are set, so the adapters and click listeners always
                // index the same data.
                if (!StringUtil.isNull(result)) {
                    mSongData = gson.fromJson(result, SongData.class);
                    recommendList = mSongData.response.getRecommend();
                    songlistList = mSongData.response.getSonglist();
                    recommendGridView.setAdapter(new RecommendDanceAdapter(recommendList));
                    hotLv.setAdapter(new HotDanceAdapter(songlistList));

                    // The scroll view is made visible only on this path, so the content appears
                    // after the first successful load.
                    loadProgress.setVisibility(View.GONE);
                    mScrollView.setVisibility(View.VISIBLE);
                    swipe_refreshLayout.setRefreshing(false);
                } else {
                    StringUtil.showToast(mActivity, mActivity.getString(R.string.sorry_nocontent));
                    loadProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the previous lists and adapters stay in place, so content from an
                // earlier load remains clickable.
                StringUtil.showToast(mActivity, mActivity.getString(R.string.network_error));
                loadProgress.setVisibility(View.GONE);
                swipe_refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 检测网络，并加载网络
     */
    @Override
    public void onRefresh() {

        // getDataForServer only queues the request, so setRefreshing(true) runs before the
        // callback that later clears it.
        if (NetWorkUtil.isNetworkAvailable(mActivity)) {
            getDataForServer();
            swipe_refreshLayout.setRefreshing(true);
            intent = new Intent(GlobalContanst.NETWORK_STATE_OK);
        } else {
            intent = new Intent(GlobalContanst.NETWORK_STATE_ERROR);
            StringUtil.getSnackbar(view, mActivity.getString(R.string.network_error));
            loadProgress.setVisibility(View.GONE);
            swipe_refreshLayout.setRefreshing(false);
        }
        // Each refresh sends exactly one local broadcast, either NETWORK_STATE_OK or
        // NETWORK_STATE_ERROR, and the intent field keeps the last one sent.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

    }

    /**
     * 热门舞曲
     */
    class HotDanceAdapter extends BaseAdapter {

        /**
         * This field shadows the pager's songlistEntity, so getView overwrites only the adapter's
         * copy and never the one the click listener sets.
         */
        SongData.SongEntity.SonglistEntity songlistEntity;
        List<SongData.SongEntity.SonglistEntity> songlistList;

        public HotDanceAdapter(List<SongData.SongEntity.SonglistEntity> songlistList) {
            this.songlistList = songlistList;
        }

        @Override
        public int getCount() {
            return songlistList.size();
        }

        @Override
        public Object getItem(int position) {
            return songlistList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            songlistEntity = songlistList.get(position);
            // A fresh row is inflated on every call and convertView is ignored, so the colour and
            // size set for the top three rows never carry over to other rows.
            View view = View.inflate(mActivity, R.layout.item_hot_dancemusic, null);
            TextView mTitle = (TextView) view.findViewById(R.id.hot_title);
            TextView mNum = (TextView) view.findViewById(R.id.hot_num);
            // The first three ranks get their own colour and size 20; all later rows keep the
            // layout's default style.
            if (position == 0) {
                mNum.setTextColor(mActivity.getResources().getColor(R.color.blue_primary));
                mNum.setTextSize(20);
            } else if (position == 1) {
                mNum.setTextColor(mActivity.getResources().getColor(R.color.action_red));
                mNum.setTextSize(20);
            } else if (position == 2) {
                mNum.setTextColor(mActivity.getResources().getColor(R.color.action_orange));
                mNum.setTextSize(20);
            }
            mTitle.setText(songlistEntity.getTitle());
            // Ranks are 1-based: position 0 shows "1" and position 9 shows "10".
            mNum.setText((position + 1) + "");
            return view;
        }
    }

    /**
     * 推荐舞曲
     */
    class RecommendDanceAdapter extends BaseAdapter {

        /**
         * Shadows the pager's recommendEntity, so rendering rows does not change what the grid's
         * click listener passes on.
         */
        SongData.SongEntity.RecommendEntity recommendEntity;
        List<SongData.SongEntity.RecommendEntity> recommendList;

        public RecommendDanceAdapter(List<SongData.SongEntity.RecommendEntity> recommendList) {
            this.recommendList = recommendList;
        }

        @Override
        public int getCount() {
            return recommendList.size();
        }

        @Override
        public Object getItem(int position) {
            return recommendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            recommendEntity = recommendList.get(position);

            // Each grid cell is inflated fresh from R.layout.text_view and shows only the entity's
            // title.
            View view = View.inflate(mActivity, R.layout.text_view, null);
            TextView mTitle = (TextView) view.findViewById(R.id.textView);
            mTitle.setText(recommendEntity.getTitle());
            return view;
        }
    }

}
