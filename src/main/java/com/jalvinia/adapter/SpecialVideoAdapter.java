/*
 * Lists the videos of a special topic in a ListView, reusing row views through a holder stored in
 * each view's tag. Each row shows the title, the play count as text and a thumbnail loaded by
 * Glide, with a default picture until the thumbnail loads.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.bean.SpecialData;

import java.util.List;

public class SpecialVideoAdapter extends BaseAdapter {

    List<SpecialData.SpecialEntity.VideoListEntity> videoList;
    Context context;

    /**
     * The list is kept by reference and must not be null, since getCount and getItem read it with
     * no check.
     */
    public SpecialVideoAdapter(List<SpecialData.SpecialEntity.VideoListEntity> videoList, Context context) {
        this.videoList = videoList;
        this.context = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecialData.SpecialEntity.VideoListEntity videoInfo = videoList.get(position);
        ViewHolder viewHolder = null;
        // A row is inflated only when no view is given to recycle; otherwise the holder in the
        // view's tag supplies the child views without looking them up again.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_special_video, null);
            viewHolder = new ViewHolder();
            viewHolder.mVideoImg = (ImageView) convertView.findViewById(R.id.collection_video_img);
            viewHolder.mVideoTitle = (TextView) convertView.findViewById(R.id.collection_video_title);
            viewHolder.pComment = (TextView) convertView.findViewById(R.id.p_comment);
            viewHolder.pCount = (TextView) convertView.findViewById(R.id.p_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Adding an empty string makes the play count a String, whatever type the getter returns,
        // so setText always receives text.
        viewHolder.pCount.setText(videoInfo.getPlay_count() + "");
        viewHolder.mVideoTitle.setText(videoInfo.getTitle());
        // The placeholder covers a recycled row until this video's thumbnail arrives.
        Glide.with(context).load(videoInfo.getThumb()).asBitmap()
                .placeholder(R.mipmap.video_default)
                .into(viewHolder.mVideoImg);

        return convertView;
    }

    class ViewHolder {

        ImageView mVideoImg;

        TextView mVideoTitle;

        TextView pCount;
        TextView pComment;
    }
}
