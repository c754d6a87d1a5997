/*
 * Fetches a paged list of recommended music from GlobalContanst.VIDEO_MUSIC, sending the user's
 * cookie, and shows it in a pull-to-refresh XListView through VideoMusicItemAdapter.
 * getMusic(true) loads page 0 and replaces the rows. getMusic(false) first increments pgStart and
 * then appends; on a network error or a non-"0" code it rolls pgStart back, so the next load asks
 * for the same page again. Music playing through PlayMusicService is stopped on refresh and
 * whenever the activity stops.
 */
package com.jalvinia.videoshoot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.download.DownloadMusicInfo;
import com.jalvinia.services.PlayMusicService;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.videoshoot.adapter.VideoMusicItemAdapter;
import com.jalvinia.weight.XListView;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendMusicActivity extends NewBaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private ImageButton mBackIcon;
    private XListView mListView;
    private TextView mToolbarTitle;
    private ProgressBar mLoadProgress;
    private VideoMusicItemAdapter adapter;
    private List<DownloadMusicInfo> mDatas;
    /**
     * Zero-based index of the last page requested; each request asks for 20 items (pgoffset=20).
     */
    private int pgStart = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_music);
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any preview playback once the screen is no longer visible.
        onPausePlay();
    }

    private void onPausePlay() {
        // Sends "action_stop" to PlayMusicService and clears the adapter's playing markers.
        Intent intent = new Intent(RecommendMusicActivity.this, PlayMusicService.class);
        intent.setAction("action_stop");
        startService(intent);
        if (adapter != null)
            adapter.clearPlayStatus();
    }

    private void initData() {
        mDatas = new ArrayList<DownloadMusicInfo>();
        // The adapter is bound to mDatas, which addData changes in place.
        adapter = new VideoMusicItemAdapter(this, mDatas, null);
        mListView.setAdapter(adapter);
        getMusic(true);
    }

    private void getMusic(final boolean isRefresh) {
        // Example: after a refresh pgStart is 0; load-more makes it 1 and asks for pgstart=1; if
        // that fails it goes back to 0.
        if (isRefresh)
            pgStart = 0;
        else
            pgStart++;
        OkHttpUtils.get()
                .url(GlobalContanst.VIDEO_MUSIC + "?" + "pgoffset=" + 20 + "&pgstart=" + pgStart)
                .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(RecommendMusicActivity.this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        if (!isRefresh)
                            pgStart--;
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        mLoadProgress.setVisibility(View.GONE);
                        showToast("服务异常，请返回或重试");
                    }

                    @Override
                    public void onResponse(String response) {
                        // The first parsed map carries "code"; "0" means success, and its "data"
                        // string holds the item array. An empty item array on load-more keeps the
                        // advanced pgStart.
                        ArrayList<Map<String, String>> list = JsonUtils.getListMapByJson(response);
                        if (list.size() > 0) {
                            Map<String, String> stringStringMap = list.get(0);
                            if ("0".equals(stringStringMap.get("code"))) {
                                //body
                                String data2 = stringStringMap.get("data");
                                ArrayList<Map<String, String>> arrayList = JsonUtils.getListMapByJson(data2);
                                if (arrayList.size() > 0) {
                                    // A refresh clears the old rows only when new items arrived,
                                    // so an empty refresh leaves the list as it was.
                                    if (isRefresh)
                                        mDatas.clear();
                                    addData(arrayList);
                                } else {
                                    if (isRefresh) {
                                    }
                                }
                            } else {
                                // On a non-"0" code, a refresh shows nothing; load-more rolls back
                                // the page and toasts the server's "msg".
                                if (!isRefresh) {
                                    pgStart--;
                                    showToast(stringStringMap.get("msg"));
                                }
                            }
                        } else {
                            if (!isRefresh)
                                pgStart--;
                        }
                        // Every response path hides the progress bar and stops both XListView
                        // indicators.
                        mLoadProgress.setVisibility(View.GONE);
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                    }
                });
    }

    private void addData(ArrayList<Map<String, String>> arrayList) {
        // Turns each item map into a DownloadMusicInfo. The save path is DOWNLOAD_PATH_MUSIC plus
        // the title, "_", the id and ".mp3"; for example, title "a/b" and id "7" give "a_b_7.mp3".
        // The id must be a decimal integer string, or Integer.valueOf throws.
        for (int i = 0; i < arrayList.size(); i++) {
            Map<String, String> stringStringMap = arrayList.get(i);
            DownloadMusicInfo info = new DownloadMusicInfo();
            info.setAutoRename(false);
            info.setAutoResume(false);
            info.setDateTime(stringStringMap.get("datetime"));
            info.setDownloadUrl(stringStringMap.get("download_url"));
            info.setFileName(stringStringMap.get("title"));
            String fileSavePath = GlobalContanst.DOWNLOAD_PATH_MUSIC+ toFileNamePart(stringStringMap.get("title")) + "_" + toFileNamePart(stringStringMap.get("id")) + ".mp3";
            info.setFileSavePath(fileSavePath);
            info.setId(Integer.valueOf(stringStringMap.get("id")));
            info.setTypeOne(1);
            info.setVideoUrl(stringStringMap.get("play_url"));

            mDatas.add(info);
        }
        adapter.notifyDataSetChanged();
    }

    private static String toFileNamePart(String name) {
        // String.valueOf turns null into "null"; both slash kinds become underscores so that a
        // title or id cannot add directory levels to the save path.
        return String.valueOf(name).replace('/', '_').replace('\\', '_');
    }

    private void initListener() {
        // Registers this activity as the XListView listener, so pulling down calls onRefresh and
        // loading more calls onLoadMore.
        mBackIcon.setOnClickListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setAutoLoadEnable(true);
        mListView.setPullRefreshEnable(true);
    }

    private void initView() {
        mListView = (XListView) findViewById(R.id.listview);
        mBackIcon = (ImageButton) findViewById(R.id.back_icon);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mLoadProgress = (ProgressBar) findViewById(R.id.load_progress);
        mToolbarTitle.setText("推荐舞曲");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Reloads from page 0 and stops any preview playback.
        getMusic(true);
        onPausePlay();
    }

    @Override
    public void onLoadMore() {
        // Requests the next page after the last one loaded.
        getMusic(false);
    }
}
