package com.daltedex.noah.ararat;

import android.content.Context;
import android.content.SharedPreferences;

/** When each data name was last fetched. */
public class Setting {
    private static Setting sInst;
    private final SharedPreferences mPref;

    private Setting(Context context) {
        mPref = context.getSharedPreferences("ararat_setting", Context.MODE_PRIVATE);
    }

    public static synchronized Setting getInst() {
        if (sInst == null) sInst = new Setting(DataChannel.getInstance().getAssist().getContext());
        return sInst;
    }

    public long getLastUpdate(String dataname) {
        return mPref.getLong(dataname, 0L);
    }

    public void setLastUpdate(String dataname, long time) {
        mPref.edit().putLong(dataname, time).apply();
    }
}
