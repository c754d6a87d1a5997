/*
 * Shows a list of recommended videos under the video player and opens the one the user taps.
 * newInstance stores the video id in the arguments. initViews inflates the layout and injects the
 * list and the progress bar. initData reads the id back, requests the recommendations over HTTP
 * and fills the list through VideoAdapter when the reply arrives. The loaded list is kept in a
 * field that both the adapter and the item click handler read, so a tapped position indexes into
 * the same data the list shows.
 */
package com.jalvinia.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.bean.BaseVideoBean;
import com.jalvinia.bean.VideoListBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.jalvinia.weight.HeaderViewPagerFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

/**
 * 视频播放页面底下视频推荐
 */
public class VideoRecommendPager extends HeaderViewPagerFragment implements
        View.OnClickListener {

    View view;
    @ViewInject(R.id.video_gridView)
    private ListView gridView;
    VideoAdapter adapter;
    VideoListBean videoData;
    List<BaseVideoBean> videoList;
    /**
     * Id of the video whose recommendations are shown. initData reads it from the arguments, and
     * it is also written to the saved state.
     */
    int videoId;
    @ViewInject(R.id.load_progress)
    ProgressBar mProgressBar;

    /**
     * Stores the id under the key "videoInfo", which is the key initData reads. The fragment
     * therefore needs arguments holding that key, and this method supplies them.
     */
    public static VideoRecommendPager newInstance(int videoInfo) {
        VideoRecommendPager fragment = new VideoRecommendPager();
        Bundle bundle = new Bundle();
        bundle.putInt("videoInfo", videoInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("videoInfo", videoId);
    }

    /**
     * Hands the list to the header pager base class as the view that scrolls.
     */
    @Override
    public View getScrollableView() {
        return gridView;
    }

    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.video_pager_recommend, null);
        // Binds the fields marked with @ViewInject from the inflated layout. initData uses the
        // list and the progress bar, so it needs this step to have run first.
        ViewUtils.inject(this, view);

        return view;
    }

    @Override
    public void initData() {
        videoId = getArguments().getInt("videoInfo");
        // Requests the recommendations for this video with pgstart=0 and pgoffset=8 as paging
        // parameters. The cookie header is built from the stored "_uauth" value and the stored
        // device string, each read with an empty default.
        OkHttpUtils
                .get()
                .url(GlobalContanst.VIDEO_PAGER_RECOMMEND + "?id=" + videoId + "&pgstart=0&pgoffset=8")
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtil.e("comment_error:" + e);
                        // The progress bar is hidden here as well as in onResponse, so it does not
                        // keep spinning after a failed request.
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("videoRecomment:" + videoId + "||||||||" + response);
                        mProgressBar.setVisibility(View.GONE);
                        try {
                            // A code of 0 counts as success, and any other code shows the server's
                            // message as a toast. A reply that cannot be parsed is caught below
                            // and leaves the list as it was.
                            videoData = gson.fromJson(response, VideoListBean.class);
                            if (videoData.getCode() == 0) {
                                // An empty or missing data list sets no adapter, so the list stays
                                // empty.
                                if (videoData.data != null && videoData.data.size() != 0) {
                                    videoList = videoData.data;
                                    adapter = new VideoAdapter(videoList);
                                    gridView.setAdapter(adapter);
                                }
                            } else {
                                StringUtil.showToast(mActivity, videoData.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Tapping a row starts playback of that video by its id and then closes the current
        // activity.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseVideoBean videoInfo = videoList.get(position);
                BasePromote.toPlayVideo(mActivity, videoInfo.getId());
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Adapter over the list passed in. It reuses row views through a ViewHolder stored in the view
     * tag, and inflates and looks up the child views only when no recycled row is given.
     */
    class VideoAdapter extends BaseAdapter {

        List<BaseVideoBean> videoList;

        public VideoAdapter(List<BaseVideoBean> videoList) {
            this.videoList = videoList;
        }

        @Override
        public int getCount() {
            return videoList.size();
        }

        @Override
        public Object getItem(int position) {
            return videoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BaseVideoBean videoBean = videoList.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_video_2, null);
                viewHolder = new ViewHolder();
                viewHolder.mHisimg = (ImageView) convertView.findViewById(R.id.video_img);
                viewHolder.mHisTitle = (TextView) convertView.findViewById(R.id.video_title);
                viewHolder.mHisCount = (TextView) convertView.findViewById(R.id.video_watch_count);
                viewHolder.mHisCount.setVisibility(View.VISIBLE);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.mHisTitle.setText(videoBean.title);
            // Appending an empty string turns the count into text, so setText receives a
            // CharSequence rather than a number.
            viewHolder.mHisCount.setText(videoBean.play_count + "");
            // The cover loads as a still bitmap, and the default video image shows until it
            // arrives.
            Glide
                    .with(getActivity())
                    .load(videoBean.getImg())
                    .asBitmap()
                    .placeholder(R.mipmap.video_default)
                    .into(viewHolder.mHisimg);
            return convertView;
        }

        class ViewHolder {

            TextView mHisTitle;
            ImageView mHisimg;
            TextView mHisCount;

        }


    }
}
