/*
 * Maps each entity class to its DAO for one session. Subclasses register their DAOs in their
 * constructors. A lookup for an unregistered class throws IllegalArgumentException at once rather
 * than returning null.
 */
package cn.valvorix.ad.sdk.db;

import cn.valvorix.ad.sdk.db.cache.Database;

import java.util.HashMap;
import java.util.Map;

/**
 * The DAOs of one session, by entity class.
 */
public abstract class AbstractDaoSession {
    protected final Database db;
    private final Map<Class<?>, AbstractDao<?, ?>> entityToDao = new HashMap<Class<?>, AbstractDao<?, ?>>();

    public AbstractDaoSession(Database db) {
        this.db = db;
    }

    protected <T> void registerDao(Class<T> entityClass, AbstractDao<T, ?> dao) {
        // A second registration for the same class replaces the first.
        entityToDao.put(entityClass, dao);
    }

    @SuppressWarnings("unchecked")
    public <T> AbstractDao<T, ?> getDao(Class<T> entityClass) {
        AbstractDao<T, ?> dao = (AbstractDao<T, ?>) entityToDao.get(entityClass);
        if (dao == null) {
            throw new IllegalArgumentException("No DAO registered for " + entityClass);
        }
        return dao;
    }

    public <T> QueryBuilder<T> queryBuilder(Class<T> entityClass) {
        return getDao(entityClass).queryBuilder();
    }
}
