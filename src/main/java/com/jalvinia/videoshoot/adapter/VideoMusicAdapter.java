/*
 * Lists music sections, where each row holds a nested list of DownloadMusicInfo shown in a
 * MyScrollListView through a new VideoMusicItemAdapter. A row's view type is its position. Row 0
 * is bound by HomeMusicViewHolder for downloaded tracks and row 1 by NetMusicViewHolder for
 * recommended tracks. Both holders use the same layout and differ in title, hint visibility and
 * which activity the lookmore area opens. getView creates and tags a holder when no view is
 * recycled, and otherwise reads the holder back from the tag.
 */
package com.jalvinia.videoshoot.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.download.DownloadMusicInfo;
import com.jalvinia.videoshoot.ui.LocalMusicActivity;
import com.jalvinia.videoshoot.ui.RecommendMusicActivity;
import com.jalvinia.weight.MyScrollListView;

import java.util.List;

/**
 * 视频上传使用的背景音乐
 */
public class VideoMusicAdapter extends BaseAdapter {

    //展示内容
    private Context mContext;
    /**
     * The outer list has one entry per section row; each inner list holds the tracks shown in that
     * row.
     */
    private List<List<DownloadMusicInfo>> mDatas;

    public VideoMusicAdapter(Context mContext, List<List<DownloadMusicInfo>> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a recycled view comes back only to the same position
     * and the tag cast below matches the holder class.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The type count must exceed the largest type returned; using the data size keeps every
     * position's type in range.
     */
    @Override
    public int getViewTypeCount() {
        return mDatas.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<DownloadMusicInfo> musics = mDatas.get(position);
        HomeMusicViewHolder homeMusicViewHolder = null;
        NetMusicViewHolder netMusicViewHolder = null;
        int itemViewType = getItemViewType(position);
        // When no view is recycled, the holder for this row's type is created, its views are bound
        // and it is stored in the tag for reuse.
        if (convertView == null) {
            switch (itemViewType) {
                case 0:
                    homeMusicViewHolder = new HomeMusicViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.videomusic_adapter, parent, false);
                    homeMusicViewHolder.setView(convertView);
                    convertView.setTag(homeMusicViewHolder);
                    break;
                case 1:
                    netMusicViewHolder = new NetMusicViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.videomusic_adapter, parent, false);
                    netMusicViewHolder.setView(convertView);
                    convertView.setTag(netMusicViewHolder);
                    break;
            }
        } else {
            switch (itemViewType) {
                case 0:
                    homeMusicViewHolder = (HomeMusicViewHolder) convertView.getTag();
                    break;
                case 1:
                    netMusicViewHolder = (NetMusicViewHolder) convertView.getTag();
                    break;
            }
        }
        // Values are applied again on every getView call, and each call builds a new nested
        // adapter.
        switch (itemViewType) {
            case 0:
                //已下载列表
                homeMusicViewHolder.setValue(musics);
                break;
            case 1:
                //推荐列表
                netMusicViewHolder.setValue(musics);
                break;
        }

        return convertView;
    }

    /**
     * 已下载舞曲
     */
    class HomeMusicViewHolder {
        TextView item_name;
        TextView right_hint;
        MyScrollListView myscrolllistview;
        RelativeLayout lookmore;


        /**
         * Looks up the four child views once for each inflated row.
         */
        public void setView(View convertView) {
            item_name = (TextView) convertView.findViewById(R.id.item_name);
            right_hint = (TextView) convertView.findViewById(R.id.right_hint);
            myscrolllistview = (MyScrollListView) convertView.findViewById(R.id.myscrolllistview);
            lookmore = (RelativeLayout) convertView.findViewById(R.id.lookmore);
        }

        public void setValue(List<DownloadMusicInfo> downloadMusicInfos) {
            item_name.setText("已下载舞曲");
            right_hint.setVisibility(View.VISIBLE);
            //歌曲适配器
            VideoMusicItemAdapter videoMusicItemAdapter = new VideoMusicItemAdapter(mContext, downloadMusicInfos, null);
            myscrolllistview.setAdapter(videoMusicItemAdapter);
            // An empty downloaded list hides both the nested list and the lookmore area; otherwise
            // both are shown.
            if (downloadMusicInfos.size() == 0) {
                lookmore.setVisibility(View.GONE);
                myscrolllistview.setVisibility(View.GONE);
            } else {
                myscrolllistview.setVisibility(View.VISIBLE);
                lookmore.setVisibility(View.VISIBLE);
            }

            // Opens LocalMusicActivity using the adapter's context; the listener is replaced on
            // each bind.
            lookmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //已下载界面
                    mContext.startActivity(new Intent(mContext, LocalMusicActivity.class));
                }
            });
        }
    }


    /**
     * Recommended-music row: uses the same views as the downloaded row, but hides the hint and
     * leaves the visibility of the list and lookmore unchanged.
     */
    class NetMusicViewHolder {
        TextView item_name;
        TextView right_hint;
        MyScrollListView myscrolllistview;
        RelativeLayout lookmore;

        public void setView(View convertView) {
            item_name = (TextView) convertView.findViewById(R.id.item_name);
            right_hint = (TextView) convertView.findViewById(R.id.right_hint);
            myscrolllistview = (MyScrollListView) convertView.findViewById(R.id.myscrolllistview);
            lookmore = (RelativeLayout) convertView.findViewById(R.id.lookmore);
        }

        public void setValue(List<DownloadMusicInfo> downloadMusicInfos) {
            item_name.setText("推荐舞曲");
            right_hint.setVisibility(View.GONE);
            //歌曲适配器
            VideoMusicItemAdapter videoMusicItemAdapter = new VideoMusicItemAdapter(mContext, downloadMusicInfos, null);
            myscrolllistview.setAdapter(videoMusicItemAdapter);

            // Opens RecommendMusicActivity; the listener is set whatever the list size.
            lookmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //推荐舞曲界面
                    mContext.startActivity(new Intent(mContext, RecommendMusicActivity.class));
                }
            });
        }
    }


}
