/*
 * Feeds a ListView with Video items in two alternating row layouts: even positions use
 * item_video_left and odd ones use item_video_right. getItemViewType picks the type from position
 * parity, and getViewTypeCount tells the list there are two types. getView inflates or recycles a
 * row of that type and fills it from the Video at that position. Data arrives only through
 * updateData, which replaces the list and context and redraws; until then getCount reports zero
 * rows.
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
import com.jalvinia.bean.Video;

import java.util.ArrayList;

public  class VideoBaseAdapter extends  BaseAdapter{
    Context context;
    ArrayList<Video> videoList;

    /**
     * Replaces the whole list reference instead of merging into it. It must run before rows are
     * shown, because getView uses the stored context to inflate them.
     */
    public void updateData(ArrayList<Video> videoDatas ,Context context){
        this.videoList = videoDatas;
        this.context = context;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows before updateData has been
        // called.
        return videoList!=null ? videoList.size() : 0 ;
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
        // Only the holder matching the row's type is used; the other stays null.
        ViewHolder viewHolder = null;
        ViewHolder2 viewHolder2 = null;
        Video videoInfo = videoList.get(position);

        switch ( getItemViewType(position) ) {
            case 1 :
                // A recycled convertView comes from the pool for this row's type, because
                // getViewTypeCount and getItemViewType keep the two layouts apart. That is why the
                // tag cast below matches the layout.
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_video_right, null);
                    viewHolder = new ViewHolder();
                    viewHolder.mVideoImg = (ImageView) convertView.findViewById(R.id.cover);
                    viewHolder.mVideoTitle = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.mCount = (TextView) convertView.findViewById(R.id.p_count);
                    viewHolder.mComment = (TextView) convertView.findViewById(R.id.p_comment);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Prefixing an empty string turns the count into text before it reaches setText.
                viewHolder.mComment.setText("" + videoInfo.getComment_count());
                viewHolder.mCount.setText("" + videoInfo.getPlay_count());
                viewHolder.mVideoTitle.setText(videoInfo.getTitle());
                // The placeholder shows while the thumbnail loads, replacing whatever image the
                // recycled row showed before.
                Glide.with(context)
                        .load(videoInfo.getThumb().getImg())
                        .asBitmap()
                        .placeholder(R.mipmap.video_default)
                        .into(viewHolder.mVideoImg);
                break;
            case 0 :
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_video_left, null);
                    viewHolder2 = new ViewHolder2();
                    viewHolder2.mVideoImg = (ImageView) convertView.findViewById(R.id.cover);
                    viewHolder2.mVideoTitle = (TextView) convertView.findViewById(R.id.title);
                    viewHolder2.mCount = (TextView) convertView.findViewById(R.id.p_count);
                    viewHolder2.mComment = (TextView) convertView.findViewById(R.id.p_comment);
                    convertView.setTag(viewHolder2);
                } else {
                    viewHolder2 = (ViewHolder2) convertView.getTag();
                }
                viewHolder2.mComment.setText(""+videoInfo.getComment_count());
                viewHolder2.mCount.setText(""+videoInfo.getPlay_count());
                viewHolder2.mVideoTitle.setText(videoInfo.getTitle());
                   Glide.with(context)
                          .load(videoInfo.getThumb().getImg())
                          .asBitmap()
                          .placeholder(R.mipmap.video_default)
                          .into(viewHolder2.mVideoImg);
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of values getItemViewType returns, because the ListView
        // keeps one recycle pool per type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type ;
        // Parity decides the layout: position 4 gives 0 (left) and position 7 gives 1 (right). The
        // default branch is reached only for a negative position, where the remainder is -1.
        switch ( position % 2 ){
            case 0:
                type = 0;
              break;
            case 1:
                type = 1;
                break;
            default:
              type = super.getItemViewType(position);
              break;
        }
        return type;
    }
    /**
     * Holder for the odd-position, right-hand layout; ViewHolder2 holds the same views for the
     * even-position, left-hand layout.
     */
    class   ViewHolder{
        ImageView mVideoImg;
        TextView mVideoTitle;
        TextView mCount;
        TextView mComment;
    }

    class   ViewHolder2{
        ImageView mVideoImg;
        TextView mVideoTitle;
        TextView mCount;
        TextView mComment;
    }
}
