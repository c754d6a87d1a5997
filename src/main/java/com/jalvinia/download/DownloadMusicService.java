/*
 * Caches one DownloadMusicManager in a static field. It is rebuilt, and this service started, when
 * none exists or the application context differs. The service does no work of its own; its
 * onDestroy saves every record's state.
 */
package com.jalvinia.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

/**
 * 持有下载管理器的后台服务；服务结束时保存下载记录
 */
public class DownloadMusicService extends Service {

    private static DownloadMusicManager DOWNLOAD_MANAGER;

    public static synchronized DownloadMusicManager getDownloadMusicManager(Context context) {
        Context appContext = context.getApplicationContext();
        if (DOWNLOAD_MANAGER == null || DOWNLOAD_MANAGER.mContext != appContext) {
            DOWNLOAD_MANAGER = new DownloadMusicManager(appContext);
            appContext.startService(new Intent(appContext, DownloadMusicService.class));
        }
        return DOWNLOAD_MANAGER;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (DOWNLOAD_MANAGER != null) {
            try {
                // A DbException is only logged, so destruction still completes.
                DOWNLOAD_MANAGER.backupDownloadInfoList();
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        super.onDestroy();
    }
}
