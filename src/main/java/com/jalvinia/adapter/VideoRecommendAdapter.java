/*
 * Builds the rows of a recommendation list, one row per VideoRecommendData block. updateData
 * stores the list and tells the list view to rebuild, after which getCount, getItem and getView
 * read it; a null list shows no rows. Each row binds a title and a promotion banner. Tapping the
 * banner can open a web page, act on a "type=id" keyword, or both. A "more" button opens
 * VideoListActivity with the block's API URL and title, and a nested grid is filled by the inner
 * VideoAdapter. Tapping a grid cell starts VideoPlayerActivity with that Video.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvinia.R;
import com.jalvinia.activity.VideoListActivity;
import com.jalvinia.bean.Video;
import com.jalvinia.bean.VideoRecommandListData;
import com.jalvinia.mediaplayer.VideoPlayerActivity;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.jalvinia.weight.MyScrollGridView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 视频推荐item
 */
public class VideoRecommendAdapter extends BaseAdapter {
    /**
     * Used to inflate layouts, as the Glide context and to start activities from click handlers.
     * Every Intent started from it carries FLAG_ACTIVITY_NEW_TASK, which Android requires when the
     * context is not an Activity.
     */
    private Context mContext;
    /**
     * Rows in display order, held by reference rather than copied. Null means no rows, and changes
     * the caller makes to the list appear only after another updateData or notifyDataSetChanged
     * call.
     */
    private List<VideoRecommandListData.VideoRecommendData> mRecommendDatas;
    BitmapUtils bitmapUtils;

    public VideoRecommendAdapter(Context context) {
        mContext = context;
        bitmapUtils = new BitmapUtils(mContext);
    }

    /**
     * Replaces the backing list and notifies observers, so the list view asks again for counts and
     * views; passing null empties the list. As with any ListView adapter change, call it on the UI
     * thread.
     */
    public void updateData(List<VideoRecommandListData.VideoRecommendData> recommendDatas) {
        mRecommendDatas = recommendDatas;
        notifyDataSetChanged();//更新界面
    }

