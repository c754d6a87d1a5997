/*
 * Base for built queries: it keeps the DAO, the SQL text and the bound parameters with the thread
 * that created it.
 */
package cn.valvorix.ad.sdk.db;

/**
 * A built query: its SQL and parameters, owned by the thread that made it.
 */
abstract class AbstractQuery<T> {
    protected final AbstractDao<T, ?> dao;
    protected final String sql;
    protected final String[] parameters;
    protected final Thread ownerThread;

    protected AbstractQuery(AbstractDao<T, ?> dao, String sql, String[] parameters) {
        this.dao = dao;
        this.sql = sql;
        this.parameters = parameters;
        // Captured in the constructor, so the owner is the building thread.
        this.ownerThread = Thread.currentThread();
    }
}
