/*
 * Binds one paged home-feed section whose grid grows as more pages arrive. refreshUI points the
 * holder at a section's list and page URL and resets paging. A local "HOMELIST" broadcast, heard
 * only while the row is attached to a window, makes loadMore fetch the page numbered pgstart and
 * append it into that same list. Success advances pgstart, an empty page broadcasts
 * "STOP_REFRESH", and the footer of the XListView given to setXListView is stopped after every
 * answer. The one adapter made in the constructor reads listEntities directly.
 */
package com.jalvinia.view.viewholder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalvinia.R;
import com.jalvinia.bean.BaseVideoBean;
import com.jalvinia.bean.HomeListBean;
import com.jalvinia.bean.VideoListBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.jalvinia.weight.XListView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

public class VideoPageHolder {
    Context mContext;
    GridView mGridView;
    TextView mTextView;
    TextView mHomeMore;
    boolean isFirst;
    List<BaseVideoBean> listEntities;
    Gson mGson;
    Adapter mAdapter;
    String loadUrl;
    /**
     * Next page to request; it starts at 1, goes back to 1 on a section change and only rises
     * after a non-empty page.
     */
    int pgstart = 1;
    VideoListBean mVideoListBean;
    List<BaseVideoBean> baseVideoBeanList;
    private XListView mXLixtView;

    boolean viewTag;

    /**
     * Optional; when it is unset, load answers are still handled but no footer is stopped.
     */
    public void setXListView(XListView mXLixtView) {
        this.mXLixtView = mXLixtView;
    }

    BroadcastReceiver reciver;
    private LocalBroadcastManager updateReciver;

    public VideoPageHolder(Context mContext, View view) {
        this.mContext = mContext;
        mGridView = (GridView) view.findViewById(R.id.gridView);
        mTextView = (TextView) view.findViewById(R.id.title);
        mHomeMore = (TextView) view.findViewById(R.id.home_more);
        // Paged sections hide the R.id.view child and the more link, and this holder never shows
        // them again.
        view.findViewById(R.id.view).setVisibility(View.GONE);
        mHomeMore.setVisibility(View.GONE);
        mGson = new Gson();
        mAdapter = new Adapter();
        mGridView.setAdapter(mAdapter);

        // The receiver is registered while the row is attached to the list, so the rows of an
        // earlier feed (the list gets a new adapter on each answer) stop asking for pages.
        updateReciver = LocalBroadcastManager.getInstance(mContext);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("HOMELIST");
        // Every attached holder gets the broadcast, so each visible paged row requests its own
        // next page.
        reciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("HOMELIST".equals(action)) {
                    loadMore(pgstart);
                }
            }
        };
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                updateReciver.registerReceiver(reciver, intentFilter);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                updateReciver.unregisterReceiver(reciver);
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes listEntities, which also holds the pages loadMore appended.
                BaseVideoBean videoBean = listEntities.get(position);
                BasePromote.toPlayVideo(mContext, videoBean.getId());
                MobclickAgent.onEvent(mContext,"home_page_show");
            }
        });
    }

    /**
     * Takes the name, list and page URL when the section differs from the one shown (a recycled
     * row); the adapter set in the constructor is reused, so rebinds of the same section leave the
     * grid as it is.
     */
    public void refreshUI(HomeListBean.DataEntity.PageListEntity pageListEntity) {
        if (listEntities != pageListEntity.getList()) {
            mTextView.setText(pageListEntity.getName());
            listEntities = pageListEntity.getList();
            loadUrl = pageListEntity.getPage_url();
            isFirst = true;
            // A new section starts paging again from page 1.
            pgstart = 1;
            // The adapter is reused, so notifying it is what makes the grid redraw from the new
            // list.
            mAdapter.updateData();
        }
    }

    /**
     * Asks for twelve items of page curryPage: with loadUrl U and page 2 the URL is
     * U?pgstart=2&pgoffset=12. The cookie header joins the stored _uauth value and the stored
     * device string with a semicolon.
     */
    public void loadMore(int curryPage) {
        OkHttpUtils.get().url(loadUrl + "?pgstart=" + curryPage + "&pgoffset=12")
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mContext, "_uauth", "") + ";" + PreUtils.getString(mContext, "device", ""))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                // The footer is stopped on a network failure as well as after any answer.
                if (mXLixtView != null) {
                    mXLixtView.stopLoadMore();
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    mVideoListBean = mGson.fromJson(response, VideoListBean.class);
                    if (mVideoListBean.getCode() == 0) {
                        baseVideoBeanList = mVideoListBean.data;
                        if (baseVideoBeanList.size() > 0) {
                            // Appends into the section bean's own list, so the added items stay
                            // with that section and the reference check in refreshUI still matches
                            // it.
                            listEntities.addAll(baseVideoBeanList);
                            mAdapter.updateData();
                            // Only a non-empty page advances pgstart; an empty one leaves it, so
                            // the next broadcast asks for the same page again.
                            pgstart++;
                        } else {
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("STOP_REFRESH"));
                            StringUtil.showToast(mContext, "没有更多了");
                        }
                    } else {
                        StringUtil.showToast(mContext, mVideoListBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success, an error code or a caught exception alike.
                if (mXLixtView != null) {
                    mXLixtView.stopLoadMore();
                }

            }
        });
    }

    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero items until refreshUI sets a list, which lets the grid take this adapter in the
            // constructor.
            return listEntities != null ? listEntities.size() : 0;
        }

        public void updateData() {
            this.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an unset list or an out-of-range position instead of throwing.
            return listEntities != null && listEntities.size() > position ? listEntities.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Unlike getItem, this indexes without a check and relies on the grid asking only for
            // positions below getCount.
            final BaseVideoBean videoInfo = listEntities.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_home_video, null);
                viewHolder = new ViewHolder();
                viewHolder.mVideoImg = (ImageView) convertView.findViewById(R.id.cover);
                viewHolder.mVideoTitle = (TextView) convertView.findViewById(R.id.title);
                viewHolder.mCount = (TextView) convertView.findViewById(R.id.p_count);
                viewHolder.mComment = (TextView) convertView.findViewById(R.id.p_comment);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.mComment.setText(videoInfo.getComment_count());
            viewHolder.mCount.setText(videoInfo.getPlay_count());
            // Always the video title here, with no team-name fallback as in the home section
            // cards.
            viewHolder.mVideoTitle.setText((videoInfo.getTitle()));
            Glide.with(mContext).load(videoInfo.getImg()).asBitmap().placeholder(R.mipmap.video_default).into(viewHolder.mVideoImg);
            return convertView;
        }

        class ViewHolder {
            ImageView mVideoImg;
            TextView mVideoTitle;
            TextView mComment;
            TextView mCount;
        }
    }
}
