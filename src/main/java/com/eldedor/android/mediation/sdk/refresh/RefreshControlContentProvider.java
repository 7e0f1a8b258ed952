/*
 * Keeps ad-refresh rows in one SQLite table named "refresh" inside the database "ad_refresh", and
 * exposes that table as a content provider. Every query, insert, update and delete goes to that
 * table whatever the uri, and selection, arguments and sort order pass straight through to SQLite.
 * Callers reach it through the uri from getContentUri, whose authority is the package name plus
 * ".refresh".
 */
package com.eldedor.android.mediation.sdk.refresh;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** The ad refreshes, one row each: space, type, placement and time. */
public class RefreshControlContentProvider extends ContentProvider {
    private static final String TABLE = "refresh";
    private SQLiteOpenHelper mHelper;

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".refresh/" + TABLE);
    }

    @Override
    public boolean onCreate() {
        // Creating the helper opens nothing; the database file is created or opened on the first
        // getReadableDatabase or getWritableDatabase call.
        mHelper = new SQLiteOpenHelper(getContext(), "ad_refresh", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, space TEXT, type TEXT,"
                        + " placement TEXT, refresh_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLite reports a failed insert as -1, which becomes null here; otherwise the row id is
        // appended, so id 7 gives ".../refresh/7".
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any uri.
        return null;
    }
}
