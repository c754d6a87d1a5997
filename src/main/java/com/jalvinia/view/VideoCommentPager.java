/*
 * Shows the comment list for one video inside a header view pager and pages through it from the
 * server. The Video comes from the fragment arguments. initData starts the first request and wires
 * three triggers that call getDataForServer again: pull-to-refresh, a scroll that stops on the
 * last row, and local broadcasts. All of them share commentEntityList, index, orderby and
 * isFirstLoda, so each trigger that starts over clears the list and resets index before
 * requesting; otherwise new rows would be appended to old ones. Tapping reply on a row remembers
 * that comment, and delComment later deletes it and reloads.
 */
package com.jalvinia.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.adapter.CommentListAdapter;
import com.jalvinia.bean.CommentData;
import com.jalvinia.bean.Video;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.Utils;
import com.jalvinia.weight.HeaderViewPagerFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

public class VideoCommentPager extends HeaderViewPagerFragment implements CommentListAdapter.OnItemClickLitener{

    @ViewInject(R.id.recycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.c_total)
    TextView cTotal;
    @ViewInject(R.id.swipe_refreshLayout)
    SwipeRefreshLayout mSwipeContainer;
    @ViewInject(R.id.load_progress)
    ProgressBar progressBar;
    @ViewInject(R.id.prompt)
    RelativeLayout prompt;
    CommentData commentData;
    /**
     * Backing list given to the adapter on the first non-empty response; later pages are appended
     * to this same list and the adapter is only notified, so it is cleared in place rather than
     * replaced.
     */
    List<CommentData.CommentEntity> commentEntityList = new ArrayList<>();
    CommentListAdapter adapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Position of the last visible row, updated on every scroll; the idle check compares it with
     * the adapter's item count to detect the end of the list.
     */
    int lastVisibleItem = 0;
    /**
     * Page number sent as pgstart; it goes up by one for each end-of-list scroll and returns to 0
     * whenever the list is rebuilt.
     */
    int index = 0;
    /**
     * Sort order sent with each later page, so paging keeps the order chosen by the last reload;
     * empty sends orderby with no value.
     */
    String orderby = "";
    /**
     * True until a non-empty response has created the adapter; while true, an empty response shows
     * the prompt view.
     */
    boolean isFirstLoda = true;
    /**
     * Comment whose reply button was tapped last; delComment reads its typeid and id, so it is
     * null until onItemReplyClick has run.
     */
    CommentData.CommentEntity commentEntity;
    Video videoInfo;
    View view;

    private LocalBroadcastManager updateCommentListReciver;
    private BroadcastReceiver updateReciver;

