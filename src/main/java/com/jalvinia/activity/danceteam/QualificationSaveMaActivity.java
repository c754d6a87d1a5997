/*
 * Shows a qualification QR code fetched from the server and lets the user save it to the device
 * gallery. initData fills the shared fields qrcode, service_id and isLoadFail, and the tap and
 * long-press handlers read them to choose between retrying the fetch and offering to save. Saving
 * downloads the image with xUtils HttpUtils to a local path, decodes that file and writes it into
 * MediaStore. It then opens a blocking dialog and posts team_id and service_id to a second
 * endpoint. A single ProgressDialog is reused as the spinner for both the fetch and the save.
 */
package com.jalvinia.activity.danceteam;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.jalvinia.R;
import com.jalvinia.activity.TeamUsersActivity;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

public class QualificationSaveMaActivity extends NewBaseActivity implements View
        .OnClickListener
        , View.OnLongClickListener {

    private ProgressDialog progressDialog;
    private ImageView erweima;
    /**
     * URL of the loaded QR image; Glide displays it and saveImg later downloads it, so saving
     * needs a successful load first.
     */
    private String qrcode;

    /**
     * Drives the image's tap and long-press behaviour: true after a network error or a non-"0"
     * code, false once a QR code arrives. A well-formed response with an empty list leaves it
     * true with no image shown.
     */
    private boolean isLoadFail = false;
    /**
     * Taken from the same response entry as qrcode and sent by saveCallBack with the team id.
     */
    private String service_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qualification_save_ma);
        // initView must run first because the response callback loads the image into erweima.
        initView();
        initData();
    }
    private void initData() {
        // An empty message makes showProgress use its default fetching text.
        showProgress("");
        // GET with the stored cookie as a header. The body is parsed as a JSON list whose first
        // map holds "code" and a nested "data" string, which is itself parsed as a list of maps.
        OkHttpUtils.get().url(GlobalContanst.GET_ERWEIMA).addHeader(GlobalContanst.COOKIE,
                GlobalContanst.getCookie(this)).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                isLoadFail = true;
                showToast("二维码获取失败，点击白色区域刷新");
                hideProgress();
            }

            @Override
            public void onResponse(String response) {
                // Starts in the failure state, and only the branch that finds a data entry clears
                // it.
                isLoadFail = true;
                ArrayList<Map<String, String>> listMapByJson = JsonUtils.getListMapByJson(response);
                // An empty outer list skips both branches, so no toast appears and the flag stays
                // true.
                if (listMapByJson.size() > 0) {
                    Map<String, String> map = listMapByJson.get(0);
                    String code = map.get("code");
                    if ("0".equals(code)) {
                        String data = map.get("data");
                        ArrayList<Map<String, String>> dataList = JsonUtils.getListMapByJson(data);
                        if (dataList.size() > 0) {
                            Map<String, String> dataMap = dataList.get(0);
                            service_id = dataMap.get("service_id");
                            qrcode = dataMap.get("qrcode");
                            // The flag is cleared before Glide finishes loading, because Glide
                            // loads asynchronously.
                            isLoadFail = false;
                            Glide.with(QualificationSaveMaActivity.this).load(qrcode).dontAnimate().into(erweima);
                        }
                    } else {
                        isLoadFail = true;
                        showToast("二维码获取失败，点击白色区域刷新");
                    }
                }
                // Reached on every response path, so the spinner from showProgress always closes
                // here.
                hideProgress();
            }
        });
    }


    private void saveCallBack() {
        // The dialog opens before the team check, so it appears even when no team is stored.
        showSaveDialog();
        // "0" is the default when no team id is saved, and in that case no request is sent. The
        // request's response and error are not read.
        String team_id = PreUtils.getString(this, "team_id", "0");
        if (!team_id.equals("0")) {
            OkHttpUtils.post().url(GlobalContanst.ADD_ERWEIMA).addHeader(GlobalContanst.COOKIE,
                    GlobalContanst.getCookie(this)).addParams("team_id",team_id).addParams
                    ("service_id",service_id).build().execute(new StringCallback() {
                @Override
                public void onError(Request request, Exception e) {
                }

                @Override
                public void onResponse(String response) {
                }
            });
        }
    }

    /**
     * Created lazily once and reused, so later calls only change the message and show it again.
     * Users cannot cancel it, so every caller has to reach hideProgress.
     */
    private void showProgress(String massage) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (TextUtils.isEmpty(massage)) {
            progressDialog.setMessage("正在获取二维码...");
        } else {
            progressDialog.setMessage(massage);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        // The guard makes this a no-op when the dialog was never created or is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    private void initView() {
        ImageButton back_icon = (ImageButton) findViewById(R.id.back_icon);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        erweima = (ImageView) findViewById(R.id.erweima);
        back_icon.setOnClickListener(this);
        erweima.setOnClickListener(this);
        erweima.setOnLongClickListener(this);
        toolbar_title.setText("资质认证");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.erweima:
                // A tap retries the whole fetch only in the failure state. Otherwise it shows a
                // hint to long-press.
                if (isLoadFail) {
                    initData();
                } else {
                    showToast("长按保存二维码");
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so Android does not also deliver a click for it.
        boolean isClick = true;
        switch (v.getId()) {
            case R.id.erweima:
                if (isLoadFail) {
                    showToast("二维码获取失败，点击白色区域刷新");
                } else {
                    showDialog();
                }
                break;
            default:
                isClick = false;
                break;
        }
        return isClick;
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setItems(new String[]{"保存二维码"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                saveImg(qrcode);
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.show();
    }

    /**
     * Used after a successful download. It can't be cancelled, and its close button is the only
     * way out.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The custom layout is set after show(), so findViewById on the dialog finds the close
        // view.
        alertDialog.setContentView(R.layout.dialog_save_erweima);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        final RoundedImageView close = (RoundedImageView) alertDialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // It opens the team members screen when a team id is stored, and it always
                // finishes this activity.
                alertDialog.dismiss();
                String team_id = PreUtils.getString(QualificationSaveMaActivity.this, "team_id", "0");
                if (!team_id.equals("0")) {
                    Intent intent = new Intent(QualificationSaveMaActivity.this, TeamUsersActivity.class);
                    intent.putExtra("team_id", team_id);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    private void saveImg(String url) {
        showProgress("正在保存二维码");
        HttpUtils utils = new HttpUtils();
        String imgFileDownLodahPath;
        String desFileName;
        boolean isPng = false;
        // Both branches build the same path from the text after the last '/'. For example,
        // ".../x/q.PNG" becomes DWONLOAD_IMG_PATH + "q.PNG" with isPng true, while "q.jpg" leaves
        // isPng false. The case-sensitive contains check matches only ".png" or ".PNG".
        if (!url.contains(".png") && !url.contains(".PNG")) {
            desFileName = url.substring(url.lastIndexOf("/") + 1);
            imgFileDownLodahPath = GlobalContanst.DWONLOAD_IMG_PATH + desFileName;
        } else {
            isPng = true;
            desFileName = url.substring(url.lastIndexOf("/") + 1);
            imgFileDownLodahPath = GlobalContanst.DWONLOAD_IMG_PATH + desFileName;
        }
        // Final copies, so the anonymous callback can capture them.
        final String finalPath = imgFileDownLodahPath;
        final boolean finalIsPng = isPng;
        utils.download(url, imgFileDownLodahPath, false, false, new
                RequestCallBack<File>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // The success toast comes before the gallery write. The PNG flag maps to 0
                        // and anything else to 1 for saveImageToGallery's format choice.
                        StringUtil.showToast(QualificationSaveMaActivity.this, "已保存到相册");

                        saveImageToGallery(QualificationSaveMaActivity.this, BitmapFactory
                                        .decodeFile(finalPath),
                                finalIsPng ? 0 : 1);
                        // Reports the save and opens the closing dialog, and only then hides the
                        // spinner.
                        saveCallBack();
                        hideProgress();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        StringUtil.showToast(QualificationSaveMaActivity.this, "保存失败");
                        hideProgress();
                    }

                });


    }

    /**
     * @param num=0 png,否则 jpeg
     */
    private void saveImageToGallery(Context context, Bitmap bmp, int num) {
        // Images go into an MImages folder under the public DCIM directory. mkdir creates only
        // that last level.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "MImages";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        long mImageTime = System.currentTimeMillis();
        // The name uses whole seconds. For example, 1700000000123 ms gives "1700000000.png" or
        // "1700000000.jpeg", so two saves in the same second get the same name.
        long imageDate = mImageTime / 1000;
        String imageName = imageDate + (num == 0 ? ".png" : ".jpeg");
        String mImageFilePath = path + File.separator + imageName;
        int mImageWidth = bmp.getWidth();
        int mImageHeight = bmp.getHeight();
        ContentValues mCV = new ContentValues();
        ContentResolver mContentResolver = context.getContentResolver();
        // DATE_TAKEN is stored in milliseconds while DATE_ADDED and DATE_MODIFIED are in seconds,
        // matching MediaStore's units.
        mCV.put(MediaStore.Images.ImageColumns.DATA, mImageFilePath);
        mCV.put(MediaStore.Images.ImageColumns.TITLE, imageName);
        mCV.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageName);
        mCV.put(MediaStore.Images.ImageColumns.DATE_TAKEN, mImageTime);
        mCV.put(MediaStore.Images.ImageColumns.DATE_ADDED, imageDate);
        mCV.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, imageDate);
        mCV.put(MediaStore.Images.ImageColumns.MIME_TYPE, num == 0 ? "image/png" : "image/jpeg");
        mCV.put(MediaStore.Images.ImageColumns.WIDTH, mImageWidth);
        mCV.put(MediaStore.Images.ImageColumns.HEIGHT, mImageHeight);
        // insert creates the gallery row and returns its Uri. The image bytes are then written
        // through a stream opened on that Uri.
        Uri mUri = mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mCV);
        try {
            OutputStream mOutputStream = mContentResolver.openOutputStream(mUri);
            // Quality 100 applies to JPEG, and PNG output is lossless and ignores it.
            bmp.compress(num == 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, mOutputStream);
            mOutputStream.flush();
            mOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Clearing first makes the update change only SIZE, which is measured from the file at the
        // DATA path after writing.
        mCV.clear();
        mCV.put(MediaStore.Images.ImageColumns.SIZE, new File(mImageFilePath).length());
        mContentResolver.update(mUri, mCV, null, null);
    }
}
