/*
 * Keeps a rolling log of ad refresh events in a content provider and answers rate questions from
 * it. Each recorded refresh is stored by space, type and placement with a timestamp, and every
 * insert also deletes rows more than a day old. getRefreshTimes counts events in a time window and
 * getLastRefreshTime returns the newest timestamp. All three resolve the same provider URI through
 * the shared Context.
 */
package com.eldedor.android.mediation.sdk.refresh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.eldedor.android.mediation.utility.TimeUtility;

public class AdRefreshController {
    private Context mContext;
    /**
     * Milliseconds in a day: 24 * 3600 * 1000 = 86,400,000. This is computed in int arithmetic,
     * which still fits.
     */
    private final static long ONE_DAY = 24 * 3600 * 1000;

    public AdRefreshController(Context context) {
        mContext = context;
    }

    public void recordRefresh(int adSpace, String type, String placement) {
        long currentTime = TimeUtility.currentTimeMillis();
        long oneDayBefore = currentTime - ONE_DAY;
        Uri uri = RefreshControlContentProvider.getContentUri(mContext);
        ContentValues values = new ContentValues();
        values.put("space", String.valueOf(adSpace));
        values.put("type", type);
        values.put("placement", placement);
        values.put("refresh_time", currentTime);
        mContext.getContentResolver().insert(uri, values);
        // Drop records older than one day
        String where = "refresh_time<" + oneDayBefore;
        // The prune has no space, type or placement filter, so one insert clears old rows for
        // every slot. With currentTime 100,000,000, rows before 13,600,000 go.
        mContext.getContentResolver().delete(uri, where, null);
    }

    public int getRefreshTimes(int adSpace, String type, String placement, long startTime, long endTime) {
        int ret = 0;
        // Both bounds are exclusive, so a refresh stamped exactly at startTime or endTime is not
        // counted. A window reaching back past one day only sees rows not yet pruned.
        String where = "space=? and type=? and placement=?"
                + " and refresh_time>" + startTime + " and refresh_time<" + endTime;
        String[] selectionArgs = {
                String.valueOf(adSpace),
                type,
                placement
        };
        Uri uri = RefreshControlContentProvider.getContentUri(mContext);
        Cursor cursor = mContext.getContentResolver().query(
                uri, new String[]{"count(*)"}, where, selectionArgs, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                try {
                    // Returns 0 if the provider gives no cursor or an empty one.
                    ret = cursor.getInt(0);
                } catch (Exception e) {
                    // Ignore.
                    e.printStackTrace();
                }
            }
            cursor.close();
        }

        return ret;
    }

    public long getLastRefreshTime(int adSpace, String type, String placement) {
        long ret = 0;
        String where = "space=? and type=? and placement=?";
        String[] selectionArgs = {
                String.valueOf(adSpace),
                type,
                placement
        };
        Uri uri = RefreshControlContentProvider.getContentUri(mContext);
        // The max(refresh_time) aggregate yields a single row. The result stays 0 when the cursor
        // is null or has no first row.
        Cursor cursor = mContext.getContentResolver().query(
                uri,
                new String[]{"max(refresh_time)"},
                where,
                selectionArgs, "refresh_time");
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                try {
                    ret = cursor.getLong(0);
                } catch (Exception e) {
                    // Ignore.
                    e.printStackTrace();
                }
            }
            cursor.close();
        }

        return ret;
    }
}
