/*
 * Backs a list of music items, each row showing the file name, a record button and a preview area
 * whose look follows the item's play status. Tapping the preview area moves that status through a
 * small state machine stored on each DownloadMusicInfo, and sends play or pause intents to
 * PlayMusicService. playPosition remembers the row most recently started, so that row can be reset
 * to idle when another one starts. The record button opens VideoRecordActivity with the item
 * attached as an extra.
 */
package com.jalvinia.videoshoot.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.download.DownloadMusicInfo;
import com.jalvinia.download.DownloadMusicManager;
import com.jalvinia.download.DownloadMusicService;
import com.jalvinia.services.PlayMusicService;
import com.jalvinia.videoshoot.ui.VideoRecordActivity;

import java.util.List;

public class VideoMusicItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<DownloadMusicInfo> mDownloadMusicInfos;
    private PlayCallBack playCallBack;

    /**
     * Resets only the row held in playPosition to status 0 and redraws. It does nothing if no row
     * has been started yet, and it leaves playPosition unchanged.
     */
    public void clearPlayStatus() {
        if(playPosition!=-1){
            mDownloadMusicInfos.get(playPosition).setPlay_status(0);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Invoked just before a row starts from idle, before any status is changed, so the owner can
     * react. No data is passed.
     */
    public interface PlayCallBack {
        void callBack();
    }

    /**
     * The list is kept by reference, so play status changes land on the caller's own
     * DownloadMusicInfo objects.
     */
    public VideoMusicItemAdapter(Context context, List<DownloadMusicInfo> downloadMusicInfos, PlayCallBack playCallBack) {
        this.mContext = context;
        this.mDownloadMusicInfos = downloadMusicInfos;
        this.playCallBack = playCallBack;
    }

    @Override
    public int getCount() {
        return mDownloadMusicInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new row inflates video_music_item and caches its views in a holder stored as the tag. A
     * recycled row reuses that holder, and setValue rebinds every view and both listeners to the
     * item now at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder;
        DownloadMusicInfo downloadMusicInfo = mDownloadMusicInfos.get(position);
        if (convertView == null) {
            myViewHolder = new MyViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_music_item, parent, false);
            myViewHolder.setView(convertView);
            convertView.setTag(myViewHolder);
        } else {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }
        myViewHolder.setValue(downloadMusicInfo, position);
        return convertView;
    }

    /**
     * Index of the row last started from idle, or -1 before any start. It is read to reset that
     * row to 0 when a different row starts.
     */
    private int playPosition = -1;

    class MyViewHolder {

        TextView music_name;
        TextView team_name;
        TextView rec;
        TextView try_listener;
        ProgressBar play_progress;
        ImageView play_pause;
        RelativeLayout try_layout;


        /**
         * Runs once per inflated row, so later binds of a recycled row skip the findViewById
         * lookups.
         */
        public void setView(View convertView) {
            music_name = (TextView) convertView.findViewById(R.id.music_name);
            team_name = (TextView) convertView.findViewById(R.id.team_name);
            rec = (TextView) convertView.findViewById(R.id.rec);
            try_listener = (TextView) convertView.findViewById(R.id.try_listener);
            play_progress = (ProgressBar) convertView.findViewById(R.id.play_progress);
            try_layout = (RelativeLayout) convertView.findViewById(R.id.try_layout);
            play_pause = (ImageView) convertView.findViewById(R.id.play_pause);
        }

        // play status: 0 = idle, 1 = preparing, 2 = playing, 3 = paused
        public void setValue(final DownloadMusicInfo downloadMusicInfo, final int position) {
            music_name.setText(downloadMusicInfo.getFileName());
            team_name.setVisibility(View.GONE);
            int play_status = downloadMusicInfo.getPlay_status();
            try_layout.setVisibility(View.VISIBLE);
            // Statuses 1 and 2 look the same, with only the progress bar shown. Status 3 shows
            // only the pause icon. Any other value, including 0, shows only the try label.
            if (play_status == 1) {
                try_listener.setVisibility(View.GONE);
                play_progress.setVisibility(View.VISIBLE);
                play_pause.setVisibility(View.GONE);

            } else if (play_status == 2) {
                try_listener.setVisibility(View.GONE);
                play_progress.setVisibility(View.VISIBLE);
                play_pause.setVisibility(View.GONE);
            } else if (play_status == 3) {
                try_listener.setVisibility(View.GONE);
                play_progress.setVisibility(View.GONE);
                play_pause.setVisibility(View.VISIBLE);
            } else {
                try_listener.setVisibility(View.VISIBLE);
                play_progress.setVisibility(View.GONE);
                play_pause.setVisibility(View.GONE);
            }
            // Listeners are replaced on every bind, so a recycled row acts on the item and
            // position now bound to it.
            rec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VideoRecordActivity.class);
                    intent.putExtra("music", downloadMusicInfo);
                    mContext.startActivity(intent);

                }
            });

            try_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the status from the list at click time, so earlier clicks that changed
                    // it are taken into account.
                    DownloadMusicInfo downloadMusicInfo = mDownloadMusicInfos.get(position);
                    int play_status = downloadMusicInfo.getPlay_status();
                    // Example: row 2 is playing and idle row 5 is tapped. The callback fires, row
                    // 2 becomes 0, playPosition becomes 5, row 5 becomes 1, and the list is
                    // redrawn before the service is started.
                    if (play_status == 0) {
                        if (playCallBack != null) {
                            playCallBack.callBack();
                        }
                        if (playPosition != -1) {
                            mDownloadMusicInfos.get(playPosition).setPlay_status(0);
                        }
                        playPosition = position;
                        mDownloadMusicInfos.get(position).setPlay_status(1);
                        notifyDataSetChanged();
                        // Plays the saved local file when its download has finished, and otherwise
                        // passes the remote URL from getVideoUrl.
                        DownloadMusicManager downloadMusicManager = DownloadMusicService.getDownloadMusicManager(mContext);
                        boolean isDownloadSuccess = downloadMusicManager.isMusicDownloadSuccess(downloadMusicInfo);
                        Intent intent1 = new Intent(mContext, PlayMusicService.class);
                        intent1.setAction("action_play");
                        if (isDownloadSuccess) {
                            intent1.putExtra("playUrl", downloadMusicInfo.getFileSavePath());
                        } else {
                            intent1.putExtra("playUrl", downloadMusicInfo.getVideoUrl());
                        }
                        intent1.putExtra("musicName", downloadMusicInfo.getFileName());
                        mContext.startService(intent1);
                    } else if (play_status == 1 || play_status == 2) {
                        mDownloadMusicInfos.get(position).setPlay_status(3);
                        notifyDataSetChanged();
                        Intent intent1 = new Intent(mContext, PlayMusicService.class);
                        intent1.setAction("action_pause");
                        mContext.startService(intent1);
                    } else if (play_status == 3) {
                        mDownloadMusicInfos.get(position).setPlay_status(1);
                        notifyDataSetChanged();
                        Intent intent1 = new Intent(mContext, PlayMusicService.class);
                        intent1.setAction("action_pause");
                        mContext.startService(intent1);
                    }
                }
            });
        }
    }
}
