/*
 * Shows a list of BaseVideoBean items in two alternating row layouts: even positions use
 * item_video_left and odd positions use item_video_right. Each row shows the cover image, title,
 * play count and comment count. Data and context arrive together through updateData, which calls
 * notifyDataSetChanged; until then getCount returns 0, so getView is not reached. getItemViewType
 * and getViewTypeCount (2) make the list recycle left and right rows separately, which keeps the
 * ViewHolder2 and ViewHolder casts in getView in line with the tag on a recycled convertView.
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
import com.jalvinia.bean.BaseVideoBean;

import java.util.List;

public class NewVideoBaseAdapter extends BaseAdapter {
    List<BaseVideoBean> videoList;
    Context context;

    /**
     * Replaces the list reference and context, then asks the list to redraw from the new data.
     */
    public void updateData(List<BaseVideoBean> videoDatas, Context context) {
        this.videoList = videoDatas;
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A missing list counts as empty rather than failing.
        return videoList != null ? videoList.size() : 0;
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
        BaseVideoBean videoInfo = videoList.get(position);
        // This parity must agree with getItemViewType so that a recycled convertView carries the
        // holder class this case casts to; position 5 gives 1 and the right-hand layout.
        int itemViewType = (position % 2 == 0) ? 0 : 1;
        ViewHolder viewHolder = null;
        ViewHolder2 viewHolder2 = null;
        switch (itemViewType) {
            case 0:
                // A new row is inflated and its views are looked up once, then kept in the tag so
                // reuse avoids findViewById.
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

                viewHolder2.mComment.setText(videoInfo.getComment_count());
                viewHolder2.mCount.setText(videoInfo.getPlay_count());
                viewHolder2.mVideoTitle.setText(videoInfo.getTitle());
                // The cover is decoded as a bitmap, with video_default shown until it loads.
                Glide.with(context).load(videoInfo.getImg()).asBitmap().placeholder(R
                        .mipmap.video_default).into(viewHolder2.mVideoImg);
                break;
            case 1:
                // Odd rows use the right-hand layout and the ViewHolder class, built and tagged
                // the same way as the even rows.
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

                viewHolder.mComment.setText(videoInfo.getComment_count());
                viewHolder.mCount.setText(videoInfo.getPlay_count());
                viewHolder.mVideoTitle.setText(videoInfo.getTitle());
                Glide.with(context).load(videoInfo.getImg()).asBitmap().placeholder(R
                        .mipmap.video_default).into(viewHolder.mVideoImg);
                break;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // List positions are never negative, so position % 2 is always 0 or 1 and the default
        // branch is not reached.
        switch (position % 2) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return super.getItemViewType(position);
        }
    }

    /**
     * Holder for odd, right-hand rows; its fields match ViewHolder2, and the separate class keeps
     * the tag cast tied to each view type.
     */
    class ViewHolder {
        ImageView mVideoImg;
        TextView mVideoTitle;
        TextView mCount;
        TextView mComment;
    }

    /**
     * Holder for even, left-hand rows, built in case 0 of getView.
     */
    class ViewHolder2 {
        ImageView mVideoImg;
        TextView mVideoTitle;
        TextView mCount;
        TextView mComment;
    }
}
