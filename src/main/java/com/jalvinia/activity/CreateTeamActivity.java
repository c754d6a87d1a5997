/*
 * Collects the details for a new dance team, optionally uploads a cropped circular avatar through
 * the Qiniu upload manager, and posts everything to the team-creation endpoint. initView
 * configures the shared image picker, initListener routes clicks to processClick, and initData
 * reads the stored coordinates. Tapping the avatar first requests an upload token with getToken
 * and then opens the picker. onActivityResult previews the chosen image and passes its path to
 * uploadImage, which needs that token to have already arrived. A successful upload replaces
 * portrait with the returned storage key, and createTeam posts it together with the form values
 * that processClick copied out of the views.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.widget.WheelView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvinia.R;
import com.jalvinia.activity.danceteam.QualificationActivity;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.UIUtils;
import com.jalvinia.weight.AddressPickTask;
import com.jalvinia.weight.BasePromote;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import torrinex.GlideImageLoader;

/**
 * 创建舞团
 */
public class CreateTeamActivity extends BaseActivity {

    @ViewInject(R.id.toolbar_title)
    TextView toolTitle;
    @ViewInject(R.id.province)
    private TextView mProvince;
    @ViewInject(R.id.city)
    private TextView mCity;
    @ViewInject(R.id.area)
    private RelativeLayout mArea;
    @ViewInject(R.id.area_s)
    private TextView mAreas;
    @ViewInject(R.id.team_avatar)
    ImageView tAvatar;
    @ViewInject(R.id.team_name)
    EditText tName;
    @ViewInject(R.id.teamer_name)
    EditText teamerName;
    @ViewInject(R.id.team_peo)
    TextView teamPeo;
    @ViewInject(R.id.team_year)
    TextView teamYear;
    @ViewInject(R.id.invite_code)
    EditText inviteCode;
    @ViewInject(R.id.btn_getcode)
    Button getCode;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.create_btn)
    Button createBtn;

    /**
     * Obtained in initView from ImagePicker.getInstance, so the crop settings made there are held
     * by that returned instance rather than by this activity.
     */
    ImagePicker imagePicker;
    /**
     * These strings hold a snapshot of the form, taken when the create button is pressed;
     * createTeam reads these fields, not the views.
     */
    String name;
    String province;
    String city;
    String areas;
    String leaderName;
    String tPeo;
    String tYear;
    String yaoqingma;
    File file;
    /**
     * Written only by getToken's response callback and null until then; uploadImage refuses to
     * upload while it is empty.
     */
    String token;
    /**
     * Avatar key posted as "portrait"; it stays "0" unless an upload completes with an OK
     * response.
     */
    String portrait = "0";// 头像
    /**
     * Field initializers run in textual order, so this config must be declared before
     * uploadManager, which is built from it.
     */
    Configuration config = UploadVideoActivity.uploadConfig().build();
    /**
     * Read by the cancellation signal attached to each upload; a true value makes the upload
     * manager abort.
     */
    boolean isCancelled;
    UploadManager uploadManager = new UploadManager(config);
    /**
     * Coordinates are kept as strings because they are posted as form parameters; initData fills
     * them and a result for request code 18 can replace them.
     */
    String lat;
    String lng;
    /**
     * Records whether the server returned a QR code, and is passed on in the success broadcast.
     */
    boolean visiView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_team);
        ViewUtils.inject(this);

        // 图片选择工具
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setStyle(CropImageView.Style.CIRCLE);
        Integer radius = 140;
        // Converts 140 dp into pixels for this display, e.g. a density of 3.0 gives 420 px, so the
        // crop circle below is 840 px across.
        radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, getResources().getDisplayMetrics());
        imagePicker.setFocusWidth(radius * 2);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(radius * 2);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        // The saved crop is always 800 by 800 pixels, independent of the on-screen focus size.
        imagePicker.setOutPutX(800);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(800);//保存文件的高度。单位像素

    }

    @Override
    protected void initListener() {
        toolTitle.setText("创建舞队");
        tAvatar.setOnClickListener(this);
        mArea.setOnClickListener(this);
        createBtn.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        tAvatar.setOnClickListener(this);
        teamYear.setOnClickListener(this);
        getCode.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        // Missing preferences default to 0, which stringifies as "0.0"; processClick turns that
        // form into "0" before posting.
        lat = String.valueOf(PreUtils.getFloat(this, "latitude", 0));
        lng = String.valueOf(PreUtils.getFloat(this, "lontitude", 0));

    }


    /**
     * 获取七牛的Token值
     */
    public void getToken() {
        // GET sent with the login cookie built from the stored "_uauth" and "device" values; the
        // "token" field of the JSON reply is kept for uploadImage.
        OkHttpUtils.get().url("https://api.teamapp.example/upload_token_img.php").addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", "")).build().execute(new StringCallback() {


            @Override
            public void onError(Request request, Exception e) {
                // On failure the token field is left as it was, so a following upload attempt
                // shows the empty-token toast.
                StringUtil.showToast(CreateTeamActivity.this, "获取token失败" + e);
                e.printStackTrace();
            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A body without "token" throws here, is only logged, and leaves the previous
                    // token in place.
                    token = jsonObject.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上传图像
     */
    private void uploadImage(String imagePath) {

        LogUtil.e("上传头像：" + imagePath);

        // getToken runs asynchronously, so if the picker returns before its reply the upload stops
        // here and portrait keeps its earlier value.
        if (StringUtil.isNull(token)) {
            StringUtil.showToast(this, "失败，token为空");

            return;
        }

        file = new File(imagePath);

        // A missing file ends the upload before the progress dialog is shown, so no dialog has to
        // be closed.
        if (!file.exists()) {
            StringUtil.showToast(this, "找不到文件");
            return;
        }
        StringUtil.showDialog(this, "正在上传...");

        // The key argument is null, so the name the object was stored under is read back from the
        // response's "key" field.
        uploadManager.put(file, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // The progress dialog is closed on every completion, success or failure.
                StringUtil.closeDialog();
                if (info.statusCode == 200) {

                    if (info.isOK()) {
                        // On an OK response the storage key replaces portrait; if the reply lacks
                        // "key" the error is only logged, yet the success toast still shows.
                        try {
                            //提交到服务器的路径
                            portrait = res.getString("key");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        StringUtil.showToast(CreateTeamActivity.this, "上传照片成功");
                    }
                } else {
                    // A non-200 status shows the code and error text; portrait is not touched, so
                    // createTeam posts the earlier key or "0".
                    StringUtil.showToast(CreateTeamActivity.this, "上传失败" + info.statusCode + "-" + info.error);
                }

            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {

                // Scales the progress fraction to a whole percentage, e.g. 0.5 becomes 50.
                int pen = (int) (percent * 100);


                if (pen == 1000) {
                    StringUtil.closeDialog();
                }

            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Polled by the upload manager during the transfer.
                return isCancelled;
            }
        }));

    }

    @Override
    protected void processClick(View view) throws JSONException {

        switch (view.getId()) {
            case R.id.team_avatar:

                // The token request is started before the picker opens so it can finish while the
                // user chooses; the two run independently.
                getToken();
                Intent intent = new Intent(this, ImageGridActivity.class);
                // Request code 100 is handled in onActivityResult.
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_getcode:

                BasePromote.goWebView(this, "http://api.teamapp.example/api/v2/app/team/teamInvitationDesc", "我的舞队邀请码", "欢迎你的加入~", true);
                break;

            case R.id.area:
                // The keyboard is hidden so it does not cover the address wheel.
                StringUtil.HideKeyboard(mArea);
                getAddress();

                break;

            case R.id.team_year:
                onConstellationPicker(view);
                break;

            case R.id.create_btn:
                // Province, city and area are read from the labels that getAddress fills.
                name = tName.getText().toString().trim();
                province = mProvince.getText().toString().trim();//省
                city = mCity.getText().toString().trim();//市
                areas = mAreas.getText().toString().trim();//地区
                leaderName = teamerName.getText().toString().trim();
                tPeo = teamPeo.getText().toString();
                tYear = teamYear.getText().toString();
                yaoqingma = inviteCode.getText().toString();

                // If either coordinate was never set, both are sent as "0", e.g. lat "31.2" with
                // lng "0.0" becomes "0" and "0".
                if (lat.equals("0.0") || lng.equals("0.0")) {
                    lat = "0";
                    lng = "0";
                }

                // Only name, province, leader name, member count and years are checked; city, area
                // and invite code may be empty.
                if (StringUtil.isNull(name) || StringUtil.isNull(province) || StringUtil.isNull(leaderName) || StringUtil.isNull(tPeo) || StringUtil.isNull(tYear)) {
                    StringUtil.showToast(this, "请填写完整信息");
                } else {

                    // The analytics event is recorded before the request, so it counts attempts,
                    // not successes.
                    MobclickAgent.onEvent(this, "create_team");
                    createTeam();

                }
                break;

        }

    }

    /**
     * 创建舞团年数选择器
     */
    public void onConstellationPicker(View v) {

        // Thirty fixed labels; the chosen label text itself, e.g. "5年", goes into teamYear and is
        // later posted as init_years.
        OptionPicker picker = new OptionPicker(this, new String[]{
                "1年", "2年", "3年", "4年", "5年", "6年", "7年", "8年", "9年", "10年",
                "11年", "12年", "13年", "14年", "15年", "16年", "17年", "18年",
                "19年", "20年", "21年", "22年", "23年", "24年", "25年", "26年", "27年", "28年", "29年", "30年"
        });

        // Cycling is disabled, so the wheel stops at the first and last entries.
        picker.setCycleDisable(true);
        picker.setTopBackgroundColor(0xFFEEEEEE);
        picker.setTopHeight(50);
        picker.setTopLineColor(0xFF33B5E5);
        picker.setTopLineHeight(1);
        picker.setTitleTextColor(0xFF999999);
        picker.setTitleTextSize(12);
        picker.setCancelTextColor(0xFF33B5E5);
        picker.setCancelTextSize(14);
        picker.setSubmitTextColor(0xFF33B5E5);
        picker.setSubmitTextSize(14);
        picker.setTextColor(0xFFEE0000, 0xFF999999);
        WheelView.LineConfig config = new WheelView.LineConfig();
        config.setColor(0xFFEE0000);//线颜色
        config.setAlpha(140);//线透明度
        config.setRatio((float) (1.0 / 8.0));//线比率
        picker.setLineConfig(config);
        picker.setItemWidth(150);
        picker.setBackgroundColor(0xFFE1E1E1);
        // The wheel opens on the first entry, whatever teamYear already shows.
        picker.setSelectedIndex(0);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                teamYear.setText(item);
            }
        });
        picker.show();
    }

    @Override
    public boolean afterBackClick() {
        // The toolbar back button goes through the same confirmation as the hardware key;
        // returning true marks the click as handled.
        showDialog();
        return true;
    }

    /**
     * 创建舞团
     */
    public void createTeam() {
        // An empty invite code is posted as "0".
        if (StringUtil.isNull(yaoqingma))
            yaoqingma = "0";
        StringUtil.showDialog(this, "创建中...");


        // POST with the same cookie as getToken; every value comes from the fields set in
        // processClick and uploadImage.
        OkHttpUtils.post().url(GlobalContanst.TEAM_CREATE).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .addParams("portrait", portrait) // 头像key
                .addParams("name", name)
                .addParams("invitation_code", yaoqingma)
                .addParams("province", province)
                .addParams("city", city)
                .addParams("area", areas)
                .addParams("leader_name", leaderName)
                .addParams("init_years", tYear)
                .addParams("init_members", tPeo)
                .addParams("lat", lat)
                .addParams("lng", lng)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Request request, Exception e) {
                UIUtils.showToast("舞队创建失败，请重试或反馈给我们");
                StringUtil.closeDialog();
                e.printStackTrace();


            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("创建舞队：" + response);
                StringUtil.closeDialog();

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // The server message is shown whatever the result code is.
                    StringUtil.showToast(CreateTeamActivity.this, jsonObject.getString("msg"));
                    // A reply without a "data" object or any of the fields below throws and is
                    // caught at the end, so nothing is stored and the screen stays open.
                    JSONObject j = jsonObject.getJSONObject("data");
                    String qrcode = j.getString("wx_qrcode");
                    String headDesc = j.getString("head_desc");
                    String footDesc = j.getString("foot_desc");

                    String team_id = j.getString("team_id");
                    // The team id is stored before the code is checked, so it is saved even when
                    // the code is not 0.
                    PreUtils.setString(CreateTeamActivity.this, "team_id", team_id);

                    // Only code 0 leads on to the broadcast and navigation.
                    if (jsonObject.getInt("code") == 0) {

                        // visiView is true only when a non-empty QR code string came back.
                        if (StringUtil.isNull(qrcode)) {
                            visiView = false;
                        } else {
                            visiView = true;
                        }

                        // Sent through LocalBroadcastManager, so only receivers registered in this
                        // app process for "CREATE_TEAM_SUCCESSFUL" get the QR code and
                        // descriptions.
                        Intent broad = new Intent("CREATE_TEAM_SUCCESSFUL");
                        broad.putExtra("wx_qrcode", qrcode);
                        broad.putExtra("head_desc", headDesc);
                        broad.putExtra("foot_desc", footDesc);
                        broad.putExtra("visiView", visiView);
                        LocalBroadcastManager.getInstance(CreateTeamActivity.this).sendBroadcast(broad);

                        Intent intent = new Intent(CreateTeamActivity.this, QualificationActivity.class);
                        startActivity(intent);
                        // Finishing removes this screen, so going back from QualificationActivity
                        // does not return to the form.
                        finish();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void getAddress() {
        AddressPickTask task = new AddressPickTask(this);
        // Province and county wheels are both shown, so a full three-level address can be picked.
        task.setHideProvince(false);
        task.setHideCounty(false);
        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressInitFailed() {
                StringUtil.showToast(CreateTeamActivity.this, "数据初始化失败");
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {

                // Without a county the labels are left unchanged and only the province and city
                // names are toasted, so the area label keeps its earlier text.
                if (county == null) {
                    StringUtil.showToast(CreateTeamActivity.this, province.getAreaName() + city.getAreaName());

                } else {
                    mProvince.setText(province.getAreaName());
                    mCity.setText(city.getAreaName());
                    mAreas.setText(county.getAreaName());

                    LogUtil.e("城市名称：" + city.getAreaName() + "-" + county.getAreaName());
                }

            }
        });
        // These three names are the address the picker starts on.
        task.execute("北京", "北京", "朝阳");

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of the back key is intercepted; returning true stops the default finish
        // until the user confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            //向用户确认是否返回
            showDialog();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 返回提示框
     */
    public void showDialog() {

        // Only the positive button finishes the activity; the negative button has no callback, so
        // the dialog simply closes.
        new MaterialDialog.Builder(this).content("创建舞队信息还未完成，确定返回吗？").positiveText("确定")
                .negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        }).build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {

        switch (requestCode) {

            case 100://图片
                // Only the picker's item result code is handled; cancelling the picker leaves the
                // avatar and portrait unchanged.
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                    if (i != null) {
                        // Multi mode is off, so only the first item is used.
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) i.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                        // The file is decoded whole for the preview, and the same path is then
                        // uploaded.
                        Bitmap bitMap = BitmapFactory.decodeFile(images.get(0).path);
                        tAvatar.setImageBitmap(bitMap);
                        uploadImage(images.get(0).path);
                    }
                }
                break;

            // Request code 18 delivers coordinates as string extras; a null intent throws, is
            // caught, and leaves the previous values in place.
            case 18:

                try {
                    lat = i.getStringExtra("lat");
                    lng = i.getStringExtra("lng");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

}
