/*
 * Lists download entries from a DownloadMusicManager, lets the user play, share, pause or resume
 * each one, and lets the user pick entries in a multi-select mode and delete them with their
 * files, while showing used and free storage. GridAdapter builds one DownloadItemViewHolder per
 * row. It stores a weak reference to that holder in the item's HTTP callback, so
 * DownloadRequestCallBack events redraw the row. Selection mode is spread across the adapter's
 * flag, application.buttomShow, the ListView choice mode, the bottom bar, and the fields state and
 * ids, and each toggle switches them together. Storage text is recomputed after deletion and
 * whenever a "CHANGE_SIZE_TEXT" broadcast reaches updateReciver.
 */
package com.jalvinia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.jalvinia.R;
import com.jalvinia.download.DownloadMusicInfo;
import com.jalvinia.download.DownloadMusicManager;
import com.jalvinia.download.DownloadMusicService;
import com.jalvinia.mediaplayer.DownloadPlayerActivity;
import com.jalvinia.utils.FileUtils;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.NetWorkUtil;
import com.jalvinia.utils.ShareUtils;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * 下载列表
 */
public class DownloadActivity extends BaseActivity {

    @ViewInject(R.id.empty_layout)
    RelativeLayout emptyLayout;
    @ViewInject(R.id.go_see)
    TextView goSee;
    @ViewInject(R.id.listView)
    ListView mListView;
    @ViewInject(R.id.title)
    TextView mTitle;
    @ViewInject(R.id.back_btn)
    ImageView backBtn;
    @ViewInject(R.id.buttom_control)
    LinearLayout buttomControl;
    @ViewInject(R.id.shengyu)
    TextView shengyu;
    @ViewInject(R.id.zhanyong)
    TextView zhanyong;
    @ViewInject(R.id.quanxuan)
    TextView quanxuan;
    @ViewInject(R.id.shanchu)
    TextView shanchu;
    @ViewInject(R.id.del)
    ImageView del;
    @ViewInject(R.id.del_tx)
    TextView delTx;
    @ViewInject(R.id.storage)
    LinearLayout linStorage;

    /**
     * Direction of the next select-all tap: true checks every row and false unchecks every row. It
     * is reset to true whenever selection mode ends.
     */
    boolean state = true;
    /**
     * Checked item ids, which equal row positions because GridAdapter.getItemId returns the
     * position. An empty array makes the delete button do nothing.
     */
    long[] ids = new long[0];

    /**
     * Entry last tapped in the list, read by playMusic and playVideo.
     */
    DownloadMusicInfo downloadInfo;
    View view;
    private GridAdapter downloadListAdapter;
    public DownloadMusicManager downloadManager;
    /**
     * File resolved by the item-tap handler and then checked by playVideo, so the tap must set it
     * before playVideo runs.
     */
    File localFile;

