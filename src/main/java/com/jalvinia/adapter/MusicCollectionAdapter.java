/*
 * Lists music entries in a RecyclerView, each row showing the cover, singer, download count, title
 * and formatted duration. The row whose position equals application.danceMusicCurrentPosition also
 * shows an animated wave over a background view. onBindViewHolder calls setDatas, which reads
 * musicEntityList at the position, stores it in the shared musicEntity field and wires two
 * callbacks: a row click goes to onItemClick and a tap on view_download goes to onDownloadClick.
 * Both report the position read at click time through getLayoutPosition.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.activity.JalviNiaApplication;
import com.jalvinia.bean.MusicData;
import com.jalvinia.utils.XgoTimeUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class MusicCollectionAdapter extends RecyclerView.Adapter<MusicCollectionAdapter.ItemViewHolder> {

    /**
     * Two callbacks: one for the whole row and one for the download text, both given the row's
     * itemView and position.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onDownloadClick(View view,int position);
    }
    Context mContext;
    List<MusicData.MusicEntity> musicEntityList;
    JalviNiaApplication application;
    BitmapUtils bitmapUtils;
    /**
     * Adapter-wide field overwritten by every bind, so it refers to the entry bound last.
     */
    MusicData.MusicEntity musicEntity;
    boolean menuTag = false;
    OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public MusicCollectionAdapter(List<MusicData.MusicEntity> musicEntityList, Context context, boolean menuTag) {
        this.musicEntityList = musicEntityList;
        this.mContext = context;
        this.menuTag = menuTag;
        application = JalviNiaApplication.getInstance();
        // Stable ids equal positions, since getItemId returns the position unchanged.
        this.setHasStableIds(true);
        bitmapUtils = new BitmapUtils(mContext);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_music, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        viewHolder.setDatas(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return musicEntityList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mMusicImg, mAudioWave, mMusicBck;
        TextView mMusicTitle, mMusicCount, mMusicFrom, mMusicTotal, mRvmore;
        /**
         * Reassigned on each bind from the wave view's fresh background.
         */
        AnimationDrawable animationDrawable = null;

        public ItemViewHolder(View itemView) {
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

        public void setDatas(final int position) {
            musicEntity = musicEntityList.get(position);
            mMusicImg.setImageResource(R.mipmap.dance_music_default);
            Glide.with(mContext).load(musicEntity.thumb).placeholder(R.mipmap.video_default)
                    .into(mMusicImg);
            // Each bind sets a new background from audio_player_anim, and getBackground returns it
            // as the AnimationDrawable that can be started.
            mAudioWave.setBackgroundResource(R.drawable.audio_player_anim);
            animationDrawable = (AnimationDrawable) mAudioWave.getBackground();
            // The playing marker depends on the bind position: with danceMusicCurrentPosition 2,
            // only the row bound at index 2 shows the wave and background, and every other row
            // hides both with GONE so they take no space.
            if (position == application.danceMusicCurrentPosition) {
                mAudioWave.setVisibility(View.VISIBLE);
                mMusicBck.setVisibility(View.VISIBLE);
                animationDrawable.start();
            } else {
                mAudioWave.setVisibility(View.GONE);
                mMusicBck.setVisibility(View.GONE);
            }
            mMusicFrom.setText(musicEntity.singer);
            // The visible text is the "下载 " prefix followed by download_count.
            mMusicCount.setText("下载 " + musicEntity.download_count);
            mMusicTitle.setText(musicEntity.title);
            // XgoTimeUtils.stringForTime formats duration for display; the empty-string prefix
            // makes the argument a String.
            mMusicTotal.setText("" + XgoTimeUtils.stringForTime(musicEntity.duration));
            // The row click handler is attached only when a listener was already set at bind time.
            if (mOnItemClickLitener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int post = getLayoutPosition();
                        mOnItemClickLitener.onItemClick(itemView, post);
                    }
                });
            }
            // The download handler is attached on every bind, replacing the one set on the
            // previous bind of this holder.
            mRvmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so the callback gets the row's current position, not the
                    // one it was bound with.
                    int post = getLayoutPosition();
                    mOnItemClickLitener.onDownloadClick(itemView, post);
                }
            });
        }
    }

}
