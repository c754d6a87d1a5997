/*
 * Shows a list of background images as a RecyclerView, with each item's state kept as strings in a
 * map (isFirst, imageurl, imageDownLoadUrl, exists, isSelect, progress). Clicking position 0
 * selects it directly. Clicking another item either selects its downloaded file or starts a
 * download into the SD directory, named by the MD5 of the download URL plus ".png". Download
 * callbacks go through notifyDataState, which rewrites the map and refreshes rows; on success the
 * image is saved to the local database and, if it is the last clicked item, selected. Selecting an
 * item reports its position and file through ClickPositonCallBack and marks that map's isSelect as
 * "1".
 */
package com.jalvinia.videoshoot.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.db.videouploaddb.VideoShootDaoImpl;
import com.jalvinia.db.videouploaddb.VideoShootImageBg;
import com.jalvinia.utils.FileUtilLM;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 视频上传背景列表适配器
 */
public class CameraBGItemFragmentAdapter extends RecyclerView.Adapter<CameraBGItemFragmentAdapter.ImageViewHolder> {


    /**
     * State codes understood by notifyDataState: progress update, download failure and download
     * success.
     */
    private static final int PROGRESS = 0;
    private static final int ERROR = 1;
    private static final int SUCCESS = 2;
    /**
     * Screen width and the dp_192 dimension are read only in the constructor, to derive
     * itemHeight.
     */
    private final float dimension;
    private final int widthPixels;
    private final int itemHeight;
    private Context mContext;
    private List<Map<String, String>> data;
    /**
     * Last clicked position, -1 when none. notifyDataState compares it with a finished download to
     * decide whether to select that item.
     */
    private int clickPosition = -1;
    private ClickPositonCallBack clickPositionCallBack;

    //构造函数传入所需资源
    public CameraBGItemFragmentAdapter(Context context, List<Map<String, String>> data, ClickPositonCallBack clickPositionCallBack) {
        mContext = context;
        this.data = data;
        this.clickPositionCallBack = clickPositionCallBack;

        widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
        dimension = mContext.getResources().getDimension(R.dimen.dp_192);

        // One quarter of the width left after subtracting dp_192, scaled by 120/212. Example:
        // width 1080 px and dp_192 = 576 px give (1080-576)/4 = 126, then 126*120/212 ≈ 71.3,
        // which is cast to 71.
        itemHeight = (int) ((widthPixels - dimension) / 4f * 120 / 212);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.upload_video_image_bg, parent, false);
        ImageViewHolder imageViewHolder = new ImageViewHolder(view);

        return imageViewHolder;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        final Map<String, String> map = data.get(position);

        // Every row gets the same fixed height before its state is drawn.
        ViewGroup.LayoutParams layoutParams1 = holder.mParent.getLayoutParams();
        layoutParams1.height = itemHeight;
        holder.mParent.setLayoutParams(layoutParams1);
        String isFirst = map.get("isFirst");
        final String imageurl = map.get("imageurl");
        final String imageDownLoadUrl = map.get("imageDownLoadUrl");
        final String exists = map.get("exists");//是否存在

        String isSelect = map.get("isSelect");

        // Holders are recycled, so every overlay is hidden first and each branch below shows only
        // what its state needs.
        holder.mProgress.setVisibility(View.GONE);
        holder.mImgBg.setVisibility(View.GONE);
        holder.mImgSelect.setVisibility(View.GONE);
        holder.mFirst.setVisibility(View.GONE);

