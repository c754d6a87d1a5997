/*
 * Builds SQL queries over an AbstractDao and runs them. Query.create turns the bound values into
 * strings and asks a QueryData for a Query. QueryData.createQuery gives each Query it makes its
 * own copy of those strings. list() fetches the Query that queryData hands out for the current
 * thread and passes that query's sql and parameters to dao.queryRaw.
 */
package cn.valvorix.ad.sdk.db;

import java.util.List;

public class Query<T> extends AbstractQuery<T> {
    private final QueryData<T> queryData;

    private Query(QueryData<T> queryData, AbstractDao<T, ?> dao, String sql, String[] parameters) {
        super(dao, sql, parameters);
        this.queryData = queryData;
    }

    /**
     * A null value stays a null parameter. Anything else becomes its toString(), so 5 binds as "5"
     * and true binds as "true".
     */
    static <T2> Query<T2> create(AbstractDao<T2, ?> dao, String sql, Object[] initialValues) {
        String[] values = new String[initialValues.length];
        for (int i = 0; i < initialValues.length; i++) {
            values[i] = initialValues[i] == null ? null : initialValues[i].toString();
        }
        return new QueryData<T2>(dao, sql, values).forCurrentThread();
    }

    public List<T> list() {
        // Runs with the sql and parameters of the Query that queryData returns, not necessarily
        // this instance's own fields.
        Query<T> query = queryData.forCurrentThread(this);
        return dao.queryRaw(query.sql, query.parameters);
    }

    private static final class QueryData<T2> extends AbstractQueryData<T2, Query<T2>> {
        QueryData(AbstractDao<T2, ?> dao, String sql, String[] initialValues) {
            super(dao, sql, initialValues);
        }

        @Override
        protected Query<T2> createQuery() {
            // The clone means a Query built here cannot change initialValues, which QueryData
            // keeps for the Query objects it builds later.
            return new Query<T2>(this, dao, sql, initialValues.clone());
        }
    }
}
