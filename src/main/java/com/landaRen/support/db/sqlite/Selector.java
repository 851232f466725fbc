/*
 * Holds one condition, an ordering and a limit for a query on one entity class. It renders them as
 * the SQL that follows the select list, and keeps the condition's values apart as parameters for
 * DbUtils.
 */
package com.landaRen.support.db.sqlite;

/** A query on one entity class: WHERE, ORDER BY and LIMIT. */
public class Selector<T> {
    final Class<T> type;
    WhereBuilder where;
    String orderBy = "";
    /**
     * -1 leaves out the LIMIT clause.
     */
    int limit = -1;

    private Selector(Class<T> type) {
        this.type = type;
    }

    public static <T> Selector<T> from(Class<T> type) {
        return new Selector<>(type);
    }

    public Class<T> getType() {
        return type;
    }

    /**
     * Each call replaces any earlier condition; conditions are not combined here.
     */
    public Selector<T> where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector<T> orderBy(String column) {
        return orderBy(column, false);
    }

    public Selector<T> orderBy(String column, boolean desc) {
        orderBy = " ORDER BY \"" + column + "\"" + (desc ? " DESC" : "");
        return this;
    }

    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** The query's text from " FROM" on, for the given table. */
    public String sql(String table) {
        // For example, table "user" with where("age", ">", 18), orderBy("age", true) and limit(1)
        // gives ` FROM "user" WHERE "age" > ? ORDER BY "age" DESC LIMIT 1`.
        return " FROM \"" + table + "\"" + (where == null ? "" : " WHERE " + where.sql()) + orderBy + (limit >= 0 ? " LIMIT " + limit : "");
    }

    public String[] args() {
        return where == null ? new String[0] : where.args();
    }
}
