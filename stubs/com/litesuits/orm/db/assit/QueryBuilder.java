/*
 * Stand-in for LiteOrm (com.litesuits.orm, not served): a small ORM over android.database.sqlite
 * with the members the app calls. Tables are made from the annotated fields; values always go in
 * as parameters.
 */
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {
    private final Class<T> mClass;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();

    public QueryBuilder(Class<T> clazz) {
        mClass = clazz;
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        if (mWhere.length() > 0) mWhere.append(" AND ");
        mWhere.append('"').append(column).append("\"=?");
        mArgs.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        return this;
    }

    public Class<T> getQueryClass() {
        return mClass;
    }

    public String getWhere() {
        return mWhere.length() == 0 ? null : mWhere.toString();
    }

    public String[] getWhereArgs() {
        return mArgs.toArray(new String[0]);
    }
}