    /**
     * Stores the video in the argument bundle under "videoInfo", the key initData reads back.
     */
    public static VideoCommentPager newInstance(Video videoInfo) {
        VideoCommentPager fragment = new VideoCommentPager();
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoInfo", videoInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("videoInfo", videoInfo);
    }

    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.video_pager_comment, null);
        ViewUtils.inject(this, view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        return view;
    }

    @Override
    public void initData() {
        // The arguments must hold the video put there by newInstance; its id keys every request
        // below.
        videoInfo = (Video) getArguments().getSerializable("videoInfo");
        mSwipeContainer.setColorSchemeResources(R.color.accent, R.color.blue_primary);
        if (commentEntityList.size() > 0) {
            commentEntityList.clear();
        }
        // The pull gesture is turned off here, but getDataForServer still shows the spinner
        // through setRefreshing(true).
        mSwipeContainer.setEnabled(false);
        getDataForServer(videoInfo.id, index, "");

        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Resetting isFirstLoda makes the next non-empty response build a new adapter over
                // the cleared list instead of notifying the old one.
                lastVisibleItem = 0;
                isFirstLoda = true;
                if (commentEntityList.size() > 0) {
                    commentEntityList.clear();
                }
                index = 0;
                orderby = "";
                getDataForServer(videoInfo.id, index, "");
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page is requested only when scrolling stops on the last row: with 20
                // rows loaded, lastVisibleItem 19 gives 19 + 1 == 20, index becomes 1 and
                // pgstart=1 is sent with the current orderby.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // adapter stays null until the first non-empty response, so getItemCount can
                    // throw here; the catch keeps a scroll before then from breaking the listener.
                    try {
                        if (lastVisibleItem + 1 == adapter.getItemCount()) {
                            index++;
                            getDataForServer(videoInfo.id, index, orderby);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
        Utils.recyBug(recyclerView, mSwipeContainer);
        updateCommentListReciver = LocalBroadcastManager.getInstance(mActivity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_COMMENT_LIST");
        intentFilter.addAction(GlobalContanst.COMMENT_REPLY);
        // Both actions clear the list and reload page 0, with orderby "new" or "reply". The shared
        // index and orderby fields are reset, so the next scroll to the bottom goes on from page 0
        // in the same order.
        if (updateReciver != null) {
            // A receiver still registered from an earlier initData call is dropped first, so one
            // broadcast does not trigger two reloads.
            updateCommentListReciver.unregisterReceiver(updateReciver);
        }
        updateReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                String action = intent.getAction();
                if ("UPDATE_COMMENT_LIST".equals(action)) {
                    commentEntityList.clear();
                    // Hiding the prompt lets the reloaded list show even if an earlier empty
                    // result had revealed it.
                    prompt.setVisibility(View.GONE);
                    index = 0;
                    orderby = "new";
                    getDataForServer(videoInfo.id, 0, "new");
                } else if (GlobalContanst.COMMENT_REPLY.equals(action)) {
                    commentEntityList.clear();
                    index = 0;
                    orderby = "reply";
                    getDataForServer(videoInfo.id, 0, "reply");
                }
            }
        };
        updateCommentListReciver.registerReceiver(updateReciver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // Unregistering and nulling the field keeps the receiver from touching a destroyed layout
        // and lets initData register a new one later.
        if (updateReciver != null) {
            updateCommentListReciver.unregisterReceiver(updateReciver);
            updateReciver = null;
        }
        super.onDestroyView();
    }

    /**
     * Fetches one page and appends it to commentEntityList. The index and orderby parameters
     * shadow the fields, so callers pass the values to send and set the fields themselves. The
     * cookie is built from the stored _uauth and device preferences, which default to empty
     * strings.
     */
    public void getDataForServer(int videoId, int index, String orderby) {
        LogUtil.e("comment_qurey:" + videoInfo.id);
        cTotal.setText(videoInfo.getComment_total() + "条");
        mSwipeContainer.setRefreshing(true);
        // Example: video 7, index 2 and orderby "new" give
        // USER_COMMENT_LIST?type=video&typeid=7&pgstart=2&pgoffset=PAGE_SIZE&orderby=new.
        String url = GlobalContanst.USER_COMMENT_LIST + "?type=video&typeid=" + videoId + "&pgstart=" + index + "&pgoffset=" + GlobalContanst.PAGE_SIZE + "&orderby=" + orderby;
        LogUtil.e("url:" + url);
        OkHttpUtils.get().url(url).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", "")).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request only stops the progress bar and the refresh spinner; the list
                // keeps what it had.
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                mSwipeContainer.setRefreshing(false);
            }

            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                mSwipeContainer.setRefreshing(false);
                LogUtil.e("comment_re:" + response);
                commentData = gson.fromJson(response, CommentData.class);
                // A non-zero code leaves the list and the views unchanged.
                if (commentData.getCode() == 0) {
                    if (!(commentData.data == null) && commentData.data.size() != 0) {
                        List<CommentData.CommentEntity> list = commentData.data;
                        commentEntityList.addAll(list);
                        if (isFirstLoda) {
                            isFirstLoda = false;
                            // The adapter wraps commentEntityList itself, so later addAll calls
                            // only need notifyDataSetChanged.
                            adapter = new CommentListAdapter(commentEntityList, getActivity());
                            recyclerView.setAdapter(adapter);
                            adapter.setOnItemClickLitener(VideoCommentPager.this);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty page ends paging for now; with lastVisibleItem at 0, only a new
                        // scroll, which sets it again, can request another page.
                        lastVisibleItem=0;
                        // The prompt appears only when the very first load is empty, not when a
                        // later page comes back empty.
                        if(isFirstLoda){
                            prompt.setVisibility(View.VISIBLE);
                        }
                        mSwipeContainer.setRefreshing(false);
                    }
                }
            }
        });

    }


    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onItemReplyClick(View view, int position) {
        // Remembered so that delComment deletes this same comment.
        commentEntity = commentEntityList.get(position);
        // Carries the COMMENT_REPLY action, the label "回复:" followed by the author name under
        // reply_name, and the comment id, sent through the activity's sendBroadcast.
        Intent intent = new Intent(GlobalContanst.COMMENT_REPLY);
        intent.putExtra("reply_name", "回复:" + commentEntity.getUsername());
        intent.putExtra("id", commentEntity.getId());
        mActivity.sendBroadcast(intent);
    }

    /**
     * Deletes the comment last chosen through onItemReplyClick, using its typeid and id and the
     * same cookie header as the list requests; commentEntity must be set before this runs.
     */
    public void delComment() {
        OkHttpUtils.get().url(GlobalContanst.COMMENT_DELETE + "?typeid=" + commentEntity.getTypeid() + "&id=" + commentEntity.getId()).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", "")).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                // On error only the progress bar is hidden, and the list is left as it was.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response) {
                // The reload runs whatever the response body says; the body is only logged.
                commentEntityList.clear();
                // After a delete, the list is cleared and reloaded from pgstart=0, ordered
                // by "new".
                index = 0;
                orderby = "new";
                getDataForServer(videoInfo.id, 0, "new");
                LogUtil.e("cmt_del:" + response);
            }
        });
    }
}
