/*
 * Shows and edits a dance team's profile, and lets a member leave the team. initData loads the
 * team from the server through getMyTeam and then locks the form for anyone who is not the group
 * owner. For an owner, the bottom button saves through updateInfo and the toolbar text opens
 * DissolveTeamActivity; for others, the button confirms through showDialog and then calls outTeam.
 * A new avatar is sent in order: tapping the head area starts getToken, the picked image is passed
 * to uploadImage, and the stored key in portrait is posted with the next save. A successful save
 * or exit broadcasts UPDATE_TEAM locally before the screen closes.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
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

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.AddressPickTask;
import com.jalvinia.weight.CustomBaseDialog;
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
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import torrinex.GlideImageLoader;

/**
 * 舞队设置
 */
public class TeamSettingActivity extends BaseActivity {

    @ViewInject(R.id.toolbar_title)
     TextView toolTitle;

    @ViewInject(R.id.back_icon)
     ImageView backIcon;

    @ViewInject(R.id.team_year)
     TextView teamYear;

    @ViewInject(R.id.head_view)
     RelativeLayout headView;

    @ViewInject(R.id.right_tx)
     TextView rightTx;

    @ViewInject(R.id.head_photo)
     ImageView headPhoto;

    @ViewInject(R.id.area_s)
    private TextView mAreas;

    @ViewInject(R.id.city)
    private TextView mCity;

    @ViewInject(R.id.province)
    private TextView mProvince;

    @ViewInject(R.id.area)
    RelativeLayout area;

    @ViewInject(R.id.leader_name)
     EditText lName;

    @ViewInject(R.id.team_peo)
     EditText teamPeo;

    @ViewInject(R.id.team_name)
     EditText teamName;

    @ViewInject(R.id.dissolve)
     Button dissolve;


    ImagePicker imagePicker;
    /**
     * Snapshot of the form taken when an owner taps save; updateInfo posts these values. lat and
     * lng start from stored preferences and can be replaced by request code 18 results.
     */
    String name,province,city,areas,leaderName,tYear,tPeo,teamId,lat,lng;

    /**
     * Upload token filled in asynchronously by getToken; uploadImage does nothing while it is
     * still null or empty.
     */
    String token;
    /**
     * Read by the upload cancellation signal; it starts false.
     */
    boolean isCancelled;
    /**
     * Upload configuration comes from UploadVideoActivity, so both screens build uploads the same
     * way.
     */
    Configuration config = UploadVideoActivity.uploadConfig().build();
    UploadManager uploadManager = new UploadManager(config);
    File file;
    /**
     * Avatar value sent to the server: "0" unless an upload in this session succeeded, in which
     * case it holds the returned key.
     */
    String portrait="0";//默认值为0


