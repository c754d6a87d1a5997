/*
 * Lists the video drafts stored through VideoDraftDaoImpl and lets the user play one, send one to
 * the upload screen, or switch to a multi-select mode that deletes the chosen drafts along with
 * their files. initData fills the videoDrafts list, and GridAdapter holds that same list, so
 * getVideoDrafts refilling it in place and then notifyDataSetChanged is enough to refresh the
 * rows. Which rows are selected is kept in the ListView's checked state. Because getItemId returns
 * the position and hasStableIds is true, getCheckedItemIds yields positions, and the delete
 * handler maps these back into videoDrafts. The state flag and the select-all label track whether
 * the next select-all tap checks or unchecks every row, and getStorageSize recomputes the footer
 * sizes after the first load and after each deletion.
 */
package com.jalvinia.videoshoot.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.util.Util;
import com.jalvinia.R;
import com.jalvinia.activity.JalviNiaApplication;
import com.jalvinia.activity.NewUploadVideoWithHeadActivity;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.db.videouploaddb.VideoDraft;
import com.jalvinia.db.videouploaddb.VideoDraftDaoImpl;
import com.jalvinia.mediaplayer.DownloadPlayerActivity;
import com.jalvinia.utils.FileUtilLM;
import com.jalvinia.utils.FileUtils;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DraftActivity extends NewBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.empty_layout)
    RelativeLayout emptyLayout;
    @ViewInject(R.id.storage)
    LinearLayout linStorage;
    @ViewInject(R.id.listView)
    ListView mListView;
    @ViewInject(R.id.title)
    TextView mTitle;
    @ViewInject(R.id.back_btn)
    ImageView backBtn;
    @ViewInject(R.id.del)
    ImageView del;
    @ViewInject(R.id.go_see)
    TextView goSee;
    @ViewInject(R.id.upload_hint)
    TextView upload_hint;

    private GridAdapter downloadListAdapter;
    @ViewInject(R.id.buttom_control)
    LinearLayout buttomControl;
    @ViewInject(R.id.del_tx)
    TextView delTx;
    @ViewInject(R.id.shanchu)
    TextView shanchu;
    @ViewInject(R.id.quanxuan)
    TextView quanxuan;
    @ViewInject(R.id.shengyu)
    TextView shengyu;
    @ViewInject(R.id.zhanyong)
    TextView zhanyong;
    /**
     * True when the next select-all tap should check every row, false when it should uncheck them
     * all; every path that leaves multi-select mode sets it back to true.
     */
    boolean state = true;
    /**
     * Positions of the checked rows, read again from getCheckedItemIds on each row tap and each
     * select-all tap; while it is empty the delete button does nothing.
     */
    long[] ids = new long[0];
    /**
     * Whether multi-select mode (checkbox column and bottom bar) is on; both the del icon and the
     * delTx text flip it.
     */
    boolean buttomShow = false;
    View view;
    /**
     * The one list shared with GridAdapter; it is cleared and refilled, never replaced, so the
     * adapter always reads the current rows.
     */
    private List<VideoDraft> videoDrafts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        // Fills every @ViewInject field from the layout, so it must come after setContentView and
        // before initView, which uses those fields at once.
        ViewUtils.inject(this);
        initView();
        initListener();
        initData();

    }

    private void initView() {
        upload_hint.setVisibility(View.GONE);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        backBtn.setOnClickListener(this);
        goSee.setOnClickListener(this);
        // Does nothing while there are no drafts. Entering multi-select swaps the del icon for the
        // delTx text. Leaving clears the checks and resets the delete label, the select-all label
        // and the select-all flag.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoDrafts.size() != 0) {
                    if (!buttomShow) {
                        downloadListAdapter.changeState(true);
                        buttomShow = true;
                        // In CHOICE_MODE_MULTIPLE the ListView records a checked state for each
                        // tapped row, which the item click listener and getView read back.
                        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        buttomControl.setVisibility(View.VISIBLE);
                        del.setVisibility(View.GONE);
                        delTx.setVisibility(View.VISIBLE);
                    } else {
                        downloadListAdapter.changeState(false);
                        buttomShow = false;
                        // Clearing before switching to CHOICE_MODE_NONE keeps stale checked
                        // positions from showing up the next time the mode is entered.
                        mListView.clearChoices();
                        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                        buttomControl.setVisibility(View.GONE);
                        shanchu.setText("删除");
                        quanxuan.setText("全选");
                        state = true;
                    }
                }

            }
        });
        // Same toggle as the del icon, but on leaving it also brings back the del icon and hides
        // itself.
        delTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoDrafts.size() != 0) {
                    Intent intent = new Intent("VIEW_DOWNLOAD_LIST");

                    if (!buttomShow) {
                        downloadListAdapter.changeState(true);
                        buttomShow = true;
                        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        buttomControl.setVisibility(View.VISIBLE);

                        intent.putExtra("state", "gone");

                    } else {
                        downloadListAdapter.changeState(false);
                        buttomShow = false;
                        mListView.clearChoices();
                        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                        buttomControl.setVisibility(View.GONE);

                        intent.putExtra("state", "visible");
                        shanchu.setText("删除");
                        quanxuan.setText("全选");
                        del.setVisibility(View.VISIBLE);
                        delTx.setVisibility(View.GONE);
                        state = true;
                    }

                }
            }
        });
        // Sets every row to the current state value, reads the checked positions back into ids,
        // then flips state. Example with 3 drafts and state true: all rows become checked, ids is
        // {0,1,2}, state becomes false, and the labels show "取消全选" and "删除(3)". A second tap
        // unchecks every row and shows "全选" and "删除(0)".
        quanxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < mListView
                        .getAdapter().getCount(); i++) {
                    mListView.setItemChecked(i, state);
                }

                ids = mListView.getCheckedItemIds();
                state = !state;
                if (state) {
                    quanxuan.setText("全选");
                } else {
                    quanxuan.setText("取消全选");
                }
                shanchu.setText("删除(" + mListView.getCheckedItemCount() + ")");
                // Redraws the rows so that getView picks each checkbox image from isItemChecked.
                downloadListAdapter.notifyDataSetChanged();
            }
        });
        shanchu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For each checked position, removes the database row and the draft's file, then
                // reloads the list and leaves multi-select mode. The try wraps the whole loop, so
                // an exception skips the remaining positions, while the reload and reset below
                // still run.
                if (ids.length != 0 && ids != null) {
                    //删除
                    VideoDraftDaoImpl dao = new VideoDraftDaoImpl(DraftActivity.this);
                    try {
                        File localFile;
                        VideoDraft info;
                        for (int i = 0; i < ids.length; i++) {
                            // getItemId returns the position, so ids holds positions in ascending
                            // order; the list itself is not shrunk here (only the dao row goes),
                            // so each id is the row's position as is.
                            info = videoDrafts.get((int) ids[i]);
                            dao.delete(info);
                            localFile = new File(
                                    info.getFile());
                            if (localFile.exists()) {
                                localFile.delete();
                            }
                            LogUtil.e("捕获localFile:" + localFile);
                        }
                    } catch (Exception e) {
                        LogUtil.e("捕获错误：" + e);
                        e.printStackTrace();
                    }
                    // The old positions no longer match the reloaded list, so they are dropped.
                    ids = new long[0];
                    // The reload happens only after the loop, so videoDrafts keeps its old
                    // positions while the loop indexes into it.
                    getVideoDrafts();
                    downloadListAdapter.notifyDataSetChanged();
                    shanchu.setText("删除");
                    quanxuan.setText("全选");
                    delTx.setVisibility(View.GONE);
                    del.setVisibility(View.VISIBLE);
                    buttomControl.setVisibility(View.GONE);
                    downloadListAdapter.changeState(false);
                    buttomShow = false;
                    mListView.clearChoices();
                    mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    showToast("删除成功");
                    // Shows the storage footer or the empty layout depending on how many drafts
                    // remain.
                    if (videoDrafts.size() == 0) {
                        linStorage.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        linStorage.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    getStorageSize();

                }
            }
        });
    }

    /**
     * Refills the shared list with dao.findAll, closes that dao, and shows the upload hint only
     * when at least one draft exists.
     */
    private void getVideoDrafts() {
        videoDrafts.clear();
        VideoDraftDaoImpl dao = new VideoDraftDaoImpl(this);
        List<VideoDraft> all = dao.findAll();
        videoDrafts.addAll(all);
        dao.close();
        if (videoDrafts.size() > 0) {
            upload_hint.setVisibility(View.VISIBLE);
        } else {
            upload_hint.setVisibility(View.GONE);
        }
    }


    /**
     * 初始化数据
     */
    public void initData() {
        // The list must exist before getVideoDrafts, which starts by clearing it.
        videoDrafts = new ArrayList<>();
        getVideoDrafts();
        // With no drafts the storage footer is hidden; otherwise linStorage keeps the visibility
        // set in the layout.
        if (videoDrafts.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            linStorage.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        downloadListAdapter = new GridAdapter(this, videoDrafts);
        mListView.setAdapter(downloadListAdapter);
        // In multi-select mode the ListView has already toggled the tapped row before this
        // listener runs, so the checked ids and count read here include the tap. Outside that mode
        // the tap plays the draft.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoDraft videoDraft = videoDrafts.get(position);
                if (ListView.CHOICE_MODE_MULTIPLE == mListView.getChoiceMode()) {

                    ids = mListView.getCheckedItemIds();
                    shanchu.setText("删除("
                            + mListView.getCheckedItemCount() + ")");

                    // Example with 3 drafts: checking two shows "删除(2)" and "全选" with state true;
                    // checking the third makes the count equal the size, so the label turns to
                    // "取消全选" and state becomes false.
                    if (mListView.getCheckedItemCount() == videoDrafts.size()) {
                        quanxuan.setText("取消全选");
                        state = false;
                    } else {
                        quanxuan.setText("全选");
                        state = true;
                    }
                } else {
                    //走到这是播放本地文件了
                    try {
                        playVideo(videoDraft);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Redraws the checkbox images after the tap.
                downloadListAdapter.notifyDataSetChanged();
            }
        });
        mListView.setPadding(0, 0, 0, 0);

        getStorageSize();
    }

    /**
     * 播放本地视频
     */
    public void playVideo(VideoDraft videoDraft) {
        // When the file is gone, shows a snackbar. Otherwise starts DownloadPlayerActivity with
        // the absolute path as "playUrl" and the draft name as "videoTitle".
        File localFile = new File(videoDraft.getFile());
        if (!localFile.exists()) {
            StringUtil.getSnackbar(mListView, "播放出错，本地文件已被删除。");
        } else {
            //如果存在，本地播放，传入本地路径
            Intent intent = new Intent(this, DownloadPlayerActivity.class);
            intent.putExtra("playUrl", localFile.getAbsolutePath());
            intent.putExtra("videoTitle", videoDraft.getName());
            startActivity(intent);
        }
    }

    public void getStorageSize() {
        // The "占用空间" label shows the total size of the camera output folder, and the "剩余空间" label
        // shows the value FileUtils.getDataTotalSize returns; getFormatSize formats both.
        File file = new File(FileUtilLM.getCameraOutPath());
        long total = FileUtils.getFolderSize(file);
        zhanyong.setText("占用空间" + FileUtils.getFormatSize(total));
        long storage = FileUtils.getDataTotalSize(DraftActivity.this);
        shengyu.setText("剩余空间" + FileUtils.getFormatSize(storage));
    }

    @Override
    public void onClick(View v) {
        // Only the back button (finish) and go_see (opens VideoMusicAcitivity) come through here;
        // the other buttons have their own listeners.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.go_see:
                startActivity(new Intent(this, VideoMusicAcitivity.class));
                break;
        }
    }

    /**
     * View holder for one row. Its annotated fields are filled by ViewUtils.inject(holder,
     * convertView) in getView, so refresh must not run before that. As an inner class it uses the
     * activity's getResources, getString and DraftActivity.this.
     */
    public class DownloadItemViewHolder {

        private VideoDraft videoDraft;
        JalviNiaApplication application = JalviNiaApplication.getInstance();
        @ViewInject(R.id.download_progress)
        ProgressBar dProgressBar;
        @ViewInject(R.id.download_video_state)
        TextView state;

        @ViewInject(R.id.download_video_time)
        TextView mTime;

        @ViewInject(R.id.download_video_title)
        TextView label;

        @ViewInject(R.id.download_video_img)
        ImageView mDownloadImg;
        @ViewInject(R.id.stop_text)
        TextView stopText;
        @ViewInject(R.id.stop_icon)
        ImageView stopIcon;

        @ViewInject(R.id.stop)
        LinearLayout stopBtn;
        @ViewInject(R.id.sendpc)
        TextView senedPc;
        private List<VideoDraft> videoDrafts;
        private GridAdapter downloadListAdapter;

        public DownloadItemViewHolder(VideoDraft videoDraft, Context
                context, List<VideoDraft> videoDrafts, GridAdapter downloadListAdapter) {
            this.videoDraft = videoDraft;
            this.videoDrafts = videoDrafts;
            this.downloadListAdapter = downloadListAdapter;
        }

        /**
         * Points a recycled row at a different draft and redraws it.
         */
        public void update(VideoDraft d) {
            videoDraft = d;
            refresh();
        }

        /**
         * Takes a frame of the given MediaStore thumbnail kind from the video file, then scales
         * and crops it to width by height; OPTIONS_RECYCLE_INPUT frees the intermediate bitmap.
         */
        private Bitmap getVideoThumbnail(String filePath, int width, int height, int kind) {
            Bitmap bitmap = null;
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            return bitmap;
        }

        /**
         * Shows the draft name and clears the time and state text. It sets the thumbnail only on
         * the main thread, hides the progress bar and stop button, and shows the send button.
         */
        public void refresh() {
            dProgressBar.setVisibility(View.VISIBLE);
            label.setText(videoDraft.getName());
            mTime.setText("");
            if (Util.isOnMainThread()) {
                // The 100 by 60 thumbnail is decoded synchronously each time a row is bound.
                mDownloadImg.setImageBitmap(getVideoThumbnail(videoDraft.getFile(), 100, 60, MediaStore.Video.Thumbnails.MICRO_KIND));
            }


            state.setText("");
            state.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            stopBtn.setVisibility(View.VISIBLE);
            stopText.setText(getString(R.string.stop));
            stopBtn.setVisibility(View.GONE);

            dProgressBar.setVisibility(View.GONE);
            senedPc.setVisibility(View.VISIBLE);
            senedPc.setTextColor(Color.parseColor("#ff6e2c"));
            senedPc.setBackgroundResource(R.drawable.shape_orange_360);
            // The listener reads the holder's videoDraft field when clicked, so after update() a
            // recycled row sends its current draft's file path to NewUploadVideoWithHeadActivity.
            senedPc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewUploadVideoWithHeadActivity.goNewUploadVideoWithHeadActivity(DraftActivity.this, "", videoDraft.getFile(), 0, 0);
                }
            });
        }
    }

    /**
     * Adapter over the same list reference the activity holds; flag decides whether the checkbox
     * column is shown.
     */
    public class GridAdapter extends BaseAdapter {

        private Context mContext;
        private List<VideoDraft> videoDrafts;

        public GridAdapter(Context context, List<VideoDraft> videoDrafts) {
            mContext = context;
            this.videoDrafts = videoDrafts;

        }

        boolean flag;

        /**
         * Sets whether checkboxes show and redraws every visible row.
         */
        public void changeState(boolean f) {
            flag = f;
            notifyDataSetChanged();
        }

        /**
         * Returning true is what lets getCheckedItemIds return values, and since getItemId returns
         * the position, those values are row positions.
         */
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getCount() {
            // With no list, shows the empty layout and reports zero rows.
            if (videoDrafts == null) {
                emptyLayout.setVisibility(View.VISIBLE);
                return 0;
            } else {
                return videoDrafts.size();
            }

        }

        @Override
        public Object getItem(int position) {
            return videoDrafts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadItemViewHolder holder;
            VideoDraft videoDraft = videoDrafts.get(position);
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_mydownload_video, null);
                holder = new DownloadItemViewHolder(videoDraft, mContext, videoDrafts, downloadListAdapter);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
                holder.refresh();

            } else {
                holder = (DownloadItemViewHolder) convertView.getTag();
                holder.update(videoDraft);
            }

            ImageView checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
            if (flag) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            if (mListView.isItemChecked(position)) {
                checkBox.setImageResource(R.mipmap.d_delete);
            } else {
                checkBox.setImageResource(R.mipmap.undelete);
            }
            return convertView;
        }
    }

}