    @Override
    public int getCount() {
        return mRecommendDatas != null ? mRecommendDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing; for example, size 3 and position
        // 3 gives null.
        return mRecommendDatas != null && mRecommendDatas.size() > position ? mRecommendDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row; BaseAdapter's default hasStableIds() is false, so the list does
        // not rely on these ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // View-holder pattern: a new row is inflated once and its child views are cached in the
        // tag. A recycled convertView reuses that holder, so every view below has to be rebound on
        // each call, or data from another position stays visible.
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_home_video_recommend, null);
            holder.title = (TextView) convertView.findViewById(R.id.title_text);
            holder.more = (RelativeLayout) convertView.findViewById(R.id.title_more);
            holder.itemData = (MyScrollGridView) convertView.findViewById(R.id.recommend_item_data);
            holder.recommendImg = (ImageView) convertView.findViewById(R.id.recommend_item_img);
            holder.lineView = (LinearLayout) convertView.findViewById(R.id.line_view);
            holder.cTitle = (TextView) convertView.findViewById(R.id.c_title);
            holder.cSubTitle = (TextView) convertView.findViewById(R.id.c_subtitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Same bounds check as getItem; when it fails, a recycled view is returned with whatever
        // it showed before.
        if (mRecommendDatas != null && mRecommendDatas.size() > position) {
            final VideoRecommandListData.VideoRecommendData recommendData = mRecommendDatas.get(position);
            holder.title.setText(recommendData.getTitle());
            // The banner container is shown when StringUtil.isNull returns false for the promotion
            // file. Otherwise the whole line view is hidden, and its click target goes with it.
            if (!StringUtil.isNull(recommendData.getPromoteEntity().getFile())) {
                holder.lineView.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(recommendData.getPromoteEntity().file).placeholder(R.color.white).into(holder.recommendImg);
            } else {
                holder.lineView.setVisibility(View.GONE);
            }
            // Titles are set whether or not the banner is visible.
            holder.cTitle.setText(recommendData.getPromoteEntity().title);
            holder.cSubTitle.setText(recommendData.getPromoteEntity().subtitle);
            // Loads the same file into the same ImageView again, caching on disk with the video
            // placeholder. Glide cancels an earlier request on a target when a new one starts, so
            // this is the load that completes.
            Glide.with(mContext).load(recommendData.getPromoteEntity().file).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.video_default).into(holder.recommendImg);
            // Listeners are reattached on every bind so each closure captures this position's
            // recommendData rather than one from an earlier use of the recycled view.
            holder.lineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the URL is non-empty the web view opens, and the keyword dispatch below
                    // still runs afterwards, so one tap can start two screens.
                    if(!TextUtils.isEmpty(recommendData.getPromoteEntity().getUrl())){
                        BasePromote.goWebView(mContext,recommendData.getPromoteEntity().getUrl());
                    }
                    // Keywords are expected as "type=id", for example "video_album=12" gives
                    // arr[0] "video_album" and arr[1] "12". Null keywords end the click here. A string
                    // with no "=" and a known type throws on arr[1]. Unknown types do nothing.
                    String keywords = recommendData.getPromoteEntity().getKeywords();
                    if (keywords == null) {
                        return;
                    }
                    String[] arr = keywords.split("=");
                    if(arr[0].equals("video_info")){
                        BasePromote.toPlayVideo(arr[1],mContext);
                    }else if(arr[0].equals("video_album")){
                        BasePromote.getVideoAlbum(mContext,arr[1]);
                    }else if(arr[0].equals("user_info")){
                        BasePromote.getUserInfo(mContext,arr[1]);
                    }else if(arr[0].equals("song_album")){
                        // The album id is appended as is to the query string; for example, arr[1]
                        // "7" ends the URL with album_id=7.
                        String danceMusicUrl = "http://user.dancevideo.example/api/v1/song_album/list?album_id="+arr[1];
                        BasePromote.getMusicAlbum(danceMusicUrl,mContext);
                    }
                }
            });
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The receiving screen looks these extras up by their key strings, so a key
                    // changed here has to change on the reading side too.
                    Intent intent = new Intent(mContext, VideoListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("bundle_flag_video_list_from", 1);
                    intent.putExtra("video_list_url", recommendData.getApi_url());
                    LogUtil.e("video_list_url:"+recommendData.getApi_url());
                    intent.putExtra("video_list_title", recommendData.getTitle());
                    mContext.startActivity(intent);
                }
            });
            // If video_list is null, the grid's adapter is cleared so a recycled row does not
            // show another block's videos.
            if(recommendData.getVideo_list() != null) {
                // A fresh VideoAdapter is built on every bind, even when a recycled row shows the
                // same block again.
                holder.itemData.setAdapter(new VideoAdapter(recommendData.getVideo_list()));
            } else {
                holder.itemData.setAdapter(null);
            }
        }
        return convertView;
    }

    /**
     * Caches the child views of one recommendation row so findViewById runs only when the row is
     * first inflated.
     */
    class ViewHolder {
        TextView title,cTitle,cSubTitle;
        RelativeLayout more;
        MyScrollGridView itemData;
        ImageView recommendImg;
        LinearLayout lineView;
    }

    /**
     * Grid adapter for one block's videos. It needs a non-null list, because getCount calls
     * size(); the outer getView only builds it after checking that getVideo_list() is non-null.
     */
    class VideoAdapter extends BaseAdapter {
        private List<Video> videos;
        public VideoAdapter(List<Video> videos){
            this.videos = videos;
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
                return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, unlike the outer adapter.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is not reused, so nothing from
            // a previous cell carries over.
            final Video mVideo = videos.get(position);
            View view = View.inflate(mContext, R.layout.item_video_1, null);
            TextView tv_title = (TextView) view.findViewById(R.id.title);
            ImageView image_cover = (ImageView) view.findViewById(R.id.cover);
            LinearLayout video_layout = (LinearLayout) view.findViewById(R.id.video_layout);
            tv_title.setText(mVideo.getTitle());
            // Reads the cover through getThumb().getImg(), so a video whose thumb object is null
            // throws here.
            Glide.with(mContext).load(mVideo.getThumb().getImg()).placeholder(R.mipmap.video_default).into(image_cover);
            video_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the whole Video to VideoPlayerActivity under the key "videoInfo".
                    // putExtra accepts an object only as a Serializable or Parcelable, so Video
                    // has to stay one of those.
                    Intent playVideo = new Intent(mContext,VideoPlayerActivity.class);
                    playVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    playVideo.putExtra("videoInfo",mVideo);
                    mContext.startActivity(playVideo);
                }
            });
            return view;
        }
    }
}