    @Override
    protected void initView() {
        setContentView(R.layout.activity_team_setting);
        ViewUtils.inject(this);
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());        //设置图片加载器
        imagePicker.setMultiMode(false);                      //设置为单选
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                           //允许裁剪
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setStyle(CropImageView.Style.CIRCLE);  //裁剪框的形状、圆形或者长方形
        Integer px = 140;
        // Converts 140dp to pixels for this screen; at density 3.0 that is 420px, so the crop
        // frame below is 840px wide and high.
        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,px,getResources().getDisplayMetrics());
        imagePicker.setFocusWidth(px*2);                            //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(px*2);                           //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(800);                        //保存文件的宽度。单位像素
        imagePicker.setOutPutY(800);
    }

    @Override
    protected void initListener() {
        // The toolbar text is shown only to owners, but the listener is attached for everyone;
        // initData hides it again for non-owners.
        if (StringUtil.isGroupOwner(this)){
        rightTx.setVisibility(View.VISIBLE);}
        rightTx.setText("解散");
        toolTitle.setText("舞队设置");
        backIcon.setOnClickListener(this);
        teamYear.setOnClickListener(this);
        headView.setOnClickListener(this);
        rightTx.setOnClickListener(this);
        area.setOnClickListener(this);
        dissolve.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A missing preference reads as 0, which String.valueOf turns into "0.0"; the save path
        // maps that back to "0".
        lat=String.valueOf(PreUtils.getFloat(this,"latitude",0));
        lng=String.valueOf( PreUtils.getFloat(this,"lontitude",0));
        getMyTeam();
        // Owners keep an editable form and a save button; everyone else gets a read-only form
        // whose button leaves the team.
        if (StringUtil.isGroupOwner(this)){
            dissolve.setText("保存资料");
        }else {
            area.setEnabled(false);
            headView.setEnabled(false);
            lName.setEnabled(false);
            teamPeo.setEnabled(false);
            teamYear.setEnabled(false);
            teamName.setEnabled(false);
            rightTx.setVisibility(View.GONE);
            dissolve.setText("退出舞队");
        }
    }
    //舞队信息
    public void getMyTeam(){
        // The cookie is built as "_uauth=<token>;<device>" from preferences, the same way as every
        // request in this class.
        OkHttpUtils.get().
                addHeader(GlobalContanst.COOKIE,"_uauth=" + PreUtils.getString(this,"_uauth","") + ";"
                +PreUtils.getString(this,"device","")).
                url(GlobalContanst.MY_TEAM).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                try{
                    JSONObject json = new JSONObject(response);
                    // All fields come from the "data" object; a missing key throws and leaves the
                    // remaining views unchanged, since the catch only logs.
                    JSONObject j=json.getJSONObject("data");
                    Glide.with(TeamSettingActivity.this).load(j.getString("portrait")).
                            asBitmap().placeholder(R.mipmap.team_default).into(headPhoto);
                    teamName.setText(j.getString("name"));
                    mProvince.setText(j.getString("province"));
                    mCity.setText(j.getString("city"));
                    mAreas.setText(j.getString("area"));
                    lName.setText(j.getString("leader_name"));
                    // The year and member counts are shown with their unit suffixes, and this
                    // displayed text, for example "5年", is what a later save reads back and posts.
                    teamYear.setText(j.getString("init_years")+"年");
                    teamPeo.setText(j.getString("init_members")+"人");
                    // Resetting to "0" means a save without a fresh upload sends the default
                    // avatar value.
                    portrait="0";
                    // teamId is only set here, so updateInfo needs this response to have arrived
                    // first.
                    teamId=j.getString("id");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void processClick(View v) throws JSONException {
        switch (v.getId()){
            case R.id.back_icon:
                finish();
                break;
            case R.id.right_tx:
                // Dissolving is handled on its own screen; this one closes right away.
                startActivity(new Intent(this,DissolveTeamActivity.class));
                finish();
                break;
            case R.id.team_year:
                onConstellationPicker(v);
                break;
            case R.id.area:
                StringUtil.HideKeyboard(v);
                getAddress();
                break;
            case R.id.head_view:
                // The token request starts before the picker opens so that it usually completes
                // while the user is choosing an image.
                getToken();
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, 100);
                break;
            // The same button either saves (owner) or leaves the team (member), matching the label
            // set in initData.
            case R.id.dissolve:
                if (StringUtil.isGroupOwner(this)){
                name=teamName.getText().toString().trim();
                province=mProvince.getText().toString().trim();
                city=mCity.getText().toString().trim();
                areas=mAreas.getText().toString().trim();
                leaderName=lName.getText().toString().trim();
                // Unlike the other fields, the member count is not trimmed.
                tPeo=teamPeo.getText().toString();
                tYear=teamYear.getText().toString().trim();
                    // Coordinates that were never stored are sent as "0" rather than "0.0".
                    if (lat.equals("0.0")||lng.equals("0.0")){
                        lat="0";
                        lng="0";
                    }
                    // Every text field must be non-empty; otherwise only a toast appears and
                    // nothing is sent.
                    if (!StringUtil.isNull(name)&&!StringUtil.isNull(province)&&!StringUtil.isNull(leaderName)
                            &&!StringUtil.isNull(tPeo)&&!StringUtil.isNull(tYear)&&!StringUtil.isNull(province)&&!StringUtil.isNull(city)
                            &&!StringUtil.isNull(areas))
                {
                        updateInfo();
                    }
                    else {
                        StringUtil.showToast(this,"请填写完整信息");
                    }

                }else {
                    showDialog();
                }
                break;
        }
    }
    //确认退出对话框
    public void showDialog(){
        final CustomBaseDialog dialog = new CustomBaseDialog(this,"确定要退出舞队吗？",0,"确定","取消");
        // The left button only dismisses; the right button confirms and calls outTeam.
        dialog.setOnItemClickLitener(new CustomBaseDialog.OnItemClickLitener() {
            @Override
            public void onLeftClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                outTeam();
            }
        });
        dialog.show();
        // Touching outside the dialog no longer dismisses it, so the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
    }

    //变更(退出)舞队
    public void outTeam(){
        OkHttpUtils.post().
                url(GlobalContanst.TEAM_OUT).
                addHeader(GlobalContanst.COOKIE,"_uauth=" + PreUtils.getString(this,"_uauth","") + ";" +
                PreUtils.getString(this,"device","")).
                build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObject=new JSONObject(response);
                    // A code of 0 means success: the saved team name, team_id in the "config"
                    // preferences and role_id are cleared so the rest of the app treats the user
                    // as teamless.
                    if (jsonObject.getInt("code")==0){
                        PreUtils.setString(TeamSettingActivity.this,"team_nmae","");
                        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
                        sp.edit().remove("team_id").commit();//移除
                        PreUtils.setInt(TeamSettingActivity.this,"role_id",0);
                        // Listeners registered for UPDATE_TEAM refresh their team data; the
                        // activity then closes.
                        Intent intent =new Intent("UPDATE_TEAM");
                        LocalBroadcastManager.getInstance(TeamSettingActivity.this).sendBroadcast(intent);
                        finish();
                    }
                    // The server message is shown on both success and failure, as long as the
                    // response parses.
                    StringUtil.showToast(TeamSettingActivity.this,jsonObject.getString("msg"));

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    //修改舞队信息
    public void updateInfo(){
        OkHttpUtils.post().
                url(GlobalContanst.TEAM_UPDATE_INFO).
                addHeader(GlobalContanst.COOKIE,"_uauth=" + PreUtils.getString(this,"_uauth","") + ";" +
                        PreUtils.getString(this,"device","")).
                addParams("team_id",teamId).
                addParams("portrait",portrait).
                addParams("name",name).
                addParams("province",province).
                addParams("city",city).
                addParams("area",areas).
                addParams("lat",lat).
                addParams("lng",lng).
                addParams("leader_name",leaderName).
                addParams("init_years",tYear).
                addParams("init_members",tPeo).
                build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObject=new JSONObject(response);
                    // Only code 0 broadcasts and closes; any other code leaves the form open with
                    // the server message shown.
                    if (jsonObject.getInt("code")==0){
                        Intent intent =new Intent("UPDATE_TEAM");
                        LocalBroadcastManager.getInstance(TeamSettingActivity.this).sendBroadcast(intent);
                        finish();
                    }
                    StringUtil.showToast(TeamSettingActivity.this,jsonObject.getString("msg"));

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    //成团年份选择
    public void onConstellationPicker(View view) {
        // Thirty choices, "1年" through "30年"; the picked label replaces the year text unchanged.
        OptionPicker picker = new OptionPicker(this, new String[]{
                "1年", "2年", "3年", "4年", "5年", "6年",
                "7年", "8年", "9年", "10年", "11年", "12年",
                "13年", "14年", "15年", "16年", "17年", "18年",
                "19年", "20年", "21年", "22年", "23年", "24年",
                "25年", "26年", "27年", "28年", "29年", "30年"
        });
        // With cycling disabled, the wheel stops at both ends instead of wrapping from 30 back to
        // 1.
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
        // The divider line takes up one-eighth of the wheel's width.
        config.setRatio(1f / 8);//线比率
        picker.setLineConfig(config);
        picker.setItemWidth(150);
        picker.setBackgroundColor(0xFFE1E1E1);
        // The wheel always opens on "1年", whatever year is currently shown.
        picker.setSelectedIndex(0);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                teamYear.setText(item);
            }
        });
        picker.show();
    }

    //地址选择
    public void getAddress() {
        AddressPickTask task = new AddressPickTask(this);
        task.setHideProvince(false);
        task.setHideCounty(false);
        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressInitFailed() {
                StringUtil.showToast(TeamSettingActivity.this,"数据初始化失败");
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // The three labels are only updated when a county is chosen; picking just a
                // province and city shows their names in a toast and changes nothing.
                if(county == null) {
                    StringUtil.showToast(TeamSettingActivity.this,  province.getAreaName()+city.getAreaName());
                } else {
                    mProvince.setText(province.getAreaName());
                    mCity.setText(city.getAreaName());
                    mAreas.setText(county.getAreaName());
                }
            }
        });
        // These names are the selection the picker starts on, not a value written to the form.
        task.execute("北京","北京","朝阳");
    }

    //处理各个页面接收的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // Request code 18 returns coordinates as string extras; if data is null the exception
            // is logged and lat/lng keep their values.
            case 18:
                try{
                    lat=data.getStringExtra("lat");
                    lng=data.getStringExtra("lng");
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 100:
                // Only a picker result with items counts; cancelling leaves the avatar and
                // portrait unchanged.
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                    if (data != null) {
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                        // Single-select mode means the first item is the only one; it is decoded
                        // for an immediate preview before the upload finishes.
                        Bitmap bitMap = BitmapFactory.decodeFile(images.get(0).path);
                        headPhoto.setImageBitmap(bitMap);
                        // If the token has not arrived yet, uploadImage returns silently, so the
                        // preview changes but portrait stays "0".
                        uploadImage(images.get(0).path);
                    }
                }
                break;
        }
    }
    //获取上传头像用的token
    public void getToken() {
        OkHttpUtils.get()
                .url("https://upload.example/upload_token_img.php")
                .addHeader(GlobalContanst.COOKIE,"_uauth=" + PreUtils.getString(this,"_uauth","") + ";" +
                        PreUtils.getString(this,"device",""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // On failure token stays as it was, so the later upload is skipped.
                        StringUtil.showToast(TeamSettingActivity.this,"获取token失败");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A response without a "token" field is logged, and token keeps its
                            // previous value.
                            token = jsonObject.getString("token");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    //上传头像
    private void uploadImage(final String url) {
        LogUtil.e("上传头像：" + url);
        // A usable token is required; without one nothing is uploaded and no message is shown.
        if (!StringUtil.isNull(token)) {
            file = new File(url);
            // A picked path that no longer exists on disk stops the upload with a generic error
            // toast.
            if (!file.exists()) {
                StringUtil.showToast(this,"未知错误");
                return;
            }
            StringUtil.showDialog(this,"正在上传...");
            // The key argument is null, so the stored name is decided by the upload service and
            // read back from the response.
            uploadManager.put(file, null, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key,ResponseInfo info, JSONObject res) {
                            StringUtil.closeDialog();
                            // HTTP 200 alone is not enough; isOK must also pass before the
                            // returned key is kept in portrait for the next save.
                            if(info.statusCode == 200){
                                if (info.isOK()) {
                                    try {
                                        portrait = res.getString("key");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    StringUtil.showToast(TeamSettingActivity.this,"上传照片成功");
                                }}else {
                                // On failure the status code and error text are logged and
                                // portrait keeps its earlier value.
                                LogUtil.e("上传失败，错误码："+info.statusCode+":"+info.error);
                                StringUtil.showToast(TeamSettingActivity.this, "上传失败");
                                return;}
                        }
                    }, new UploadOptions(null, null, false,
                            new UpProgressHandler() {
                                public void progress(String key, double percent) {
                                    if ((int) (100 * percent) == 1000) {
                                        StringUtil.closeDialog();
                                    }
                                }
                            }, new UpCancellationSignal() {
                        // The upload checks this field to decide whether to stop early.
                        public boolean isCancelled() {
                            return isCancelled;
                        }
                    }
                    )
            );
        }
    }
}
