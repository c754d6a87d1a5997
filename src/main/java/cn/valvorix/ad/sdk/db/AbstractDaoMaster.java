/*
 * Holds one database and its schema version. It builds a DaoConfig for each registered DAO class
 * and keys the config by that class. Subclasses register their DAO classes and create sessions
 * that read this map.
 */
package cn.valvorix.ad.sdk.db;

import cn.valvorix.ad.sdk.db.cache.Database;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDaoMaster {
    protected final Database db;
    protected final int schemaVersion;
    protected final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap;

    public AbstractDaoMaster(Database db, int schemaVersion) {
        this.db = db;
        this.schemaVersion = schemaVersion;
        this.daoConfigMap = new HashMap<Class<? extends AbstractDao<?, ?>>, DaoConfig>();
    }

    /**
     * Registering the same class twice replaces its config with a new one built on the same
     * database.
     */
    protected void registerDaoClass(Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig daoConfig = new DaoConfig(db, daoClass);
        daoConfigMap.put(daoClass, daoConfig);
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    public Database getDatabase() {
        return db;
    }

    public abstract AbstractDaoSession newSession();

    public abstract AbstractDaoSession newSession(IdentityScopeType type);
}