    /**
     * Registers updateReciver for "CHANGE_SIZE_TEXT" with the activity's context, and onDestroy
     * unregisters it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CHANGE_SIZE_TEXT");
        registerReceiver(updateReciver, intentFilter);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.item_listview_music);
        ViewUtils.inject(this);
    }

    @Override
    public void initListener() {
        backBtn.setOnClickListener(this);
        // Opens the hot dance video list with its URL, title and viewTag extras, then finishes
        // this screen.
        goSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent hot = new Intent(DownloadActivity.this, NewVideoActivity.class);
                hot.putExtra("mUrl", GlobalContanst.HOME_HOT_VIDEOLIST);
                hot.putExtra("mTitle", "热门舞蹈");
                hot.putExtra("viewTag",false);
                startActivity(hot);
                finish();
            }
        });

        // The trash icon toggles selection mode, but only while the list has entries. Entering
        // shows the row checkboxes and the bottom bar and swaps the icon for the text button.
        // Leaving clears the checks, restores both labels and resets state and ids.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadManager.getDownloadMusicInfoListCount() != 0) {
                    if (!application.buttomShow) {
                        downloadListAdapter.changeState(true);
                        application.buttomShow = true;
                        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        buttomControl.setVisibility(View.VISIBLE);
                        del.setVisibility(View.GONE);
                        delTx.setVisibility(View.VISIBLE);
                    } else {
                        downloadListAdapter.changeState(false);
                        application.buttomShow = false;
                        mListView.clearChoices();
                        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                        buttomControl.setVisibility(View.GONE);
                        shanchu.setText("删除");
                        quanxuan.setText("全选");
                        state = true;
                        ids = new long[0];
                    }

                }
            }
        });

        // The text button does the same toggle. It also broadcasts "VIEW_DOWNLOAD_LIST" with state
        // "gone" on entering and "visible" on leaving, and on leaving it brings back the icon.
        delTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadManager.getDownloadMusicInfoListCount() != 0) {
                    Intent intent = new Intent("VIEW_DOWNLOAD_LIST");
                    if (!application.buttomShow) {
                        downloadListAdapter.changeState(true);
                        application.buttomShow = true;
                        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        buttomControl.setVisibility(View.VISIBLE);
                        intent.putExtra("state", "gone");
                    } else {
                        downloadListAdapter.changeState(false);
                        application.buttomShow = false;
                        mListView.clearChoices();
                        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                        buttomControl.setVisibility(View.GONE);
                        intent.putExtra("state", "visible");
                        shanchu.setText("删除");
                        quanxuan.setText("全选");
                        del.setVisibility(View.VISIBLE);
                        delTx.setVisibility(View.GONE);
                        state = true;
                        ids = new long[0];
                    }

                    sendBroadcast(intent);
                }
            }
        });

        // Sets every row to the current value of state, collects the ids, then flips state.
        // Example with 3 rows and state true: all 3 are checked, ids has 3 entries, the label
        // becomes "取消全选" and the button reads "删除(3)". The next tap unchecks all 3 and shows
        // "删除(0)".
        quanxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //全选
                for (int i = 0; i < mListView.getAdapter().getCount(); i++) {
                    mListView.setItemChecked(i, state);
                }

                //数组接收所有选中的 item 的 id
                ids = mListView.getCheckedItemIds();
                state = !state;
                if (state == true) {
                    quanxuan.setText("全选");
                } else if (state == false) {
                    quanxuan.setText("取消全选");
                }
                shanchu.setText("删除(" + mListView.getCheckedItemCount() + ")");

                // getView picks each checkbox image from isItemChecked, so the rows need a redraw
                // after the checks change.
                downloadListAdapter.notifyDataSetChanged();

            }
        });

        shanchu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is checked, so there is nothing to delete.
                if (ids.length == 0 || ids == null) {
                    return;
                } else {
                    try {

                        for (int i = 0; i < ids.length; i++) {
                            // Each removeDownload shifts every later entry down one position, so
                            // the i-th id is reduced by i. Example: ids {1,3} removes position 1
                            // first; the entry that was at 3 now sits at 2, and 3-1 gives 2. This
                            // only works when ids are in ascending order.
                            DownloadMusicInfo info = downloadManager.getDownloadMusicInfo((int) ids[i] - i);
                            downloadManager.removeDownload(info);
                            // Drops the URL from the application's downloadCount map.
                            application.downloadCount.remove(info.getDownloadUrl());
                            localFile = new File(info.getFileSavePath());
                            // When the saved path no longer exists, the file name is rebuilt from
                            // the download URL under DOWNLOAD_PATH_VIDEO. The item tap and the
                            // share button use the same fallback.
                            if (!localFile.exists()) {
                                localFile = new File(GlobalContanst.DOWNLOAD_PATH_VIDEO + StringUtil.getDownloadName(info.getDownloadUrl()));
                                LogUtil.e("捕获exists:" + localFile);
                            }
                            LogUtil.e("捕获localFile:" + localFile);
                            localFile.delete();// 删除文件
                            LogUtil.e("删除:", info.getFileName());
                        }
                    } catch (Exception e) {
                        // Any exception ends the loop, so later ids stay in the list, but the UI
                        // below is still reset and the success toast is still shown.
                        LogUtil.e("捕获错误：" + e);
                        e.printStackTrace();
                    }

                    // Leaves selection mode after deleting, with the same resets as the toggle
                    // buttons.
                    ids = new long[0];
                    downloadListAdapter.notifyDataSetChanged();

                    shanchu.setText("删除");
                    quanxuan.setText("全选");

                    delTx.setVisibility(View.GONE);
                    del.setVisibility(View.VISIBLE);
                    buttomControl.setVisibility(View.GONE);
                    downloadListAdapter.changeState(false);
                    application.buttomShow = false;
                    mListView.clearChoices();
                    mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    StringUtil.showToast(DownloadActivity.this, "删除成功");
                    // Swaps between the storage bar and the empty layout based on how many entries
                    // remain.
                    if (downloadManager.getDownloadMusicInfoListCount() == 0) {
                        linStorage.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        linStorage.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }

                    // Runs after clearChoices, so the checked count here is zero. Both download
                    // folders are therefore wiped only when no entries remain.
                    if (mListView.getCheckedItemCount() == downloadManager.getDownloadMusicInfoListCount()) {
                        LogUtil.e("删除-全选删除文件夹下所有");
                        FileUtils.deleteFolderFile("/sdcard/jalvinia/download/video/", true);
                        FileUtils.deleteFolderFile("/sdcard/jalvinia/download/music/", true);
                    }

                    // Tells receivers of "VIEW_DOWNLOAD_LIST" that selection mode has ended.
                    Intent i = new Intent("VIEW_DOWNLOAD_LIST");
                    i.putExtra("state", "visible");
                    sendBroadcast(i);

                    // Recomputes storage text because files were just removed.
                    getStorageSize();
                }
            }
        });
    }


    @Override
    public void initData() {
        // Gets the manager from DownloadMusicService. The click handlers and the adapter all read
        // entries from it by position.
        downloadManager = DownloadMusicService.getDownloadMusicManager(this);
        if (downloadManager.getDownloadMusicInfoListCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            linStorage.setVisibility(View.GONE);
        }else{
            emptyLayout.setVisibility(View.GONE);
        }
        // The adapter is given this same manager, so list positions and manager indexes always
        // match.
        downloadListAdapter = new GridAdapter(this, downloadManager);
        mListView.setAdapter(downloadListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multiple-choice mode ListView has already toggled the tapped row before this
                // listener runs. The handler then re-reads ids, updates the delete counter and
                // syncs state: with 2 of 2 rows checked, the label becomes "取消全选" and state false,
                // so the next select-all tap unchecks.
                downloadInfo = downloadManager.getDownloadMusicInfo(position);
                if (ListView.CHOICE_MODE_MULTIPLE == mListView.getChoiceMode()) {
                    ids = mListView.getCheckedItemIds();
                    shanchu.setText("删除(" + mListView.getCheckedItemCount() + ")");
                    if (mListView.getCheckedItemCount() == downloadManager.getDownloadMusicInfoListCount()) {
                        quanxuan.setText("取消全选");
                        state = false;
                    } else {
                        quanxuan.setText("全选");
                        state = true;
                    }
                } else {

                    // Outside selection mode a tap plays the entry: typeOne 2 is treated as video
                    // and anything else as audio. Errors are only printed.
                    try {
                        localFile = new File(downloadInfo.getFileSavePath());
                        if (!localFile.exists()) {
                            localFile = new File(GlobalContanst.DOWNLOAD_PATH_VIDEO + StringUtil.getDownloadName(downloadInfo.getDownloadUrl()));
                        }
                        if (downloadInfo.getTypeOne() == 2)
                            playVideo();
                        else
                            playMusic();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Redraws rows so the checkbox images follow the new check states.
                downloadListAdapter.notifyDataSetChanged();
            }
        });

        mListView.setPadding(0, 0, 0, 0);

        //占用及剩余空间
        getStorageSize();
    }

    @Override
    protected void processClick(View view) throws JSONException {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    //获取手机存储空间大小
    public void getStorageSize() {
        //占用空间
        File file = new File(GlobalContanst.DOWNLOAD_PATH);
        long total = FileUtils.getFolderSize(file);
        zhanyong.setText("占用空间" + FileUtils.getFormatSize(total));

        //剩余空间
        long storage = FileUtils.getDataTotalSize(this);
        shengyu.setText("剩余空间" + FileUtils.getFormatSize(storage));
    }

    /**
     * 播放音频
     */
    public void playMusic() {
        // Only a finished download opens MusicPlayerOffActivity. A failed one shows a snackbar,
        // and any other state does nothing.
        HttpHandler.State state = downloadInfo.getState();
        switch (state) {
            case SUCCESS:
                Intent intent = new Intent(this, MusicPlayerOffActivity.class);
                intent.setAction(GlobalContanst.MUSIC_DOWNLOAD_ACTIVITY);
                intent.putExtra("playUrl", downloadInfo.getFileSavePath());
                intent.putExtra("musicName", downloadInfo.getFileName());
                intent.putExtra("videoUrl", downloadInfo.getVideoUrl());
                intent.putExtra("downloadUrl", downloadInfo.getDownloadUrl());
                // The "singer" extra carries the entry's date-time value.
                intent.putExtra("singer", downloadInfo.getDateTime());
                intent.putExtra("musicImg", downloadInfo.getMusicImg());
                startActivity(intent);
                break;
            case FAILURE:// 下载失败
                StringUtil.getSnackbar(view, "失败。");
                break;
            default:
                break;
        }
    }

