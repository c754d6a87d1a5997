/*
 * App-wide helpers: empty-string checks, toasts, snackbars and one shared progress dialog,
 * background image saving, voice dictation and its result parsing, URL and size formatting, role
 * checks against stored preferences, text colouring, Base64 images, MD5, version info and
 * placeholder colours. The static dialog field is the only shared state; showDialog always closes
 * the previous dialog first, so at most one is tracked. Methods that touch views or dialogs must
 * run on the main thread. downloadImage does its I/O on a new thread and posts the toast back.
 */
package com.jalvinia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StringUtil {

    /**
     * Holds the one dialog opened by showDialog, and keeps that dialog's Context alive until
     * closeDialog clears it.
     */
    private static ProgressDialog dialog;

    public static boolean isNull(String str) {
        // The literal text "null" counts as empty; e.g. null, "" and "null" give true, but " "
        // gives false.
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** 无 Context 时用应用的 Context */
    public static void showToast(String msg) {
        showToast(com.jalvinia.activity.JalviNiaApplication.getInstance(), msg);
    }

    /** 后台下载图片存入相册（DCIM/MImages），完成后提示 */
    public static void downloadImage(final String url, final Context context) {
        // Bound to the main Looper whatever thread calls this, so the toast always runs on the
        // main thread.
        final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                java.io.File dir = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                        android.os.Environment.DIRECTORY_DCIM), "MImages");
                dir.mkdirs();
                final java.io.File file = new java.io.File(dir, System.currentTimeMillis() + ".jpg");
                // An empty or "null" url skips the download and reports failure; the folder is
                // still created.
                final boolean ok = !isNull(url) && DownloadImgUtils.downloadImgByUrl(url, file);
                if (ok) {
                    // Asks the media scanner to index the new file so it shows in the gallery;
                    // skipped on failure.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, android.net.Uri.fromFile(file)));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(context, ok ? "已保存到相册" : "保存失败");
                    }
                });
            }
        }).start();
    }

    /** 讯飞听写对话框（普通话），结果交给 listener */
    public static void voiceListen(Activity activity, com.iflytek.cloud.ui.RecognizerDialogListener listener) {
        com.iflytek.cloud.ui.RecognizerDialog dialog = new com.iflytek.cloud.ui.RecognizerDialog(activity, null);
        dialog.setParameter(com.iflytek.cloud.SpeechConstant.LANGUAGE, "zh_cn");
        dialog.setParameter(com.iflytek.cloud.SpeechConstant.ACCENT, "mandarin");
        dialog.setParameter(com.iflytek.cloud.SpeechConstant.RESULT_TYPE, "json");
        dialog.setListener(listener);
        dialog.show();
    }

    /** 讯飞听写 JSON 结果 {"ws":[{"cw":[{"w":"…"}]}]} 中的文字；无法解析为 "" */
    public static String parseVoice(String json) {
        StringBuilder text = new StringBuilder();
        try {
            org.json.JSONArray ws = new org.json.JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < ws.length(); i++) {
                // Only the first candidate in each cw list is used; if an entry can't be parsed,
                // the words gathered before it are still returned.
                text.append(ws.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /** 下载地址中的文件名（最后一个 "/" 之后，去掉查询串） */
    public static String getDownloadName(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query < 0 ? name : name.substring(0, query);
    }

    /** 字节数换算为 "12.34M" */
    public static String bytesToM(long bytes) {
        // Uses 1024*1024 bytes per M, and Locale.US so the decimal point is always '.'; e.g.
        // 1572864 gives "1.50M".
        return String.format(java.util.Locale.US, "%.2fM", bytes / 1024f / 1024f);
    }

    public static void getSnackbar(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void showDialog(Context context, String msg) {
        // Dismisses any earlier dialog first so it isn't left on screen with no reference to it.
        closeDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // It can't be cancelled by the user, so it stays until closeDialog is called.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog wasn't showing, so a dismissed dialog's Context isn't kept.
        dialog = null;
    }

    public static void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void ShowKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 队长（role_id 为 30，成员为 20；MY_TEAM 写入的是 int）
     */
    public static boolean isGroupOwner(Context context) {
        // A missing key gives 0, so a user with no stored role is not an owner.
        return PreUtils.getInt(context, "role_id", 0) == 30;
    }

    /**
     * 是否是该舞队成员
     */
    public static boolean isGroupUser(String teamId, Context context) {
        // An empty or "null" teamId is never a member, even if no team_id is stored.
        return !isNull(teamId) && teamId.equals(PreUtils.getString(context, "team_id", ""));
    }

    /**
     * 应用内链接的关键字：scheme://host/关键字[/id] 中的“关键字”（空链接为 ""）
     */
    public static String getWord(String url) {
        if (isNull(url)) {
            return "";
        }
        String path = url.trim();
        int scheme = path.indexOf("://");
        path = scheme < 0 ? path : path.substring(scheme + 3);
        path = path.substring(path.indexOf('/') + 1);
        int end = path.indexOf('/');
        return end < 0 ? path : path.substring(0, end);
    }

    public static String getTime() {
        // A new formatter each call, in the default locale and time zone, because SimpleDateFormat
        // is not thread-safe.
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
    }

    public static String listToString(List<String> list) {
        return TextUtils.join(",", list);
    }

    public static SpannableStringBuilder changeTextColor(String text, String part, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Only the first occurrence is coloured; if part is absent, the text comes back unstyled.
        int start = text.indexOf(part);
        if (start >= 0) {
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span uncoloured.
            builder.setSpan(new ForegroundColorSpan(color), start, start + part.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static SpannableStringBuilder highlight(String text, String target) {
        return changeTextColor(text, target, 0xFFE8454A);
    }

    /** Base64 文本还原成图片；失败为 null */
    public static android.graphics.Bitmap getImage(String base64) {
        try {
            // Invalid Base64 throws IllegalArgumentException, caught below; bytes that are not an
            // image make decodeByteArray return null.
            byte[] bytes = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
            return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** 32 位小写 MD5 */
    public static String textToMD5L32(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff and "%02x" gives two hex digits per byte, leading zeros kept,
                // so the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Twelve colour resource ids; getRandomColor chooses one by index, not at random.
     */
    private static final int[] PLACEHOLDER_COLORS = {com.jalvinia.R.color.placeholder_0, com.jalvinia.R.color.placeholder_1,
            com.jalvinia.R.color.placeholder_2, com.jalvinia.R.color.placeholder_3, com.jalvinia.R.color.placeholder_4,
            com.jalvinia.R.color.placeholder_5, com.jalvinia.R.color.placeholder_6, com.jalvinia.R.color.placeholder_7,
            com.jalvinia.R.color.placeholder_8, com.jalvinia.R.color.placeholder_9, com.jalvinia.R.color.placeholder_10,
            com.jalvinia.R.color.placeholder_11};

    /** One of twelve placeholder colours (a colour resource id) for index 0..11 */
    public static int getRandomColor(int index) {
        // Math.abs and the modulo wrap the index into 0..11; e.g. 13 gives 1 and -5 gives 5.
        return PLACEHOLDER_COLORS[Math.abs(index) % PLACEHOLDER_COLORS.length];
    }
}
