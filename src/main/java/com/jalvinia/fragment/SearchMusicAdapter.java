/*
 * Binds music search results into RecyclerView rows inside a FooterAdapter and opens the player
 * when a row is tapped. Each result is a map of string fields. The content callbacks create and
 * fill ViewHolderNomal rows from the list given at construction. Each bind loads the cover with
 * Glide, shows the title, singer, download count and formatted duration, and marks the row as
 * playing when its index matches the position kept on the JalviNiaApplication instance. A tap
 * copies the id, title, singer, thumb and URLs into a MusicData.MusicEntity and starts
 * MusicPlayerActivity.
 */
package com.jalvinia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.activity.JalviNiaApplication;
import com.jalvinia.activity.MusicPlayerActivity;
import com.jalvinia.adapter.searchadapter.FooterAdapter;
import com.jalvinia.bean.MusicData;
import com.jalvinia.utils.XgoTimeUtils;

import java.util.ArrayList;
import java.util.Map;

class SearchMusicAdapter extends FooterAdapter {
    private Context context;
    /**
     * Held by reference to the caller's list, so changes the caller makes show up on the next
     * count or bind; each map is read by keys such as title, singer and duration.
     */
    private ArrayList<Map<String, String>> data;

    public SearchMusicAdapter(Context context, ArrayList<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public boolean useFooter() {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music, parent, false);
        ViewHolderNomal viewHolderNomal = new ViewHolderNomal(view);
        return viewHolderNomal;
    }

    @Override
    public void onBindContentItemView(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolderNomal) holder).setDatas(position);

    }

    @Override
    public int getContentItemCount() {
        // A null list counts as zero content rows, so the adapter can be built before any results
        // arrive.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getContentItemType(int position) {
        // Every content row uses the same type 0, so the single item_music layout serves all
        // results.
        return 0;
    }

    private class ViewHolderNomal extends RecyclerView.ViewHolder {
        ImageView mMusicImg, mAudioWave, mMusicBck;
        TextView mMusicTitle, mMusicCount, mMusicTotal, mMusicFrom, mRvmore;

        public ViewHolderNomal(View itemView) {
            super(itemView);
            mMusicImg = (ImageView) itemView.findViewById(R.id.music_img);
            mAudioWave = (ImageView) itemView.findViewById(R.id.audio_wave);
            mMusicBck = (ImageView) itemView.findViewById(R.id.music_bck);
            mMusicTitle = (TextView) itemView.findViewById(R.id.music_title);
            mMusicCount = (TextView) itemView.findViewById(R.id.music_download_count);
            mMusicTotal = (TextView) itemView.findViewById(R.id.music_total);
            mMusicFrom = (TextView) itemView.findViewById(R.id.music_from);
            mRvmore = (TextView) itemView.findViewById(R.id.view_download);

        }

        /**
         * Reassigned on every bind to the background of mAudioWave, so it refers to the drawable
         * of the row currently shown.
         */
        AnimationDrawable animationDrawable = null;

        public void setDatas(int position) {
            final Map<String, String> map = data.get(position);
            // The default image is set first because holders are recycled; without it a reused row
            // could show the previous song's cover until Glide finishes.
            mMusicImg.setImageResource(R.mipmap.dance_music_default);
            mRvmore.setVisibility(View.INVISIBLE);
            // Values are read by key from the row's map, and Map.get returns null for any key the
            // map lacks.
            final String thumb = map.get("thumb");
            final String singer = map.get("singer");
            final String download_count = map.get("download_count");
            final String title = map.get("title");
            final String duration = map.get("duration");
            final String play_url = map.get("play_url");
            final String id = map.get("id");
            final String albumId = map.get("album_id");
            final String statusStatus = map.get("status_status");
            final String cid = map.get("cid");
            final String alias = map.get("alias");
            final String version = map.get("version");
            final String remark = map.get("remark");
            final String tagsGenre = map.get("tags_genre");
            final String quality = map.get("quality");
            final String composer = map.get("composer");
            final String lyricist = map.get("lyricist");
            final String lyricTxt = map.get("lyric_txt");
            final String lyricLrc = map.get("lyric_lrc");
            final String provider = map.get("provider");
            final String playCount = map.get("play_count");
            final String favCount = map.get("fav_count");
            final String likeCount = map.get("like_count");
            final String addtime = map.get("addtime");
            final String datetime = map.get("datetime");
            final String download_url = map.get("download_url");
            final String albumName = map.get("album_name");
            final String uid = map.get("uid");
            final String publisher = map.get("publisher");
            final String userAvatar = map.get("user_avatar");
            final String userSignature = map.get("user_signature");
            final String api_videolist_url = map.get("api_videolist_url");
            Glide.with((Context) context).load(thumb).placeholder(R.mipmap.video_default).into(mMusicImg);
            mAudioWave.setBackgroundResource(R.drawable.audio_player_anim);
            // The cast holds only if audio_player_anim is an animation-list drawable;
            // getBackground returns the drawable just set, so the animation started below belongs
            // to this row.
            animationDrawable = (AnimationDrawable) mAudioWave.getBackground();
            // Both branches set visibility because recycled holders keep their old state: with a
            // current position of 3, row 3 shows the wave and background and starts the animation,
            // while every other row hides them with GONE so they take no space.
            if (position == JalviNiaApplication.getInstance().danceMusicCurrentPosition) {
                mAudioWave.setVisibility(View.VISIBLE);
                mMusicBck.setVisibility(View.VISIBLE);
                animationDrawable.start();
            } else {
                mAudioWave.setVisibility(View.GONE);
                mMusicBck.setVisibility(View.GONE);
            }
            mMusicFrom.setText(singer);
            mMusicCount.setText("下载 " + download_count);
            mMusicTitle.setText(title);
            // duration must be a decimal integer string, since Integer.parseInt throws
            // NumberFormatException on null or non-numeric text; the parsed number is formatted by
            // XgoTimeUtils.stringForTime.
            mMusicTotal.setText("" + XgoTimeUtils.stringForTime(Integer.parseInt(duration)));

            // A new listener is set on every bind and captures this bind's final values, so a
            // recycled row opens the song it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    getLayoutPosition();
                    MusicData.MusicEntity musicEntity = new MusicData.MusicEntity();
                    // id must also parse as an integer, or the tap throws before the activity
                    // starts.
                    musicEntity.setId(Integer.parseInt(id));
                    musicEntity.setTitle(title);
                    musicEntity.setSinger(singer);
                    musicEntity.setThumb(thumb);
                    musicEntity.setPlay_url(play_url);
                    musicEntity.setDownload_url(download_url);
                    Intent mIntent = new Intent(context, MusicPlayerActivity.class);

                    // The player receives the video list URL under videoUrl and the entity under
                    // danceMusic, and these key names must match what MusicPlayerActivity reads.
                    mIntent.putExtra("videoUrl", api_videolist_url);
                    mIntent.putExtra("danceMusic", musicEntity);
                    context.startActivity(mIntent);
                }
            });

        }
    }
}