    /**
     * 播放视频
     */
    public void playVideo() {
        // A finished download plays from localFile, which the tap handler resolved, and a snackbar
        // appears if that file is gone. A failed download shows a snackbar and other states are
        // ignored.
        HttpHandler.State state = downloadInfo.getState();
        switch (state) {
            case SUCCESS:
                if (!localFile.exists()) {
                    StringUtil.getSnackbar(view, "播放出错，本地文件已被删除。");
                } else {
                    Intent intent = new Intent(this, DownloadPlayerActivity.class);
                    intent.putExtra("playUrl", localFile.getAbsolutePath());
                    intent.putExtra("videoTitle", downloadInfo.getFileName());
                    startActivity(intent);
                }
                break;
            case FAILURE:// 下载失败
                StringUtil.getSnackbar(view, "失败。");
                break;
            default:
                break;
        }
    }


    /**
     * Adapter over the manager's entries. flag controls whether row checkboxes are shown, and
     * changeState redraws the rows after setting it.
     */
    public class GridAdapter extends BaseAdapter {
        private Context mContext;
        boolean flag;
        private DownloadMusicManager downloadManager;

        public GridAdapter(Context context, DownloadMusicManager downloadManager) {
            this.mContext = context;
            this.downloadManager = downloadManager;
        }

