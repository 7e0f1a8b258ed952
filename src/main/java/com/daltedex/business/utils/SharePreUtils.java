/*
 * A lazily created singleton over one private SharedPreferences file named "bbase_settings". The
 * SettingId methods use the constant's name() as the key, while the other methods take raw keys in
 * the same file, so a raw key equal to an enum name reaches the same entry. Writes go through
 * apply(): the value is visible in memory at once and reaches disk asynchronously.
 */
package com.daltedex.business.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.business.bbase;
import com.daltedex.business.config.SettingId;

/** The SDK's and the app's settings, in one SharedPreferences file. */
public class SharePreUtils {
    private static final String PREF_NAME = "bbase_settings";
    private static SharePreUtils sIns;
    private final SharedPreferences mPref;

    private SharePreUtils(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context from the first call wins; later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized SharePreUtils getInstance(Context context) {
        if (sIns == null) {
            sIns = new SharePreUtils(context);
        }
        return sIns;
    }

    /**
     * Needs bbase.app() to be set; on the first call before init, the constructor dereferences a
     * null context.
     */
    public static SharePreUtils getInstance() {
        return getInstance(bbase.app());
    }

    public String getStringValue(SettingId key) {
        // Null when the setting was never stored.
        return mPref.getString(key.name(), null);
    }

    public void setStringValue(SettingId key, String value) {
        mPref.edit().putString(key.name(), value).apply();
    }

    public int getIntValue(SettingId key) {
        // 0 when the setting was never stored; reading a key stored as another type throws
        // ClassCastException.
        return mPref.getInt(key.name(), 0);
    }

    public void setIntValue(SettingId key, int value) {
        mPref.edit().putInt(key.name(), value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPref.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return mPref.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return mPref.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return mPref.getLong(key, def);
    }

    public String getString(String key, String def) {
        return mPref.getString(key, def);
    }
}
