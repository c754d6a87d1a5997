/*
 * Entry point to the download database: it registers DownloadItemDao's configuration and creates
 * sessions that build their DAOs from it.
 */
package cn.valvorix.ad.sdk.db;

import cn.valvorix.ad.sdk.db.cache.Database;

/**
 * The download database's DAOs (the DOWNLOAD_ITEM table that DownloadDbHelper creates).
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    private DaoSession daoSession;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DownloadItemDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Synchronized, so concurrent callers share one session created on first use.
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = newSession();
        }
        return daoSession;
    }
}
