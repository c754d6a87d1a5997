// Stand-in for UMeng share (com.umeng.socialize.ShareAction): builds one share; open() shows the share
// board as a list dialog, share() hands the share to UMShareAPI (which answers onError: no platform app).
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private BaseMediaObject media;
    private UMShareListener callback;
    private ShareBoardlistener boardListener;
    private final List<SnsPlatform> shown = new ArrayList<>();
    private final List<SnsPlatform> buttons = new ArrayList<>();

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        shown.clear();
        for (SHARE_MEDIA p : platforms) {
            shown.add(new SnsPlatform(p.name(), p.getShowWord(), p));
        }
        return this;
    }

    /** A custom board entry; showword names a string resource (the name itself if there is none). */
    public ShareAction addButton(String showword, String keyword, String icon, String grayicon) {
        // icon and grayicon are ignored; the SDK's board looks them up as drawables for the
        // entry's picture.
        int id = activity.getResources().getIdentifier(showword, "string", activity.getPackageName());
        buttons.add(new SnsPlatform(keyword, id != 0 ? activity.getString(id) : showword, null));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public void share() {
        // The media set with withMedia is not passed on, so nothing is shared; the SDK sends it to
        // the platform.
        UMShareAPI.get(activity).share(platform, callback);
    }

    public void open() {
        final List<SnsPlatform> board = new ArrayList<>(shown);
        board.addAll(buttons);
        if (board.isEmpty() || activity.isFinishing()) {
            return;
        }
        String[] words = new String[board.size()];
        for (int i = 0; i < words.length; i++) {
            words[i] = board.get(i).mShowWord;
        }
        // A plain list dialog in place of the SDK's icon grid board.
        new AlertDialog.Builder(activity)
                .setItems(words, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SnsPlatform sns = board.get(which);
                        if (boardListener != null) {
                            boardListener.onclick(sns, sns.mPlatform);
                        } else if (sns.mPlatform != null) {
                            platform = sns.mPlatform;
                            share();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
