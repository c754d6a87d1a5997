/*
 * Process-wide access to the download database. getInstance builds one manager that holds the open
 * helper, and getGreenDao creates the DaoMaster over the writable database on first use. Item
 * operations are synchronized on the manager, so reads, writes and expiry deletes from different
 * threads run one at a time.
 */
package cn.valvorix.ad.sdk.db;

import android.content.Context;

import cn.valvorix.ad.sdk.DownloadItem;
import cn.valvorix.ad.sdk.db.cache.Database;
import cn.valvorix.ad.sdk.util.Logger;

import java.util.List;

public class DownloadDbManager {
    private static DownloadDbManager instance;
    private DownloadDbHelper helper;
    private DaoMaster daoMaster;

    private static String DB_NAME_DDOWNLOAD_ITEM = "download_db";

    /**
     * Only sets up the helper. The database file is opened later, by getGreenDao.
     */
    public DownloadDbManager(Context context) {
        if (helper == null) {
            helper = new DownloadDbHelper(context, DB_NAME_DDOWNLOAD_ITEM, null, 1);
        }
    }

    /** The DAOs of the download database, opened on first use. */
    public synchronized DaoMaster getGreenDao() {
        if (daoMaster == null) {
            // getWritableDatabase creates the file on first open, and that runs the helper's
            // onCreate and makes the table.
            daoMaster = new DaoMaster(new Database(helper.getWritableDatabase()));
        }
        return daoMaster;
    }

    private DownloadItemDao dao() {
        return getGreenDao().getDaoSession().getDownloadItemDao();
    }

    /** Stores a new item or updates the stored one; false if the database refused it. */
    public synchronized boolean putItem(DownloadItem item) {
        try {
            dao().insertOrReplace(item);
            return true;
        } catch (Exception e) {
            Logger.e(e, "putItem error: " + e.getMessage());
            return false;
        }
    }

    public synchronized DownloadItem getItemByIDFromDB(String onlyID) {
        // Returns the first row whose OnlyID equals the argument, or null when no row matches.
        List<DownloadItem> list = dao().queryBuilder().where(DownloadItemDao.Properties.OnlyID.eq(onlyID)).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Deletes the items whose expiry time has passed. */
    public synchronized void CheckExpire() {
        // SQLite gives the bound string numeric affinity against the integer column. An item whose
        // expiry is 1000 is therefore deleted once currentTimeMillis exceeds 1000, and an expiry
        // of 0 is always removed.
        dao().deleteWhere("\"" + DownloadItemDao.Properties.ExpireTime.columnName + "\"<?", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Double-checked locking builds a single manager. Only the first caller's context is kept, and
     * later calls ignore their argument.
     */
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