        public void changeState(boolean flag) {
            this.flag = flag;
            notifyDataSetChanged();
        }

        /**
         * ListView only records checked ids when the adapter reports stable ids, and
         * getCheckedItemIds depends on that record.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * With no manager it shows the empty layout and reports zero rows.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (downloadManager == null) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                count = downloadManager.getDownloadMusicInfoListCount();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return downloadManager.getDownloadMusicInfo(position);
        }

        /**
         * The id is the position, and the delete loop's index arithmetic relies on this.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row inflates the layout, injects a fresh holder and draws it. A recycled row
         * reuses its holder and rebinds it to this position's entry through update.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadMusicInfo downloadInfo = downloadManager.getDownloadMusicInfo(position);
            DownloadItemViewHolder downloadItemViewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_mydownload_video, null);
                downloadItemViewHolder = new DownloadItemViewHolder(downloadInfo, mContext, downloadManager, downloadListAdapter);
                ViewUtils.inject(downloadItemViewHolder, convertView);
                convertView.setTag(downloadItemViewHolder);
                downloadItemViewHolder.refresh();
            } else {
                downloadItemViewHolder = (DownloadItemViewHolder) convertView.getTag();
                downloadItemViewHolder.update(downloadInfo);
            }

            ImageView checkBox = (ImageView) convertView.findViewById(R.id.checkbox);

            // Checkboxes appear only in selection mode. Their image reflects the ListView's
            // checked state, not anything stored in the holder.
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

            // 重新给ViewHolder设置DownloadInfo,然后赋给callBack.userTag
            // 这样RequestCallBack就可以更新正确的ViewHolder,并且避免内存泄露
            HttpHandler<File> handler = downloadInfo.getHandler();
            // Rows are recycled, so the entry's callback is pointed at the holder that now shows
            // it. If the manager callback has no base callback, a DownloadRequestCallBack is
            // attached. The weak reference lets the holder be collected while the download runs.
            if (handler != null) {
                RequestCallBack<File> calBack = handler.getRequestCallBack();
                if (calBack instanceof DownloadMusicManager.ManagerCallBack) {
                    DownloadMusicManager.ManagerCallBack managerCallBack = (DownloadMusicManager.ManagerCallBack) calBack;
                    if (managerCallBack.getBaseCallBack() == null) {
                        managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
                    }
                }
                calBack.setUserTag(new WeakReference<DownloadItemViewHolder>(downloadItemViewHolder));
            }
            return convertView;
        }

    }

    /**
     * Views of one row plus the entry it currently shows. It reads state from the entry on every
     * refresh.
     */
    public class DownloadItemViewHolder {
        @ViewInject(R.id.download_video_img)
        ImageView mDownloadImg;
        @ViewInject(R.id.download_video_title)
        TextView label;
        @ViewInject(R.id.download_video_state)
        TextView state;
        @ViewInject(R.id.download_video_time)
        TextView mTime;
        @ViewInject(R.id.download_progress)
        ProgressBar dProgressBar;
        @ViewInject(R.id.stop_text)
        TextView stopText;
        @ViewInject(R.id.stop)
        LinearLayout stopBtn;
        @ViewInject(R.id.stop_icon)
        ImageView stopIcon;
        @ViewInject(R.id.sendpc)
        TextView senedPc;

