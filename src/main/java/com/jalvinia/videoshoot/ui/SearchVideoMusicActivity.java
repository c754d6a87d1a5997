/*
 * Searches the dance-music endpoint by keyword and shows the paged results in a pull-to-refresh
 * list. The search button or any editor action trims the text, stores it in keyword and calls
 * search(true). Pull-to-refresh asks for page zero again, and load-more asks for the next page
 * with the same keyword. Each reply is parsed into maps, turned into DownloadMusicInfo items by
 * addData and appended to mDatas, which is the list the adapter wraps. Leaving the screen or
 * refreshing sends a stop action to PlayMusicService and clears the adapter's play state.
 */
package com.jalvinia.videoshoot.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.download.DownloadMusicInfo;
import com.jalvinia.services.PlayMusicService;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.videoshoot.adapter.VideoMusicItemAdapter;
import com.jalvinia.weight.XListView;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索视频音乐
 */
public class SearchVideoMusicActivity extends NewBaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView mListView;
    private LinearLayout mEmptyLayout;
    private EditText mEditText;
    private TextView mSousuoBt;
    private ImageView mClear;
    private ImageButton mBackIcon;
    private VideoMusicItemAdapter adapter;
    private List<DownloadMusicInfo> mDatas;
    /**
     * Zero-based page index sent as pgstart. It is raised before a load-more request and lowered
     * again when that request errors, so the next load-more retries the same page.
     */
    private int page = 0;
    /**
     * Last submitted search text, reused by onRefresh and onLoadMore. It stays null until
     * testSearch runs the first time.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seach_video_music);
        // Views are looked up before initListener attaches to them, and the adapter is built last.
        initView();
        initListener();
        initData();
    }

    private void initData() {
        mDatas =new ArrayList<>();
        // The adapter wraps mDatas itself, so results are added to and cleared from this same list
        // rather than swapped for a new one. No play callback is passed.
        adapter = new VideoMusicItemAdapter(this, mDatas, null);
        mListView.setAdapter(adapter);
    }

    private void initListener() {
        mBackIcon.setOnClickListener(this);
        mClear.setOnClickListener(this);
        mSousuoBt.setOnClickListener(this);
        // Both pull gestures are enabled, and they arrive as onRefresh and onLoadMore below.
        mListView.setPullLoadEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action starts a search, whatever its actionId. Returning false lets
                // default handling run as well.
                testSearch();
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the trimmed text is non-empty, so whitespace
                // alone keeps it hidden.
                String trim = s.toString().trim();
                if(TextUtils.isEmpty(trim)){
                    mClear.setVisibility(View.GONE);
                }else{
                    mClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void initView() {
        mListView = (XListView) findViewById(R.id.list);
        mBackIcon = (ImageButton) findViewById(R.id.back_icon);
        mEditText = (EditText) findViewById(R.id.sousuo_edit);
        mClear = (ImageView) findViewById(R.id.clear);
        mClear.setVisibility(View.GONE);
        mSousuoBt = (TextView) findViewById(R.id.sousuo);
        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        mEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * @param isRefresh true 重新加载第一页，false 加载下一页
     */
    private void search(final boolean isRefresh) {
        // The empty view is hidden up front; the reply handler shows it again only when a first
        // page comes back empty.
        mEmptyLayout.setVisibility(View.GONE);
        // Example: after two load-mores page is 2; a refresh resets it to 0, while another
        // load-more would send pgstart=3.
        if (isRefresh) {
            page = 0;
        } else {
            page++;
        }
        String url = GlobalContanst.SEARCH_DANCE_MUSIC + "?pgstart=" + page + "&pgoffset=" + GlobalContanst.PAGE_SIZE;
        // Uri.encode escapes spaces and non-ASCII characters in the keyword before it is appended.
        url += "&keyword="+Uri.encode(keyword);
        OkHttpUtils
                .get()
                .url(url)
                .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed load-more gives back the page it claimed, while a failed
                        // refresh leaves page at 0. Both indicators are stopped whichever gesture
                        // started the request.
                        if (!isRefresh) {
                            page--;
                        }
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        showToast("服务异常，请返回或重试");
                    }

                    @Override
                    public void onResponse(String response) {
                        // The body must parse into at least one map whose code is the string 0 and
                        // whose data field holds the item array as JSON text.
                        ArrayList<Map<String, String>> listMapByJson = JsonUtils.getListMapByJson(response);
                        if (listMapByJson.size() > 0) {
                            Map<String, String> map = listMapByJson.get(0);
                            if ("0".equals(map.get("code"))) {
                                String data = map.get("data");
                                ArrayList<Map<String, String>> dataList = JsonUtils.getListMapByJson(data);
                                if (dataList.size() > 0) {
                                    // A refresh clears the old rows only once new ones have
                                    // arrived, so a failed or non-zero reply keeps the earlier
                                    // results.
                                    if (isRefresh) {
                                        mDatas.clear();
                                    }
                                    mListView.setVisibility(View.VISIBLE);
                                    addData(dataList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty first page hides the list behind the empty view. An
                                    // empty later page only shows a snackbar, and page stays
                                    // advanced.
                                    if (isRefresh) {
                                        mEmptyLayout.setVisibility(View.VISIBLE);
                                        mListView.setVisibility(View.GONE);
                                    } else {
                                        StringUtil.getSnackbar(mListView, "没有更多了");
                                    }
                                }
                            } else {
                                // A non-zero code lowers page and shows msg only for load-more; on
                                // refresh nothing visible changes.
                                if (!isRefresh) {
                                    page--;
                                    showToast(map.get("msg"));
                                }
                            }
                        } else {
                            // A body that yields no maps shows the empty view on refresh, or gives
                            // back the page on load-more.
                            if (isRefresh) {
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                page--;
                            }
                        }
                        // Reached on every reply branch, so the pull indicators never stay
                        // spinning after a response.
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                    }
                });
    }

    /**
     * Example save path: title a/b with id 7 gives DOWNLOAD_PATH_MUSIC + a_b_7.mp3. Slashes and
     * backslashes become underscores and the id keeps equal titles apart. A missing title becomes
     * the text null through String.valueOf. Integer.valueOf throws if id is absent or not numeric.
     */
    private void addData(ArrayList<Map<String, String>> dataList) {
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, String> map = dataList.get(i);
            DownloadMusicInfo info = new DownloadMusicInfo();
            info.setAutoRename(false);
            info.setAutoResume(false);
            info.setDateTime(map.get("datetime"));
            info.setDownloadUrl(map.get("download_url"));
            info.setFileName(map.get("title"));
            String savePath = GlobalContanst.DOWNLOAD_PATH_MUSIC + String.valueOf(map.get("title")).replaceAll("[\\\\/]", "_") + "_" + map.get("id") + ".mp3";
            info.setFileSavePath(savePath);
            info.setId(Integer.valueOf(map.get("id")));
            info.setTypeOne(1);
            info.setVideoUrl(map.get("play_url"));
            mDatas.add(info);
        }
    }

    /**
     * 搜索音乐
     */
    private void testSearch() {
        // Whitespace-only input is refused with a toast. Otherwise the keyboard is hidden and
        // keyword is fixed before search(true), so later pages use the same text.
        String edit = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(edit)) {
            showToast("请输入搜索关键字");
        } else {
            StringUtil.HideKeyboard(mEditText);
            keyword = edit;
            search(true);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.sousuo:
                testSearch();
                break;
            case R.id.clear:
                // Emptying the text also hides the clear icon through the text watcher, and the
                // keyboard is opened again for new input.
                mEditText.setText("");
                StringUtil.ShowKeyboard(mEditText);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped whenever the screen is no longer visible.
        onPausePlay();
    }

    private void onPausePlay() {
        // The service is told to stop through action_stop, then the adapter's play state is reset.
        // The adapter is checked for null first.
        Intent intent = new Intent(this, PlayMusicService.class);
        intent.setAction("action_stop");
        startService(intent);
        if (adapter != null) {
            adapter.clearPlayStatus();
        }
    }

    @Override
    public void onRefresh() {
        search(true);
        // A refresh also stops playback, because the rows are about to be replaced.
        onPausePlay();
    }

    @Override
    public void onLoadMore() {
        search(false);
    }
}
