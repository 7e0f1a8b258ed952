/*
 * Stand-in for LiteOrm (com.litesuits.orm, not served): a small ORM over android.database.sqlite
 * with the members the app calls. Tables are made from the annotated fields; values always go in
 * as parameters.
 */
package com.litesuits.orm.db;

import android.content.Context;

import com.litesuits.orm.db.assit.SQLiteHelper;

public class DataBaseConfig {
    public Context context;
    public String dbName;
    public int dbVersion = 1;
    public SQLiteHelper.OnUpdateListener onUpdateListener;

    public DataBaseConfig(Context context, String dbName) {
        this.context = context.getApplicationContext();
        this.dbName = dbName;
    }
}