        /**
         * Shared application instance whose downloadCount map is updated when a download finishes.
         */
        JalviNiaApplication application = JalviNiaApplication.getInstance();

        private DownloadMusicInfo downloadInfo;
        private DownloadMusicManager downloadManager;
        private GridAdapter downloadListAdapter;

        public DownloadItemViewHolder(DownloadMusicInfo downloadInfo, Context context, DownloadMusicManager downloadManager, GridAdapter downloadListAdapter) {
            this.downloadInfo = downloadInfo;
            this.downloadManager = downloadManager;
            this.downloadListAdapter = downloadListAdapter;
        }

        /**
         * Rebinds a recycled holder to another entry, then redraws it.
         */
        public void update(DownloadMusicInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            refresh();
        }

        /**
         * Redraws the whole row from the entry: title, time, image, state text, progress, buttons
         * and click listeners. The download callbacks call it on each event.
         */
        public void refresh() {
            dProgressBar.setVisibility(View.VISIBLE);
            label.setText(downloadInfo.getFileName());
            String stateTxt = downloadInfo.getState().toString();
            mTime.setText(downloadInfo.getDateTime());

            // With network, a video entry's image is loaded by Glide with a placeholder and other
            // entries get the music icon. Without network the default video image is used. The
            // online images are set only on the main thread.
            if (NetWorkUtil.isNetworkAvailable(DownloadActivity.this)) {
                //加载图片
                if (Util.isOnMainThread()) {
                    if (downloadInfo.getTypeOne() == 2) {
                        Glide.with(getApplicationContext()).load(downloadInfo.getMusicImg()).asBitmap()
                                .placeholder(R.mipmap.video_default)
                                .into(mDownloadImg);
                    } else {
                        mDownloadImg.setImageResource(R.mipmap.music);
                    }
                }

            } else {
                mDownloadImg.setImageResource(R.mipmap.video_default);
            }

            // Maps the state name to the Chinese status label.
            if (stateTxt == "WAITING")
                state.setText("等待中");
            else if (stateTxt == "STARTED") {
                state.setText("准备下载");
            } else if (stateTxt == "LOADING") {
                // Shows progress as MB done over MB total. The bar uses the byte counts cast to
                // int, which assumes the length fits in an int.
                state.setText(StringUtil.bytesToM(downloadInfo.getProgress()) + "/" + StringUtil.bytesToM(downloadInfo.getFileLength()));
                dProgressBar.setMax((int) downloadInfo.getFileLength());
                dProgressBar.setProgress((int) downloadInfo.getProgress());
                downloadListAdapter.notifyDataSetChanged();
            } else if (stateTxt == "FAILURE") {
                state.setText("失败，请重试");
                state.setTextColor(getResources().getColor(R.color.bg_red));
            } else if (stateTxt == "CANCELLED") {
                state.setText("已暂停");
            } else if (stateTxt == "SUCCESS") {
                state.setText("");

                // A finished download leaves the downloadCount map, and "CHANGE_SIZE_TEXT" is sent
                // through LocalBroadcastManager.
                application.downloadCount.remove(downloadInfo.getDownloadUrl());
                state.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                LocalBroadcastManager.getInstance(DownloadActivity.this).sendBroadcast(new Intent("CHANGE_SIZE_TEXT"));
            }

            // Defaults for an unfinished row, which the switch below overrides per state.
            stopBtn.setVisibility(View.VISIBLE);
            stopText.setText(getString(R.string.stop));

            HttpHandler.State sta = downloadInfo.getState();
            switch (sta) {
                case SUCCESS:
                    // A finished row hides pause and progress and shows the share button instead.
                    stopBtn.setVisibility(View.GONE);
                    dProgressBar.setVisibility(View.GONE);
                    senedPc.setVisibility(View.VISIBLE);
                    break;
                case FAILURE:
                    stopText.setText(getString(R.string.retry));
                    stopIcon.setImageResource(R.mipmap.icon_mplay);
                    break;
                case WAITING:
                    stopText.setText(getString(R.string.stop));
                    stopIcon.setImageResource(R.mipmap.icon_pause);
                    break;
                case STARTED:
                    stopText.setText(getString(R.string.stop));
                    stopIcon.setImageResource(R.mipmap.icon_pause);
                    break;
                case LOADING:
                    stopText.setText(getString(R.string.stop));
                    stopIcon.setImageResource(R.mipmap.icon_pause);
                    break;
                case CANCELLED:
                    stopText.setText(getString(R.string.resume));
                    stopIcon.setImageResource(R.mipmap.icon_mplay);
                    break;
                default:
                    break;
            }

            // Shares the file, resolved with the same URL-name fallback as the other handlers.
            // typeOne 2 is sent as video and anything else as audio.
            senedPc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File localFile = new File(downloadInfo.getFileSavePath());
                    if (!localFile.exists()) {
                        localFile = new File(GlobalContanst.DOWNLOAD_PATH_VIDEO + StringUtil.getDownloadName(downloadInfo.getDownloadUrl()));
                    }
                    if(downloadInfo.getTypeOne()==2)
                    ShareUtils.sendVideo(DownloadActivity.this, downloadInfo.getFileName(),localFile );
                    else
                        ShareUtils.sendAudio(DownloadActivity.this, downloadInfo.getFileName(),localFile);
                }
            });

            stopBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Failed or paused entries resume with a new callback and the list redraws.
                    // Waiting, starting or loading entries are stopped. Database errors are
                    // logged, and other states do nothing.
                    HttpHandler.State state = downloadInfo.getState();
                    switch (state) {
                        case FAILURE:
                        case CANCELLED:
                            try {
                                downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                            } catch (DbException e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                            downloadListAdapter.notifyDataSetChanged();
                            break;
                        case WAITING:
                        case STARTED:
                        case LOADING:
                            try {
                                downloadManager.stopDownload(downloadInfo);
                            } catch (DbException e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * 更改下载大小文字
     */
    BroadcastReceiver updateReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("CHANGE_SIZE_TEXT")) {
                getStorageSize();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Clears the shared selection flag so the next visit starts outside selection mode.
        application.buttomShow = false;
        //注销广播
        if (updateReciver != null)
            unregisterReceiver(updateReciver);// 注销广播
        super.onDestroy();
    }


    /**
     * Static, so it holds no reference to the activity. It reaches its row only through the
     * WeakReference that getView stores in userTag, and every download event simply redraws that
     * row.
     */
    public static class DownloadRequestCallBack extends RequestCallBack<File> {

        @SuppressWarnings("unchecked")
        private void refreshListItem() {
            // No holder has been bound yet, or the holder was collected, so there is no row to
            // update.
            if (userTag == null) return;
            WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
            DownloadItemViewHolder holder = tag.get();
            if (holder != null) {
                holder.refresh();
            }
        }

        @Override
        public void onStart() {
            refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            refreshListItem();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            refreshListItem();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            refreshListItem();
        }

        @Override
        public void onCancelled() {
            refreshListItem();
        }
    }
}
