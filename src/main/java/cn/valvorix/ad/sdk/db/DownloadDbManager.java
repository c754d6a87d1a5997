package cn.valvorix.ad.sdk.db;

import android.content.Context;

public class DownloadDbManager {
    private static DownloadDbManager instance;
    private static DownloadDbHelper helper;

    private static String DB_NAME_DDOWNLOAD_ITEM = "download_db";

    public DownloadDbManager(Context context) {
        if (helper == null) {
            helper = new DownloadDbHelper(context, DB_NAME_DDOWNLOAD_ITEM, null, 1);
        }
    }

    public static DownloadDbManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadDbManager.class) {
                if (instance == null) {
                    instance = new DownloadDbManager(context);
                }
            }

        }
        return instance;
    }
}
