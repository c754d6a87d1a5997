/*
 * Runs the settings screen: two mobile-data switches saved as booleans, a cache size readout with
 * a clear action, the version label, an update check, feedback and help links, and logout. Clicks
 * on the rows register the activity itself as listener, and processClick picks the action by view
 * id. checkUpdate fills updateData and updateInfo, and showUpdateDialog and downloadApk then read
 * them. A downloaded package is opened in the system installer only if its package name and
 * signatures match the installed app. Five taps on the toolbar title open a hidden menu that
 * rewrites the stored base URLs or calls delTeam.
 */
package com.jalvinia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.jalvinia.R;
import com.jalvinia.bean.UpdateData;
import com.jalvinia.utils.FileUtils;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.jalvinia.weight.CustomBaseDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置管理界面
 */
public class SettingActivity extends BaseActivity {

    /**
     * Counts taps on the toolbar title. The fifth tap opens the hidden menu and resets it to 0. It
     * lives only as long as this activity instance.
     */
    private int count;//标记点击次数
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.toolbar_title)
    TextView toolBarTitle;
    /**
     * 手机流量控制开关
     */
    @ViewInject(R.id.mobile_switch)
    SwitchCompat mobileSwitch;
    /**
     * 移动网络下载开关
     */
    @ViewInject(R.id.download_switch)
    SwitchCompat downloadSwitch;

    @ViewInject(R.id.version_tv)
    private TextView version;
  @ViewInject(R.id.setting_cleancache)
    private RelativeLayout mCleanCache;

    /**
     * 显示图片缓存大小
     */
    @ViewInject(R.id.cache_size)
    private TextView cacheSize;
    @ViewInject(R.id.setting_feedback)
    private RelativeLayout mFeedBack;
    @ViewInject(R.id.setting_logout)
    private RelativeLayout mLogout;
    @ViewInject(R.id.setting_check)
    private RelativeLayout mCheck;
    @ViewInject(R.id.download_state)
    TextView downloadState;
    @ViewInject(R.id.login_type)
    TextView lognTypeText;
    @ViewInject(R.id.help)
    TextView mHelp;
    /**
     * Read in showQuitDialog before the preferences are cleared, then written back after the clear
     * so the login type is kept.
     */
    String loginType;

    /**
     * Installed version code, taken when the check starts and compared with the server's version
     * in the response.
     */
    int curVersion;
    /**
     * Parsed update response. updateInfo is its payload, whose notice and pack fields the update
     * dialog and download use, so they are valid only after a successful check.
     */
    UpdateData updateData;
    UpdateData.UpdateInfo updateInfo;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_setting);
        // Injection must follow setContentView, because the annotated fields are looked up in the
        // inflated layout and stay null until then.
        ViewUtils.inject(this);
        toolBarTitle.setText("设置");
        // A missing key reads as false, so both switches start off on a fresh install.
        boolean mobile_switch = PreUtils.getBoolean(this, GlobalContanst.MOBILE_SWITCH, false);
        if (mobile_switch){
            mobileSwitch.setChecked(true);
        }else {
            mobileSwitch.setChecked(false);
        }
        boolean download_switch = PreUtils.getBoolean(this, GlobalContanst.DOWNLOAD_SWITCH, false);
        if (download_switch){
            downloadSwitch.setChecked(true);
        }else {
            downloadSwitch.setChecked(false);
        }
    }

    @Override
    protected void initListener() {
        mFeedBack.setOnClickListener(this);
        mCleanCache.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mCheck.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        toolBarTitle.setOnClickListener(this);
        mHelp.setOnClickListener(this);
        // Each switch writes its preference at once. Turning it on shows a data-usage warning
        // dialog, and turning it off shows only a snackbar.
        mobileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    PreUtils.setBoolean(SettingActivity.this,GlobalContanst.MOBILE_SWITCH,true);
                    new MaterialDialog.Builder(SettingActivity.this)
                            .title("已打开")
                            .content("2G/3G/4G网络下播放视频会消耗你的流量，请谨慎使用！")
                            .positiveText("知道了")
                            .show();
                }else {
                    StringUtil.getSnackbar(backIcon,"已关闭");
                    PreUtils.setBoolean(SettingActivity.this,GlobalContanst.MOBILE_SWITCH,false);
                }
            }
        });
        downloadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    PreUtils.setBoolean(SettingActivity.this,GlobalContanst.DOWNLOAD_SWITCH,true);
                    new MaterialDialog.Builder(SettingActivity.this)
                            .title("已打开")
                            .content("使用2G/3G/4G下载视频会消耗你的流量，请谨慎使用！")
                            .positiveText("知道了")
                            .show();
                }else {
                    StringUtil.getSnackbar(backIcon,"已关闭");
                    PreUtils.setBoolean(SettingActivity.this,GlobalContanst.DOWNLOAD_SWITCH,false);
                }
            }
        });

    }

    @Override
    protected void initData() {
        // Closes the progress dialog that cleanCache opens, because cleanCache calls this method
        // again when it finishes.
        StringUtil.closeDialog();
        // The displayed size is the external cache dir plus Glide's photo cache dir. For example,
        // 3 MB plus 12 MB is formatted as about 15 MB.
        File file = getExternalCacheDir();
        File glidecache = Glide.getPhotoCacheDir(SettingActivity.this);
        long total = FileUtils.getFolderSize(file);
        long cache = FileUtils.getFolderSize(glidecache);
        long cachesize = cache +total;
        String size = FileUtils.getFormatSize(cachesize);
        cacheSize.setText(size);
        // An empty "_uauth" token means no one is logged in, so the logout row and the login-type
        // label are hidden.
        String loginToken = PreUtils.getString(this, "_uauth", "");
        if (StringUtil.isNull(loginToken)) {
            mLogout.setVisibility(View.GONE);
            lognTypeText.setVisibility(View.GONE);
        } else {
            mLogout.setVisibility(View.VISIBLE);
            lognTypeText.setVisibility(View.VISIBLE);
            lognTypeText.setText("您当前使用的是" + PreUtils.getString(this, "login_type", "手机号"));
        }
        version.setText("V " + StringUtil.getAppVersionName(SettingActivity.this));
    }

    @Override
    protected void processClick(final View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.toolbar_title:
                count++;
                // Taps 1 to 4 do nothing. The fifth opens the sheet, and count is reset below, so
                // another five taps are needed to open it again.
                if (count == 5) {
                    String[] items = new String[]{"线上", "9808", "9805", "80", "9820", "9806", "解散舞队"};
                    final ActionSheetDialog dia = new ActionSheetDialog(SettingActivity.this, items, null);
                    dia.isTitleShow(false).layoutAnimation(null).cancelText("取消").cancelText(Color.parseColor("#d70051")).show();
                    dia.setCanceledOnTouchOutside(false);
                    dia.setOnOperItemClickL(new OnOperItemClickL() {
                        @Override
                        public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Positions follow the items array. Positions 0 to 5 each store a v1
                            // URL under USER_BASE_URL and a v2 URL under BASE_URL, and the
                            // snackbar asks for a restart for them to apply. Position 6 calls
                            // delTeam, and every choice dismisses the sheet.
                            switch (position) {
                                case 0:
                                    PreUtils.setString(SettingActivity.this, "USER_BASE_URL", "http://user.prod-host.example/api/v1");
                                    PreUtils.setString(SettingActivity.this, "BASE_URL", "http://user.prod-host.example/api/v2");
                                    StringUtil.getSnackbar(toolBarTitle, "[user.prod-host.example] 请重新启动！");
                                    break;
                                case 1:
                                    PreUtils.setString(SettingActivity.this, "USER_BASE_URL", "http://user.test-host.example:9808/api/v1");
                                    PreUtils.setString(SettingActivity.this, "BASE_URL", "http://user.test-host.example:9808/api/v2");
                                    StringUtil.getSnackbar(toolBarTitle, "[user.test-host.example:9808] 请重新启动！");
                                    break;
                                case 2:
                                    PreUtils.setString(SettingActivity.this, "USER_BASE_URL", "http://user.test-host.example:9805/api/v1");
                                    PreUtils.setString(SettingActivity.this, "BASE_URL", "http://user.test-host.example:9805/api/v2");
                                    StringUtil.getSnackbar(toolBarTitle, "[user.test-host.example:9805] 请重新启动！");
                                    break;
                                case 3:
                                    PreUtils.setString(SettingActivity.this, "USER_BASE_URL", "http://user.test-host.example/api/v1");
                                    PreUtils.setString(SettingActivity.this, "BASE_URL", "http://user.test-host.example/api/v2");
                                    StringUtil.getSnackbar(toolBarTitle, "[user.test-host.example] 请重新启动！");
                                    break;
                                case 4:
                                    PreUtils.setString(SettingActivity.this, "USER_BASE_URL", "http://user.test-host.example:9820/api/v1");
                                    PreUtils.setString(SettingActivity.this, "BASE_URL", "http://user.test-host.example:9820/api/v2");
                                    StringUtil.getSnackbar(toolBarTitle, "[user.test-host.example] 请重新启动！");
                                    break;
                                case 5:
                                    PreUtils.setString(SettingActivity.this, "USER_BASE_URL", "http://user.test-host.example:9806/api/v1");
                                    PreUtils.setString(SettingActivity.this, "BASE_URL", "http://user.test-host.example:9806/api/v2");
                                    StringUtil.getSnackbar(toolBarTitle, "[user.test-host.example] 请重新启动！");
                                    break;
                                case 6:
                                    delTeam();
                                    break;
                            }
                            dia.dismiss();
                        }
                    });
                    count = 0;
                }
                break;
            //处理意见反馈
            case R.id.setting_feedback:
                startActivity(new Intent(SettingActivity.this, FeedBackActivity.class));
                break;
            //检测更新
            case R.id.setting_check:
                checkUpdate();
                break;
            //清除缓存
            case R.id.setting_cleancache:
                cleanCache();
                break;
            case R.id.help:
                // A particular value stored under "intro" sends the user to a web page instead of
                // HelpActivity.
                String string = PreUtils.getString(this, "intro", "");
                if ("我是测试员".equals(string)) {
                    BasePromote.goWebViewUnNewTask(SettingActivity.this,"http://www.test-host.example/app/h5app.html","测试","人人都是舞蹈家",true);
                } else {
                    StringUtil.startActivity(this, HelpActivity.class);
                }
                break;
            case R.id.setting_logout:
                showQuitDialog();
                break;
        }
    }

    /**
     * 弹出提示框询问是否更换账号
     */
    private void showQuitDialog() {
        // The icon follows the stored login type, and any value other than the QQ or WeChat
        // strings keeps the phone icon. The message text uses an empty default, while loginType
        // defaults to the phone-login string.
        loginType = PreUtils.getString(SettingActivity.this, "login_type", "手机号登录");
        int resId = R.mipmap.tuichu_phone;
        if (loginType.equals("QQ登录")) {
            resId = R.mipmap.tuichu_qq;
        } else if (loginType.equals("微信登录")) {
            resId = R.mipmap.tuichu_wx;
        } else if (loginType.equals("手机号登录")) {
            resId = R.mipmap.tuichu_phone;
        }
        final CustomBaseDialog dialog = new CustomBaseDialog(this, "您当前使用" + PreUtils.getString(SettingActivity.this, "login_type", ""),
                resId, "取消", "确定");
        dialog.setOnItemClickLitener(new CustomBaseDialog.OnItemClickLitener() {

            @Override
            public void onLeftClick(View view) {
                dialog.dismiss();
                // The left action clears the whole "config" preferences file with a blocking
                // commit. It then writes back the login type read earlier, sets come_indicator,
                // opens LoginActivity and finishes this screen.
                SharedPreferences sp = SettingActivity.this.getSharedPreferences("config", Context.MODE_PRIVATE);
                sp.edit().clear().commit();
                PreUtils.setString(SettingActivity.this, "login_type", loginType);
                PreUtils.setBoolean(SettingActivity.this, "come_indicator", true);
                StringUtil.startActivity(SettingActivity.this, LoginActivity.class);
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
        dialog.show();
        // Tapping outside the dialog does not close it, so the user must press a button.
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Resets team_id, group_id and role_id locally before the request is sent, so the local values
     * are cleared even if the request fails. The cookie header joins the "_uauth" token and the
     * stored device string.
     */
    public void delTeam() {
        PreUtils.setString(this, "team_id", "");
        PreUtils.setString(this, "group_id", "");
        PreUtils.setInt(this, "role_id", 0);
        // The URL is built from the GlobalContanst.BASE_URL constant, not from the "BASE_URL"
        // preference that the hidden menu writes.
        OkHttpUtils.get()
                .url(GlobalContanst.BASE_URL + "/app/tmp/deleteMyTeam")
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        // The server's "msg" field is shown as a toast. A body that is not JSON,
                        // or lacks "msg", is only logged.
                        LogUtil.e("解散舞队：" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            StringUtil.showToast(SettingActivity.this, jsonObject.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //检测更新
    private void checkUpdate() {
        // Reads the installed version code, fetches the update info, and either offers the update
        // or reports that the app is current.
        curVersion = StringUtil.getAppVersionCode(SettingActivity.this);
        utils.send(HttpRequest.HttpMethod.GET, GlobalContanst.APK_UPDATE_CHECK, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (!StringUtil.isNull(result)) {
                    LogUtil.e("login-result" + result);
                    try {
                        // Any parse failure, including a null payload, is caught below. An errno
                        // other than "0" ends the check with no message to the user.
                        updateData = gson.fromJson(result, UpdateData.class);
                        updateInfo = updateData.response;
                        LogUtil.e("downloadPath:" + updateInfo.pack);
                        if (updateData.getErrno().equals("0")) {
                            LogUtil.e("login-result后台版本号:" + updateInfo.getVersion());
                            // Example: installed 120 and server 121 shows the dialog, while a
                            // server value of 120 or lower shows "already latest".
                            if (curVersion < updateData.response.version) {
                                showUpdateDialog();//弹更新提示框
                            } else {
                                StringUtil.getSnackbar(mCheck, "已是最新版本！");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                LogUtil.e("login-请求失败:" + msg);
            }
        });
    }

    private void showUpdateDialog() {
        new MaterialDialog.Builder(SettingActivity.this)
                .title("99广场舞更新提示")
                .content(updateInfo.notice)
                .positiveText("立即更新")
                .negativeText("下次再说")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the two buttons are handled. "立即更新" starts the download of the
                        // package URL from the last check.
                        switch (which) {
                            case NEGATIVE:
                                dialog.dismiss();
                                break;
                            case POSITIVE:
                                downloadApk(updateInfo.pack);
                                break;
                        }
                    }
                })
                .show();
    }

    /*****
     * 从服务器中下载APK
     */
    public void downloadApk(String downloadPath) {
        // Resume and auto-rename are both off, so each download writes the same fixed file name
        // and later checks can find it at apkPath.
        final String apkPath = GlobalContanst.DOWNLOAD_PATH_APK + "999d.apk";
        utils.download(downloadPath, apkPath, false, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                downloadState.setText("准备更新..");
                downloadState.setVisibility(View.VISIBLE);
            }

            @Override//总长度，已下载的长度，是否为上传
            public void onLoading(long total, long current, boolean isUploading) {
                // current*100 is computed as a long before dividing, so large files do not
                // overflow. Example: 2,500,000 of 10,000,000 bytes shows 25%.
                downloadState.setText("正在更新版本：" + (int) ((current * 100) / total) + "%");
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                downloadState.setVisibility(View.GONE);
                File fileApk = new File(apkPath);
                // A file that fails the package-name or signature check is deleted, and the user
                // is pointed to the app store instead.
                if (!hasSameSigner(fileApk)) {
                    fileApk.delete();
                    StringUtil.showToast(SettingActivity.this, "下载失败，建议前往应用商店继续更新！");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标应用一个临时授权
                    Uri contentUri = FileProvider.getUriForFile(SettingActivity.this, "com.jalvinia.fileprovider", fileApk);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(fileApk),
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(intent);
                // Ends this app's process right after starting the installer, so nothing after
                // startActivity keeps running.
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                downloadState.setVisibility(View.GONE);
                StringUtil.showToast(SettingActivity.this, "下载失败，建议前往应用商店继续更新！");
            }
        });
    }


    /**
     * Returns true only when the archive can be parsed, has at least one signature, and declares
     * this app's package name. The installed app's signature array must also be element-wise equal
     * to the archive's, in the same order. A lookup failure counts as a mismatch.
     */
    private boolean hasSameSigner(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * After confirmation, the external cache dir is deleted and Glide's memory cache is cleared on
     * the main thread. The disk cache is cleared on a new thread, since Glide refuses to clear it
     * on the main thread. A 3-second timer then re-runs initData to show the new size and close
     * the progress dialog.
     */
    private void cleanCache() {
        new MaterialDialog.Builder(this)
                .content("确定清除所有图片缓存？")
                .positiveText("清除")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        StringUtil.showDialog(SettingActivity.this,"正在清理...");
                        File file = getExternalCacheDir();
                        try {
                            FileUtils.deleteFolderFile(file.getAbsolutePath(), false);
                            Glide.get(SettingActivity.this).clearMemory();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.get(SettingActivity.this).clearDiskCache();
                                }
                            }).start();
                            Glide.get(SettingActivity.this).clearMemory();
                            Timer timer = new Timer();
                            TimerTask tk = new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs on the timer's own thread, and views may only
                                    // be updated on the main thread, so the refresh is posted
                                    // there.
                                    SettingActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            initData();
                                        }
                                    });
                                }
                            };
                            timer.schedule(tk,3000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build()
                .show();
    }
}
