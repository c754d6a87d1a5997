/*
 * Stores user profile, login token and device details through PreUtils keys, and reports the
 * device details to a server. saveBindInfo maps fixed array positions to fixed keys, and
 * saveBindLoginToken stores the login credentials and sign-on flag. saveDeviceInfo builds a
 * '#'-separated device string on a background thread and saves it under "device". It then sends
 * that string, together with the value saved under "_uauth", as a cookie in a GET to the upload
 * URL. The cookie therefore carries whatever token saveBindLoginToken last stored, or an empty
 * value if nothing was stored.
 */
package com.jalvinia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;

/**
 * 用户信息数据类，信息保存提取信息工具类
 */
public class UserUtils {
    /**
     * 保存绑定成功后用户信息
     * @param context
     * @param UserParamsString 用户信息
     * @param userParamsInt 信息中的整形数据
     */
    public static void saveBindInfo(Context context,String[] UserParamsString,int[] userParamsInt) {
        LogUtil.e("login-保存用户详细资料");
        // Entries are read by fixed index, so UserParamsString needs at least 11 elements (0 to
        // 10). A shorter array throws ArrayIndexOutOfBoundsException after the earlier keys have
        // already been written.
        PreUtils.setString(context,"userName",UserParamsString[0]);
        PreUtils.setString(context,"hanor",UserParamsString[1]);
        PreUtils.setString(context,"signature",UserParamsString[2]);
        PreUtils.setString(context,"intro",UserParamsString[3]);
        PreUtils.setString(context,"nickname",UserParamsString[4]);
        PreUtils.setString(context,"area",UserParamsString[5]);
        PreUtils.setString(context,"province",UserParamsString[6]);
        PreUtils.setString(context,"city",UserParamsString[7]);
        PreUtils.setString(context,"sex",UserParamsString[8]);
        PreUtils.setString(context,"grade",UserParamsString[9]);
        // "avatar_l" is also written by saveBindLoginToken, so whichever of the two calls runs
        // later decides the stored value.
        PreUtils.setString(context,"avatar_l",UserParamsString[10]);

        // userParamsInt also needs at least 11 entries; index 10 is stored as "uid".
        PreUtils.setInt(context,"points",userParamsInt[0]);
        PreUtils.setInt(context,"flowers",userParamsInt[1]);
        PreUtils.setInt(context,"video_history_count",userParamsInt[2]);
        PreUtils.setInt(context,"video_collection_count",userParamsInt[3]);
        PreUtils.setInt(context,"video_download_count",userParamsInt[4]);
        PreUtils.setInt(context,"song_collection_count",userParamsInt[5]);
        PreUtils.setInt(context,"song_download_count",userParamsInt[6]);
        PreUtils.setInt(context,"follow_team_count",userParamsInt[7]);
        PreUtils.setInt(context,"follow_user_count",userParamsInt[8]);
        PreUtils.setInt(context,"follow_me_count",userParamsInt[9]);
        PreUtils.setInt(context,"uid",userParamsInt[10]);
    }

    /**
     * 保存登录token,头像，用户使用令牌，签到信息
     * @param context
     * @param loginToken 登录token
     * @param loginTokenExpiration 登录token过期时间
     * @param avatarL 头像地址
     * @param userAccessToken 用户使用令牌
     * @param signOn 签到状态
     */
    public static void saveBindLoginToken(Context context,String loginToken,String loginTokenExpiration,String avatarL,String userAccessToken,boolean signOn){
        LogUtil.e("UserUtils-签到");
        // The token goes under "_uauth", the key saveDeviceInfo reads back to build its cookie
        // header.
        PreUtils.setString(context,"_uauth",loginToken);
        PreUtils.setString(context,"login_token_expiration",loginTokenExpiration);
        PreUtils.setString(context,"avatar_l",avatarL);
        PreUtils.setString(context,"user_access_token",userAccessToken);
        PreUtils.setBoolean(context,"is_sign_on",signOn);
    }

    /**
     * 保存手机信息
     */
    public static void saveDeviceInfo(final Activity activity) {
        // The coordinates appended below are read from PreUtils with a default of 0. When nothing
        // is stored under those keys yet, the string carries 0.0 for both.
        GetLoaction.getInstance().getLocation();
        // All the work runs on a new plain thread, so the method returns at once and the caller
        // gets no completion signal.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fields are joined in a fixed order after "device=#": MD5 of the device code, OS
                // name and release, app tag and version name, model, a literal null field,
                // operator, network type, two resolution entries, then the window size with index
                // 1 before index 0, then latitude and longitude.
                String device = "device=#"
                        + StringUtil.textToMD5L32(DeviceUtils.getDeviceCode(activity)) + "#"
                        + "Android#"
                        + Build.VERSION.RELEASE + "#"
                        + "JalviNia#"
                        + StringUtil.getAppVersionName(activity) + "#"
                        + Build.MODEL + "#"  // 机型
                        + "null#"
                        + DeviceUtils.getOperators(activity) + "#"
                        + DeviceUtils.getNetworkType(activity) + "#"
                        + DeviceUtils.getesolution(activity)[0] + "#"
                        + DeviceUtils.getesolution(activity)[1] + "#"
                        + DeviceUtils.getWindowSize(activity)[1] + "#"
                        + DeviceUtils.getWindowSize(activity)[0] + "#"
                        + PreUtils.getFloat(activity, "latitude", 0) + "#"
                        + PreUtils.getFloat(activity, "lontitude", 0) + "#";
                try {
                    // URL-decoding turns %xx sequences and '+' in any part into plain characters.
                    // A malformed escape throws and nothing new is stored, but the upload below
                    // still runs with whatever "device" held before.
                    device = URLDecoder.decode(device, "UTF-8");
                    // The stored regId, or an empty string if there is none, is appended, and the
                    // whole value ends with "#;".
                    PreUtils.setString(activity, "device", device + PreUtils.getString(activity, "regId", "") + "#;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.e("设备信息：" + PreUtils.getString(activity, "device", ""));
                // The cookie header joins "_uauth=<token>;" with the saved device string. Because
                // that string itself starts with "device=", the header carries two name=value
                // pairs.
                OkHttpUtils
                        .get()
                        .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(activity, "_uauth", "") + ";"
                                + PreUtils.getString(activity, "device", ""))
                        .url(GlobalContanst.UPLOAD_DEVICE)
                        .build()
                        .execute(new StringCallback() {
                            // A failure is only printed; nothing is retried or stored.
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response) {
                                LogUtil.e("MainActivity-" + response);
                            }
                        });
            }
        }).start();
    }
}
