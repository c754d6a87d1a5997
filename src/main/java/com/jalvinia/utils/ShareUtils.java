/*
 * Shares content in two ways: links through the social-share SDK's panel, and local files through
 * the system chooser. shareMusic maps a track's title, singer, thumb and play_url onto shareWeb.
 * send wraps the file in a content Uri from the app's FileProvider and lets the receiving app read
 * it.
 */
package com.jalvinia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.jalvinia.bean.MusicData;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

/**
 * 分享：网页、舞曲走友盟分享面板；已下载的视频/舞曲文件交给系统分享（发送到电脑、其他应用）
 */
public class ShareUtils {

    public static void shareWeb(Activity activity, String title, String intro, String img, String url) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(intro);
        // isNull also treats the text "null" as missing, so that value never becomes a thumbnail
        // URL.
        if (!StringUtil.isNull(img)) {
            web.setThumb(new UMImage(activity, img));
        }
        new ShareAction(activity).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(new CustomShareListener(activity)).open();
    }

    public static void shareMusic(Activity activity, MusicData.MusicEntity music) {
        shareWeb(activity, music.title, music.singer, music.thumb, music.play_url);
    }

    public static void sendVideo(Context context, String name, File file) {
        send(context, name, file, "video/*");
    }

    public static void sendAudio(Context context, String name, File file) {
        send(context, name, file, "audio/*");
    }

    private static void send(Context context, String name, File file, String type) {
        // The authority must match the provider declared as the package name plus ".fileprovider",
        // and the file must lie under one of its configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        // Without this flag the receiving app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // createChooser shows the picker every time, even when a default app is set.
        context.startActivity(Intent.createChooser(intent, "发送到"));
    }
}
