/*
 * Session for the download database: it builds the single DownloadItemDao from the registered
 * config and registers it under DownloadItem, so getDao and queryBuilder can find it.
 */
package cn.valvorix.ad.sdk.db;

import cn.valvorix.ad.sdk.DownloadItem;
import cn.valvorix.ad.sdk.db.cache.Database;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final DownloadItemDao downloadItemDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        downloadItemDao = new DownloadItemDao(daoConfigMap.get(DownloadItemDao.class));
        registerDao(DownloadItem.class, downloadItemDao);
    }

    public DownloadItemDao getDownloadItemDao() {
        return downloadItemDao;
    }
}
