/*
 * Shows one titled block of recommended videos in a grid and grows it page by page when the user
 * taps the block's more label. refreshUI points the holder at a block's list. loadMore appends to
 * that same list, either from a network page or from the held-back half of the last page, and the
 * adapter renders whatever the list holds. pgstart, loadClick and baseVideoBeanList carry the
 * paging state between taps, and refreshUI resets them when the holder switches to a different
 * block.
 */
package com.jalvinia.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

public class RecommendHolder {
    TextView mTextView;
    GridView mGridView;
    List<BaseVideoBean> listEntities;
    Context mContext;
    TextView mMore;
    String loadUrl;
    Gson mGson;
    boolean isFirst;

    Adapter mAdapter;
    /**
     * One-based page number sent as pgstart. It advances only after both halves of a fetched page
     * have been shown.
     */
    int pgstart = 1;
    /**
     * The last page returned by the server, read again on the next tap while loadClick is set.
     */
    List<BaseVideoBean> baseVideoBeanList;
    VideoListBean mVideoListBean;
    /**
     * True while the second half of baseVideoBeanList has been fetched but not yet shown.
     */
    boolean loadClick = false;

    public RecommendHolder(Context mContext, View view) {
        this.mContext = mContext;
        mGridView = (GridView) view.findViewById(R.id.gridView);
        mTextView = (TextView) view.findViewById(R.id.title);
        mMore = (TextView) view.findViewById(R.id.more);

        mGson = new Gson();
        mAdapter = new Adapter();
        mGridView.setAdapter(mAdapter);
        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("LoadMore-pgstart:" + pgstart);
                // Each tap either requests page pgstart or reveals the held-back half of that
                // page, depending on loadClick.
                loadMore(pgstart);
            }
        });
    }


    private void getZMXXL() {

    }

    /**
     * Binds data only when the block differs from the one shown (a recycled row), so loaded pages
     * survive rebinds of the same block. The list added to by loadMore is the block's own list.
     */
    public void refreshUI(HomeListBean.DataEntity.RecommendListEntity dataEntity) {
        if (listEntities != dataEntity.getList()) {
            mTextView.setText(dataEntity.getName());
            this.listEntities = dataEntity.getList();
            this.loadUrl = dataEntity.getPage_url();
            isFirst = true;
            // Resetting here means a holder recycled onto a new block starts from page 1 with
            // nothing held back.
            pgstart = 1;
            loadClick = false;
            mAdapter.notifyDataSetChanged();
        }
    }

    // 查看更多
    public void loadMore(int pageNo) {
        // Worked sequence with 12-item pages: the first tap (pgstart 1) requests page 1 and
        // appends items 0 to 5. The second tap takes this branch, appends items 6 to 11, clears
        // the flag and moves pgstart to 2. The third tap requests page 2.
        if (loadClick) {
            for (int i = 6; i < baseVideoBeanList.size(); i++) {
                listEntities.add(baseVideoBeanList.get(i));
            }
            loadClick = false;
            LogUtil.e("LoadMore-使用预加载数据");
            pgstart++;
            mAdapter.notifyDataSetChanged();
        } else {
            // Asks the block's own page URL for twelve items per page. The Cookie header joins the
            // stored _uauth value with the stored device string, each defaulting to empty. Network
            // errors are only printed, so a failed tap leaves the list and the flags unchanged.
            OkHttpUtils.get().url(loadUrl + "?pgstart=" + pageNo + "&pgoffset=12").addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mContext, "_uauth", "") + ";" + PreUtils.getString(mContext, "device", "")).build().execute(new StringCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        // A parse failure, a null data field or any other exception in this block
                        // is caught and printed, and the grid stays as it was.
                        mVideoListBean = mGson.fromJson(response, VideoListBean.class);
                        // Only a zero code touches the list. Any other code shows the server's msg
                        // text as a toast.
                        if (mVideoListBean.getCode() == 0) {
                            baseVideoBeanList = mVideoListBean.data;
                            // An empty page shows a toast and leaves both loadClick and pgstart as
                            // they were, so the next tap requests the same page again.
                            if (baseVideoBeanList.size() > 0) {
                                // show the first half now, keep the rest for the next click
                                for (int i = 0; i < 6 && i < baseVideoBeanList.size(); i++) {
                                    listEntities.add(baseVideoBeanList.get(i));
                                    loadClick = true;
                                }
                                mAdapter.notifyDataSetChanged();
                                LogUtil.e("LoadMore-请求网络加载一半数据");
                            } else {
                                StringUtil.showToast(mContext, "没有更多了");
                            }


                        } else {
                            StringUtil.showToast(mContext, mVideoListBean.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

    }


    class Adapter extends BaseAdapter {


        @Override
        public int getCount() {
            return listEntities != null ? listEntities.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return listEntities != null && listEntities.size() > position ? listEntities.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewHolder holder = null;
            // Positions come from getCount, so the index lies within listEntities when this runs.
            final BaseVideoBean videoInfo = listEntities.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_home_video, null);
                holder = new ViewHolder();
                holder.mVideoImg = (ImageView) convertView.findViewById(R.id.cover);
                holder.mVideoTitle = (TextView) convertView.findViewById(R.id.title);
                holder.mCount = (TextView) convertView.findViewById(R.id.p_count);
                holder.mComment = (TextView) convertView.findViewById(R.id.p_comment);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mComment.setText(videoInfo.getComment_count());
            holder.mCount.setText(videoInfo.getPlay_count());
            holder.mVideoTitle.setText(videoInfo.getTitle());
            Glide.with(mContext).load(videoInfo.getImg()).asBitmap().placeholder(R.mipmap.video_default).into(holder.mVideoImg);
            // The listener is replaced on every bind, so a recycled cell plays the video it
            // currently shows. Each tap also logs the home_page_recommended analytics event.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasePromote.toPlayVideo(mContext, videoInfo.getId());
                    MobclickAgent.onEvent(mContext, "home_page_recommended");
                }
            });
            return convertView;
        }


        class ViewHolder {
            ImageView mVideoImg;
            TextView mVideoTitle;
            TextView mCount;
            TextView mComment;

        }
    }
}