        // The isFirst item loads no remote image and shows a fixed label over a local background;
        // it never shows the download overlay.
        if ("1".equals(isFirst)) {
            holder.mCover.setImageResource(R.drawable.shape_777777_round_bg);
            holder.mFirst.setVisibility(View.VISIBLE);
            holder.mProgress.setVisibility(View.VISIBLE);
            holder.mProgress.setText("实景还原");
            holder.mProgress.setTextColor(ContextCompat.getColor(mContext, R.color.white));

            holder.mImgSelect.setVisibility(View.VISIBLE);
            if ("0".equals(isSelect)) {
                holder.mImgSelect.setImageResource(R.drawable.upload_video_bg_img_select);
            } else {
                holder.mImgSelect.setImageResource(R.drawable.upload_video_bg_img_unselect);
            }

        } else {
            Glide.with(mContext).load(imageurl).asBitmap().dontAnimate().into(holder.mCover);
            holder.mProgress.setVisibility(View.GONE);
            holder.mImgBg.setVisibility(View.VISIBLE);
            holder.mImgSelect.setVisibility(View.VISIBLE);
            if ("0".equals(isSelect)) {
                holder.mImgSelect.setImageResource(R.drawable.upload_video_bg_img_select);
            } else {
                holder.mImgSelect.setImageResource(R.drawable.upload_video_bg_img_unselect);
            }

            // mImgBg is the semi-transparent overlay; it is hidden only when exists is "1",
            // meaning the file is on disk.
            if ("1".equals(exists)) {
                //文件存在
                holder.mImgBg.setVisibility(View.GONE);
            } else {
                holder.mImgBg.setVisibility(View.VISIBLE);

                // While downloading, the overlay shrinks as progress grows, to height minus
                // height*progress. Example: itemHeight 71 and progress 0.25 give 71 - 17 = 54 px
                // and a label of 25%. SUCCESS stores "100" here but also sets exists to "1", so
                // this branch never reads that value.
                if (map.containsKey("progress")) {
                    String progresss = map.get("progress");
                    // progress holds a fraction from 0 to 1, written as a string by
                    // notifyDataState; Float.valueOf throws on a non-numeric value.
                    Float progress = Float.valueOf(progresss);
                    //正在下载
                    holder.mProgress.setVisibility(View.VISIBLE);
                    holder.mProgress.setTextColor(ContextCompat.getColor(mContext, R.color.black_text));
                    holder.mProgress.setText("正在下载" + (int) (progress * 100) + "%");

                    int height = itemHeight;

                    ViewGroup.LayoutParams layoutParams = holder.mImgBg.getLayoutParams();
                    layoutParams.height = height - (int) (height * progress);
                    holder.mImgBg.setLayoutParams(layoutParams);

                } else {
                    //尚未下载，半透明显示，等待点击

                    holder.mProgress.setVisibility(View.GONE);
                    ViewGroup.LayoutParams layoutParams = holder.mImgBg.getLayoutParams();
                    layoutParams.height = itemHeight;
                    holder.mImgBg.setLayoutParams(layoutParams);
                }
            }
        }

        // The listener captures this bind's position and the exists and URL values. The map itself
        // stays live, so the progress check reads current state.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPosition = position;

