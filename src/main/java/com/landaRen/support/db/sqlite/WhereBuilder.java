/*
 * Joins conditions of the form column, operator, ? with AND, and keeps each value as text in the
 * same order as its ? mark, so the two lists stay aligned.
 */
package com.landaRen.support.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A WHERE clause whose values travel as parameters. */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    final List<String> args = new ArrayList<>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('"').append(column).append("\" ").append(op).append(" ?");
        // For example, b("id", "=", 7) gives `"id" = ?` with args ["7"]; a null value becomes the
        // text "null".
        args.add(String.valueOf(value));
        return this;
    }

    public String sql() {
        return sql.toString();
    }

    public String[] args() {
        return args.toArray(new String[0]);
    }
}
