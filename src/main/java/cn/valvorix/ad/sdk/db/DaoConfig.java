/*
 * Pairs the database a DAO works on with the DAO class it configures; AbstractDao reads the raw
 * SQLite handle from db.
 */
package cn.valvorix.ad.sdk.db;

import cn.valvorix.ad.sdk.db.cache.Database;

/**
 * What a DAO needs: the database, and which DAO it is for.
 */
public class DaoConfig {
    public final Database db;
    public final Class<? extends AbstractDao<?, ?>> daoClass;

    public DaoConfig(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        this.db = db;
        this.daoClass = daoClass;
    }
}