                // Position 0 is selected without a file, so the callback receives null for it.
                if (position == 0) {
                    selectFirstPosition(clickPosition);
                } else {
                    // The local name is textToMD5L32 of the download URL plus ".png", the same
                    // rule isFileExists(String) uses.
                    String sddir = FileUtilLM.getSDDir();
                    String textToMD5L32 = StringUtil.textToMD5L32(imageDownLoadUrl);
                    String name = textToMD5L32 + ".png";
                    final File file = new File(sddir, name);

                    if ("1".equals(exists)) {
                        selectPostion(clickPosition, file);
                    } else {
                        // While the progress key is set, repeated clicks start no second download
                        // for this item.
                        if (!map.containsKey("progress")) {
                            // Progress 0 is stored before the request starts, so the row shows 0%
                            // at once and the check above blocks duplicate downloads.
                            notifyDataState(PROGRESS, 0, position, null, null);

                            // This record reaches the database only after a successful download,
                            // with its finish flag set to 1 and its progress to 100.
                            VideoShootImageBg videoShootImageBg = new VideoShootImageBg("", imageurl, imageDownLoadUrl, 0, 0);
                            downloadImage(file, videoShootImageBg, position);
                        }
                    }
                }
            }
        });
    }

    /**
     * Resets every item's isSelect to "0" and refreshes the whole list.
     */
    private void clearAllSelect() {
        for (int x = 0; x < data.size(); x++) {
            data.get(x).put("isSelect", "0");
        }
        notifyDataSetChanged();
    }

    /**
     * Fires the callback with a null file before moving the mark. From the click handler, positon
     * and clickPosition hold the same value.
     */
    private void selectFirstPosition(int positon) {
        if (clickPositionCallBack != null) {
            clickPositionCallBack.callBack(clickPosition, null);
        }

        for (int x = 0; x < data.size(); x++) {
            data.get(x).put("isSelect", "0");
        }
        data.get(positon).put("isSelect", "1");
        notifyDataSetChanged();
    }

    /**
     * Checks the disk again at selection time. If the file is gone, a toast is shown, the item
     * goes back to not downloaded (exists "0", progress removed) and all marks are cleared,
     * without firing the callback.
     */
    private void selectPostion(int positon, File file) {
        boolean fileExists = isFileExists(file);
        if (fileExists) {
            if (clickPositionCallBack != null) {
                clickPositionCallBack.callBack(clickPosition, file);
            }

            for (int x = 0; x < data.size(); x++) {
                data.get(x).put("isSelect", "0");
            }
            data.get(positon).put("isSelect", "1");
            notifyDataSetChanged();

        } else {
            Toast.makeText(mContext, "文件被删除", Toast.LENGTH_SHORT).show();
            data.get(positon).put("exists", "0");
            if (data.get(positon).containsKey("progress")) {
                data.get(positon).remove("progress");
            }

            clearAllSelect();
        }
    }

    /**
     * Derives the local path from a download URL by the same MD5-plus-.png rule as the click
     * handler, then checks that the file exists.
     */
    private boolean isFileExists(String downloadurl) {
        String sddir = FileUtilLM.getSDDir();
        String textToMD5L32 = StringUtil.textToMD5L32(downloadurl);
        String name = textToMD5L32 + ".png";
        File file = new File(sddir, name);
        return file.exists();
    }

    private boolean isFileExists(File file) {
        return file.exists();
    }


    /**
     * Starts an asynchronous xUtils download into the given file with both boolean options off;
     * results arrive through notifyDataState.
     */
    private void downloadImage(final File file, final VideoShootImageBg videoShootImageBg, final int position) {
        String imageDownloadUrl = videoShootImageBg.getImageDownloadUrl();
        // A one-element array lets the anonymous callback update the time of the last report.
        final long[] time = {System.currentTimeMillis()};
        //下载
        HttpUtils httpUtils = new HttpUtils();
        // Each call creates its own HttpUtils, limited to a pool of two request threads.
        httpUtils.configRequestThreadPoolSize(2);
        httpUtils.download(imageDownloadUrl, file.getAbsolutePath(), false, false, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                //下载成功，将文件插入到本地数据库中
                notifyDataState(SUCCESS, 100, position, videoShootImageBg, file);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);

                // Progress is reported only when more than 10 ms have passed since the last
                // report, which limits row refreshes. Example: current 300 of total 1200 gives
                // 0.25. A total of 0 yields NaN or infinity from the float division instead of
                // throwing.
                if ((System.currentTimeMillis() - time[0]) > 10) {
                    time[0] = System.currentTimeMillis();
                    float progress = (float) current * 1f / (float) total;
                    notifyDataState(PROGRESS, progress, position, videoShootImageBg, file);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                notifyDataState(ERROR, 0, position, videoShootImageBg, file);
            }
        });
    }

    /**
     * Updates the map at position for the given state and chooses how much of the list to refresh.
     * For the download states, videoShootImageBg and file come from downloadImage, which always
     * passes both.
     */
    private void notifyDataState(int state, float progress, int position, VideoShootImageBg videoShootImageBg, File file) {
        switch (state) {
            case PROGRESS:
                data.get(position).put("progress", progress + "");
                notifyItemChanged(position);
                break;
            // On failure the item returns to not downloaded, so a later click can retry.
            // clickPosition is reset only if it still points here.
            case ERROR:
                if (clickPosition == position) {
                    //点击的是这个位置-恢复锁定状态
                    clickPosition = -1;
                }

                data.get(position).remove("progress");
                data.get(position).put("exists", "0");
                notifyDataSetChanged();
                break;
            // The item is marked downloaded. If it was the last clicked item it is selected
            // through selectPostion, which also fires the callback; in every case the record is
            // then saved.
            case SUCCESS:
                data.get(position).put("progress", "100");
                data.get(position).put("exists", "1");
                if (clickPosition == position) {
                    //点击的是这个位置-隐藏半透明背景
                    selectPostion(clickPosition, file);
                } else {
                    //点击的不是这个位置-隐藏半透明背景
                    notifyItemChanged(position);
                }

                videoShootImageBg.setIsfinish(1);
                videoShootImageBg.setProgress(100);
                VideoShootDaoImpl videoShootDao = new VideoShootDaoImpl(mContext);
                videoShootDao.addImage(videoShootImageBg);
                break;
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    /**
     * Holds a row's views: cover image, semi-transparent overlay, first-item marker, selection
     * mark and progress label.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout mParent;
        private final ImageView mCover;
        private final ImageView mImgBg;
        private final ImageView mFirst;
        private final ImageView mImgSelect;
        private final TextView mProgress;

        public ImageViewHolder(View itemView) {
            super(itemView);
            mParent = (RelativeLayout) itemView.findViewById(R.id.parent);
            mCover = (ImageView) itemView.findViewById(R.id.cover);
            mImgBg = (ImageView) itemView.findViewById(R.id.img_bg);
            mImgSelect = (ImageView) itemView.findViewById(R.id.img_select);
            mProgress = (TextView) itemView.findViewById(R.id.progress);
            mFirst = (ImageView) itemView.findViewById(R.id.first);
        }
    }

    /**
     * Receives the selected position and its file; the file is null for position 0.
     */
    public interface ClickPositonCallBack {
        void callBack(int positon, File file);
    }
}
