/*
 * Keeps one query object per thread for a single SQL statement, so a query's parameter array is
 * never shared between threads. Every reuse resets the parameters to the statement's initial
 * values. Entries are held weakly, and dead ones are pruned whenever a new query has to be
 * created.
 */
package cn.valvorix.ad.sdk.db;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

abstract class AbstractQueryData<T, Q extends AbstractQuery<T>> {
    final AbstractDao<T, ?> dao;
    final String sql;
    final String[] initialValues;

    /**
     * Keyed by Thread.getId. The weak references let a query no longer used by its thread be
     * collected, and gc then drops its entry.
     */
    final Map<Long, WeakReference<Q>> queriesForThreads;

    AbstractQueryData(AbstractDao<T, ?> dao, String sql, String[] initialValues) {
        this.dao = dao;
        this.sql = sql;
        this.initialValues = initialValues;
        this.queriesForThreads = new HashMap<Long, WeakReference<Q>>();
    }

    /**
     * Just an optimization: we pass in the query that originated this call:
     * if the thread matches, we don't have to look up the map to get the query thread local.
     */
    Q forCurrentThread(Q query) {
        // Copying initialValues over parameters undoes whatever was bound on the previous use;
        // this assumes parameters is at least as long as initialValues.
        if (Thread.currentThread() == query.ownerThread) {
            System.arraycopy(initialValues, 0, query.parameters, 0, initialValues.length);
        } else {
            query = forCurrentThread();
        }
        return query;
    }

    /**
     * Returns this thread's cached query with its parameters reset. If none exists, or the cached
     * one was collected, it creates and caches a new one, all under the map lock.
     */
    Q forCurrentThread() {
        long threadId = Thread.currentThread().getId();
        synchronized (queriesForThreads) {
            WeakReference<Q> queryRef = queriesForThreads.get(threadId);
            Q query = queryRef != null ? queryRef.get() : null;
            if (query == null) {
                // Pruning only when a query must be created keeps the map from filling with dead
                // entries without scanning it on every call.
                gc();
                query = createQuery();
                queriesForThreads.put(threadId, new WeakReference<Q>(query));
            } else {
                System.arraycopy(initialValues, 0, query.parameters, 0, initialValues.length);
            }
            return query;
        }
    }

    /**
     * Removes garbage collected queries.
     */
    void gc() {
        synchronized (queriesForThreads) {
            Iterator<Map.Entry<Long, WeakReference<Q>>> iter = queriesForThreads.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, WeakReference<Q>> entry = iter.next();
                if (entry.getValue().get() == null) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * 创建一个Query
     */
    protected abstract Q createQuery();
}
