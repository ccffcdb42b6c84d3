/*
 * Stand-in for LitePal's org.litepal.crud.ClusterQuery (the LitePal ORM is not served by any
 * registry here): the query that DataSupport.where(...) starts, narrowed by order, limit and
 * offset, then read with find or findFirst.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    private final String[] conditions;
    private String order;
    private int limit = -1;
    private int offset;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public ClusterQuery order(String column) {
        order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String rows = limit >= 0 ? String.valueOf(limit) : offset > 0 ? String.valueOf(Long.MAX_VALUE) : null;
        return DataSupport.query(modelClass, conditions, order, rows != null && offset > 0 ? offset + "," + rows : rows);
    }

    public <T> T findFirst(Class<T> modelClass) {
        limit = 1;
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }
}
