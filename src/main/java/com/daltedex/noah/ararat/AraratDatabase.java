/*
 * Keeps versioned JSON strings in SQLite, one table per data name with an autoincrement id and a
 * text column. initData creates a table on demand and seeds row 1 with the default result.
 * setVersionValue appends newer rows, and getVersionValue returns the row with the highest id, so
 * the newest append wins. The index queries and delete methods let callers trim old rows, and
 * clearOutdatedValue spares row 1. Every method swallows exceptions, so a failure shows only as a
 * null or -1 result or a printed stack trace.
 */
package com.daltedex.noah.ararat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AraratDatabase extends SQLiteOpenHelper {
	
	private static final String TAG = "AraratDatabase";
	
	private static final String DB_NAME = "ararat";
	
	private static volatile AraratDatabase sInstance;
	
	private static final int DB_VERSION = 1;
	
	private static final String COLUMN_JSON = "json";
	
	private static final String ID = "id";
	
	public static AraratDatabase getInstance() {
		if (sInstance == null) {
			synchronized (AraratDatabase.class) {
				if (sInstance == null) {
					sInstance = new AraratDatabase();
				}
			}
		}
		return sInstance;
	}


	/**
	 * Takes its context from DataChannel's assist, so DataChannel.initialize must run before the
	 * first getInstance call, or this throws a NullPointerException.
	 */
	private AraratDatabase() {
		super(DataChannel.getInstance().getAssist().getContext(), DB_NAME, null, DB_VERSION);
	}

	/**
	 * Left empty because tables are named per data set and are created in initData instead.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public void initData (AraratData araratData) {
		if (DataChannel.getInstance().getAssist().enableDebug())
			Log.i(TAG, "initializing: " + araratData.dataname);
		try {
			// IF NOT EXISTS lets the same data name be registered again without error and keeps
			// any rows already stored.
			String sql = "CREATE TABLE " + " IF NOT EXISTS " + araratData.dataname + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_JSON + " TEXT NOT NULL);";
			getWritableDatabase().execSQL(sql);
			// an empty table gets the default result as its first row
			if (getMaxIndex(araratData.dataname) == -1L) {
				sql = "INSERT INTO " + araratData.dataname + " (" + ID + "," + COLUMN_JSON + ") VALUES (?,?);";
				// The seed row is pinned to id 1, which clearOutdatedValue never deletes, so the
				// default survives trimming.
				String[] bindArgs = new String[]{ String.valueOf(1), araratData.result.getDefaultResult() };
				if (DataChannel.getInstance().getAssist().enableDebug()) {
					Log.i(TAG, "sql: " + sql + ", " + ID + ": " + bindArgs[0] + ", " + COLUMN_JSON + ": " + bindArgs[1]);
				}
				getWritableDatabase().execSQL(sql, bindArgs);
			} else if (araratData.request == null) {
				String result = araratData.result.getResult();
				String defaultResult = araratData.result.getDefaultResult();
				if (!defaultResult.equals(result)) {
					sql = "UPDATE " + araratData.dataname + " SET " + COLUMN_JSON + "=? WHERE " + ID + "=1";
					String[] bindArgs = new String[]{ araratData.result.getDefaultResult() };
					if (DataChannel.getInstance().getAssist().enableDebug()) {
						Log.i(TAG, "sql: " + sql + ", " + COLUMN_JSON + ": " + bindArgs[0]);
					}
					getWritableDatabase().execSQL(sql, bindArgs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setVersionValue (String dataname, String value) {
		try {
			// Only json is given, so SQLite assigns an id above the current maximum, making this
			// the row getVersionValue returns next.
			String sql = "INSERT INTO " + dataname + " (" + COLUMN_JSON + ") VALUES (?);";
			String[] bindArgs = new String[] { value };
			getWritableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the table is empty or missing, or the query fails; LIMIT 1 leaves a single
	 * row, so moveToLast lands on it.
	 */
	public String getVersionValue (String dataName) {
		Cursor cursor = null;
		String result = null;
		try {
			String sql = "SELECT " + COLUMN_JSON + " FROM " + dataName + " ORDER BY " + ID + " DESC LIMIT 1;";
			cursor = getReadableDatabase().rawQuery(sql, null);
			if (cursor.moveToLast()) {
				result = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
				if (cursor != null)
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
		}
		return result;
	}
	
	/**
	 * Returns -1 both for an empty table and for a failed query; initData uses that value to
	 * detect an empty table.
	 */
	public long getMaxIndex (String dataName) {
		Cursor cursor = null;
		try {
			String sql = "SELECT " + ID + " FROM " + dataName + " ORDER BY " + ID + " DESC LIMIT 1;";
			cursor = getReadableDatabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return -1L;
	}
	
	public void deleteVersionValue (String dataName, long index) {
		try {
			String sql = "DELETE FROM " + dataName + " WHERE " + ID + "=?";
			String[] bindArgs = new String[]{ String.valueOf(index) };
			getWritableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: with ids 1 to 5 and number 2, the query selects ids 5 and 4, and moveToLast returns
	 * 4.
	 */
	public long getMinIndex (String dataName, int number) {
		Cursor cursor = null;
		try {
			// the last of the newest "number" rows
			String sql = "SELECT " + ID + " FROM " + dataName + " ORDER BY " + ID + " DESC LIMIT " + number + ";";
			cursor = getReadableDatabase().rawQuery(sql, null);
			if (cursor.moveToLast()) {
				return cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return -1L;
	}
	
	public void clearOutdatedValue (String dataName, long index) {
		try {
			// Example: index 4 over ids 1 to 5 deletes 2 and 3 and keeps 1, 4 and 5.
			String sql = "DELETE FROM " + dataName + " WHERE " + ID + "<? AND " + ID + "<>1";
			String[] bindArgs = new String[]{ String.valueOf(index) };
			getWritableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void clearAllValue (String dataName) {
		try {
			// Removes row 1 too, so getMaxIndex then reports -1 and the next initData reseeds the
			// default.
			String sql = "DELETE FROM " + dataName;
			getWritableDatabase().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
}
