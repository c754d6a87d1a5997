/*
 * Lists the device's videos from the media store in a grid, newest first, and passes the chosen
 * file path to NewUploadVideoActivity before finishing. The injected views stay null until
 * initView runs, so initListener and initData depend on it running first. initData sets the title
 * and calls getVideo, which queries the content resolver and attaches a Vadapter. The adapter
 * sizes each thumbnail to half the display width and loads it through NativeImageLoader, tagging
 * each ImageView with its file path so a late result finds its own cell. A file picked in
 * FileChooserDialog arrives in onFileSelection and is forwarded just like a grid tap.
 */
package com.jalvinia.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.bean.VideoBean;
import com.jalvinia.weight.FileChooserDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import torrinex.NativeImageLoader;

public class LocalVideoActivity extends BaseActivity implements FileChooserDialog.FileCallback {

    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.right_tx)
    TextView rightTx;
    @ViewInject(R.id.toolbar_title)
    TextView toolTitle;

    @ViewInject(R.id.gridView)
    GridView mGridView;

    /**
     * getContentProvider appends to this list and getVideo then assigns its return value here,
     * which is null when the query gives no cursor.
     */
    List<VideoBean> mVideoBeanList = new ArrayList<>();

    /**
     * Display width in pixels, set when the adapter inflates its first new row; it is zero before
     * then.
     */
    int mWidth;
    /**
     * Built while mWidth is still zero, so it starts as (0, 0); getView resets it to half the
     * width before each image request.
     */
    Point mPoint = new Point(mWidth / 2, mWidth / 2);

    private static final int STORAGE_PERMISSION_RC = 0x45;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_local_video);
        ViewUtils.inject(LocalVideoActivity.this);
    }

    @Override
    protected void initListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list directly because the adapter shows it unfiltered
                // and in the same order.
                VideoBean videoBean = mVideoBeanList.get(position);

                Intent intent = new Intent(LocalVideoActivity.this, NewUploadVideoActivity.class);
                // The action and the "selectItem" extra match those sent by onFileSelection, so
                // the upload screen sees both sources the same way.
                intent.setAction("SelectedAction_video");
                intent.putExtra("selectItem", videoBean.getPlay_url());
                startActivity(intent);
                // Finishing takes this picker off the back stack, so leaving the upload screen
                // does not return here.
                finish();
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });
    }

    @Override
    protected void initData() {
        toolTitle.setText("相册视频");
        // The header text is hidden in both branches; it gets its label only when storage is
        // mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rightTx.setText("打开文件夹");
            rightTx.setVisibility(View.GONE);
        } else {
            rightTx.setVisibility(View.GONE);
        }

        getVideo();
    }

    void getVideo() {

        // getContentProvider reads columns by index, so these four must keep their positions.
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_ADDED};

        String orderBy = MediaStore.Video.Media.DATE_ADDED + " DESC";

        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // Null when the resolver returns no cursor; Vadapter's getCount then reports zero items.
        mVideoBeanList = getContentProvider(contentUri, projection, orderBy);

        mGridView.setAdapter(new Vadapter(mVideoBeanList));

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showFileChooser() {

        // Without read access this only asks for the permission and opens no dialog; the method
        // must run again after the grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_RC);
        } else {
            // This activity implements FileChooserDialog.FileCallback, and its onFileSelection
            // receives the chosen file.
            new FileChooserDialog.Builder(this)
                    .initialPath(Environment.getExternalStorageDirectory().getPath())
                    .show();
        }
    }

    @Override
    public void onFileSelection(@NonNull FileChooserDialog dialog, @NonNull File file) {
        Intent intent = new Intent(LocalVideoActivity.this, NewUploadVideoActivity.class);
        intent.setAction("SelectedAction_video");
        intent.putExtra("selectItem", file.getAbsolutePath());
        startActivity(intent);
        finish();
    }

    /**
     * Appends one VideoBean per row to mVideoBeanList and returns that same list, or null when
     * there is no cursor. Because it appends, a second call without clearing would list every
     * video twice.
     */
    public List<VideoBean> getContentProvider(Uri contentUri, String[] projection, String orderBy) {
        Cursor cursor = getContentResolver().query(contentUri, projection, null,
                null, orderBy);
        if (cursor != null) {
            // Columns follow the projection: 1 is the display name, 2 the file path
            while (cursor.moveToNext()) {
                String title = cursor.getString(1);

                VideoBean videoBean = new VideoBean();
                videoBean.setTitle(title);
                videoBean.setPlay_url(cursor.getString(2));

                mVideoBeanList.add(videoBean);

            }
            return mVideoBeanList;
        }
        return null;
    }

    @Override
    protected void processClick(View view) throws JSONException {

    }

    /**
     * Works on its own reference to the list; getCount treats null as empty, while getItem and
     * getView expect a valid index.
     */
    class Vadapter extends BaseAdapter {

        List<VideoBean> mVideoBeanList;

        public Vadapter(List<VideoBean> mVideoBeanList) {
            this.mVideoBeanList = mVideoBeanList;
        }

        @Override
        public int getCount() {
            return mVideoBeanList == null ? 0 : mVideoBeanList.size();
        }

        @Override
        public Object getItem(int i) {
            return mVideoBeanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            VideoBean videoBean = mVideoBeanList.get(i);

            ViewHolder viewHolder;
            // Only new rows read the display width and inflate a layout; recycled rows reuse the
            // holder kept in their tag.
            if (view == null) {
                Display display = getWindowManager().getDefaultDisplay();
                mWidth = display.getWidth();

                view = View.inflate(LocalVideoActivity.this, R.layout.item_local_video, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                viewHolder.mImg = (ImageView) view.findViewById(R.id.image);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The image's parent must be a RelativeLayout for this cast to work. On a
            // 1080-pixel-wide display each thumbnail becomes 540 by 540.
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.mImg.getLayoutParams();
            linearParams.width = mWidth / 2;
            linearParams.height = mWidth / 2;
            viewHolder.mImg.setLayoutParams(linearParams);

            // The callback finds the ImageView by this tag; a recycled row gets retagged, so a
            // late result for its old path finds no view and is dropped.
            viewHolder.mImg.setTag(videoBean.getPlay_url());
            mPoint.set(mWidth / 2, mWidth / 2);
            // A non-null return is shown at once; otherwise the placeholder stays until the
            // callback delivers the bitmap.
            Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(true, videoBean.getPlay_url(), mPoint,
                    new NativeImageLoader.NativeImageCallBack() {

                        @Override
                        public void onImageLoader(Bitmap bitmap, String path) {
                            ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
                            if (bitmap != null && mImageView != null) {
                                mImageView.setImageBitmap(bitmap);
                            }
                        }
                    });
            if (bitmap != null) {
                viewHolder.mImg.setImageBitmap(bitmap);
            } else {
                viewHolder.mImg.setImageResource(R.mipmap.video_default);
            }

            // Concatenating with "" turns a null title into the text "null" rather than passing
            // null.
            viewHolder.title.setText(videoBean.getTitle() + "");

            return view;
        }

        class ViewHolder {
            TextView title;
            ImageView mImg;
        }
    }
}
