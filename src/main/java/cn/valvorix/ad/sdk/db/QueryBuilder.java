/*
 * Collects where-conditions and joins them into one WHERE clause, with one bound value per
 * condition, then hands that clause to Query.create. The builder is reused across calls, so
 * conditions from every where call accumulate and each build() includes all of them.
 */
package cn.valvorix.ad.sdk.db;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {
    private final AbstractDao<T, ?> dao;
    private final List<Property.WhereCondition> conditions = new ArrayList<Property.WhereCondition>();

    QueryBuilder(AbstractDao<T, ?> dao) {
        this.dao = dao;
    }

    public QueryBuilder<T> where(Property.WhereCondition cond, Property.WhereCondition... more) {
        conditions.add(cond);
        for (Property.WhereCondition c : more) {
            conditions.add(c);
        }
        return this;
    }

    /**
     * With conditions "a=?" and "b=?" this gives "WHERE a=? AND b=?" and values [va, vb]. With no
     * conditions the sql is empty and there are no values.
     */
    public Query<T> build() {
        StringBuilder sql = new StringBuilder();
        Object[] values = new Object[conditions.size()];
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i == 0 ? "WHERE " : " AND ").append(conditions.get(i).sql);
            values[i] = conditions.get(i).value;
        }
        return Query.create(dao, sql.toString(), values);
    }

    public List<T> list() {
        return build().list();
    }
}
