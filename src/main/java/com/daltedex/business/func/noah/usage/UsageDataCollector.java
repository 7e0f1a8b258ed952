/*
 * Sends usage events to two sinks: UsageRecorder through usageRecord and an in-app broadcast
 * through firebaseRecord, each gated by its own static flag. The singleton's constructor sets the
 * usage type, initializes UsageRecorder with a UsageAssist and sets up the rainbow helper, so
 * getInstance must run before any recording. Every map handed to UsageRecorder first gets token,
 * session ids and, when present, af_url added. Typed overloads turn their value into a string and
 * funnel into the String versions.
 */
package com.daltedex.business.func.noah.usage;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.func.firebase.FirebaseBBaseHelper;
import com.daltedex.business.func.firebase.SerializableMap;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.tark.rainbow_usage.RainbowUasgeHelper;
import com.daltedex.usage.UsageRecorder;

import java.util.HashMap;
import java.util.Map;

public class UsageDataCollector {

    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls still build only one
     * instance.
     */
    private static UsageDataCollector sIns;
    /**
     * Category for the untyped record paths; the recordByType methods use the caller's type
     * instead.
     */
    private String mUsageType;

    /**
     * Static and reset to true by init, so a setter called before the first getInstance is
     * overwritten when the instance is built.
     */
    private static boolean sFirebaseLogEnable;
    private static boolean sUsageLogEnable;

    public static synchronized UsageDataCollector getInstance() {
        if (sIns == null) {
            sIns = new UsageDataCollector();
        }
        return sIns;
    }

    private UsageDataCollector() {
        init();
    }

    private void init() {
        sUsageLogEnable = true;
        sFirebaseLogEnable = true;
        mUsageType = bbase.account().getUsage().getUsage_type();
        if (mUsageType == null) {
            // Fallback when the account gives no usage type: "com.example.app" becomes
            // "com_example_app".
            mUsageType = bbase.app().getPackageName().replace(".", "_");
        }
        bbase.log("UsageType : " + mUsageType);
        UsageAssist usageAssist = new UsageAssist(bbase.app().getApplicationContext());
        // Must happen before any record call so UsageRecorder has its assist.
        UsageRecorder.initialize(usageAssist);

        initRainbow();
    }

    private RainbowAssist rainbowAssist;
    public void initRainbow(){
        // The assist is created once; later calls re-initialize the helper with the same assist.
        if (rainbowAssist == null) {
            rainbowAssist = new RainbowAssist();
        }
        RainbowUasgeHelper.getInstance().init(rainbowAssist);
    }

    public static void setFirebaseLogEnable(boolean firebaseLogEnable) {
        sFirebaseLogEnable = firebaseLogEnable;
    }

    public static void setUsageLogEnable(boolean usageLogEnable) {
        sUsageLogEnable = usageLogEnable;
    }

    public void record(String path) {
        // A bare event records the value "1".
        record(path, "1");
    }

    public void record(String path, boolean value) {
        record(path, String.valueOf(value));
    }

    public void record(String path, int value) {
        record(path, String.valueOf(value));
    }

    public void record(String path, long value) {
        record(path, String.valueOf(value));
    }

    public void record(String path, float value) {
        record(path, String.valueOf(value));
    }

    public void record(String path, double value) {
        record(path, String.valueOf(value));
    }

    public void record(String path, String value) {
        bbase.log("abc", path + "   " + value);
        // Each sink has its own try, so a failure in usage recording does not stop the broadcast,
        // and the reverse.
        try {
            usageRecord(path, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            firebaseRecord(path, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void record(String path, Map kvmap) {
        // No try here, so exceptions reach the caller; usageRecord adds token and session keys to
        // the caller's map before firebaseRecord sends it, so the broadcast carries them too.
        usageRecord(path, kvmap);
        firebaseRecord(path, kvmap);
    }

    public void recordByType(String type, String path, boolean value) {
        recordByType(type, path, String.valueOf(value));
    }

    public void recordByType(String type, String path, int value) {
        recordByType(type, path, String.valueOf(value));
    }

    public void recordByType(String type, String path, long value) {
        recordByType(type, path, String.valueOf(value));
    }

    public void recordByType(String type, String path, float value) {
        recordByType(type, path, String.valueOf(value));
    }

    public void recordByType(String type, String path, double value) {
        recordByType(type, path, String.valueOf(value));
    }

    /**
     * Typed records go only to UsageRecorder, never to the broadcast.
     */
    public void recordByType(String type, String path, String value) {
        try {
            usageRecordByType(type, path, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordByType(String type, String path, Map kvmap) {
        try {
            usageRecordByType(type, path, kvmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordNoFireBase(String path, int value) {
        recordNoFireBase(path, String.valueOf(value));
    }

    public void recordNoFireBase(String path, long value) {
        recordNoFireBase(path, String.valueOf(value));
    }

    public void recordNoFireBase(String path, float value) {
        recordNoFireBase(path, String.valueOf(value));
    }

    public void recordNoFireBase(String path, double value) {
        recordNoFireBase(path, String.valueOf(value));
    }

    public void recordNoFireBase(String path, boolean value) {
        recordNoFireBase(path, String.valueOf(value));
    }

    public void recordNoFireBase(String path, String value) {
        // Same as record but skips the broadcast sink.
        bbase.log("recordNoFireBase->path : " + path + " value : " + value);
        usageRecord(path, value);
    }

    public void recordNoFireBase(String path, Map kvmap) {
        bbase.log("recordNoFireBase->path : " + path + " value : " + kvmap);
        usageRecord(path, kvmap);
    }

    public void recordForRainbow(String action, @NonNull Map adUsageEventValueMap) {
        // Outside the try, so a failure here propagates; this call also adds token and session
        // keys to the caller's map.
        usageRecord(action, adUsageEventValueMap);
        try {
            // The broadcast path joins action and adspace, e.g. "ad_click" with adspace 5 gives
            // "ad_click_5"; a missing adspace gives "ad_click_null".
            String fbPath = action + "_" + adUsageEventValueMap.get("adspace");
            firebaseRecord(fbPath, "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void usageRecord(String path, Map kvmap) {
        if (sUsageLogEnable) {
            putAdditionalValue(kvmap);
            UsageRecorder.record(mUsageType, path, kvmap);
        }
    }

    private void usageRecordByType(String type, String path, String value) {
        if (sUsageLogEnable) {
            Map kvmap = new HashMap();
            // A single typed value is stored under "single_key", while untyped values use "record"
            // in usageRecord.
            putAdditionalValue(kvmap, "single_key", value);
            UsageRecorder.record(type, path, kvmap);
        }
    }

    private void usageRecordByType(String type, String path, Map kvmap) {
        if (sUsageLogEnable) {
            putAdditionalValue(kvmap);
            UsageRecorder.record(type, path, kvmap);
        }
    }

    private void usageRecord(String path, String value) {
        if (sUsageLogEnable) {
            Map kvmap = new HashMap();
            putAdditionalValue(kvmap, "record", value);
            UsageRecorder.record(mUsageType, path, kvmap);
        }
    }

    private void putAdditionalValue(Map kvmap) {
        putAdditionalValue(kvmap, null, null);
    }

    private void putAdditionalValue(Map kvmap, String key, String value) {
        // af_url is added only when non-empty; b_token, app_sid and page_sid are always put and
        // replace any same-named keys already in the map.
        if (!TextUtils.isEmpty(bbase.appsflyer().getAfUrl())) {
            kvmap.put("af_url", bbase.appsflyer().getAfUrl());
        }
        kvmap.put("b_token", TokenProvider.getToken(bbase.app()));
        if (key != null && value != null) {
            kvmap.put(key, value);
        }
        kvmap.put("app_sid", bbase.tracer().getAppSessionId());
        kvmap.put("page_sid",bbase.tracer().getPageSessionId());

    }

    private void firebaseRecord(String path, String value) {
        if (sFirebaseLogEnable) {
            sendUsageRecordBroadcast(mUsageType, path, value, null);
        }
    }

    private void firebaseRecord(String path, Map kvmap) {
        if (sFirebaseLogEnable) {
            sendUsageRecordBroadcast(mUsageType, path, null, kvmap);
        }
    }

    /** Marks this day as an active one, once a day. */
    public void openActiveRecord() {
        // A stored time of 0 is never today, so the first call on a fresh install records the
        // event.
        if (!android.text.format.DateUtils.isToday(SharePreUtils.getInstance().getLong("usage_last_active_time", 0))) {
            SharePreUtils.getInstance().putLong("usage_last_active_time", System.currentTimeMillis());
            record(UsageConst.USER_ACTIVE, "1");
        }
    }

    public void recordADFeaturePv(int adSpace) {
        recordAd("ad_feature_pv", adSpace);
    }

    public void recordADShouldShow(int adSpace) {
        recordAd("ad_should_show", adSpace);
    }

    public void recordADClick(int adSpace) {
        recordAd("ad_click", adSpace);
    }

    public void recordADShown(int adSpace) {
        recordAd("ad_shown", adSpace);
    }

    public void recordADClose(int adSpace) {
        recordAd("ad_close", adSpace);
    }

    private void recordAd(String action, int adSpace) {
        // Ad events go through the rainbow helper instead of straight to UsageRecorder.
        RainbowUasgeHelper.getInstance().record(action, adSpace);
    }

    public void send() {
        UsageRecorder.send(true);
    }

    // Hands the record over as a broadcast limited to this app's own package.
    private void sendUsageRecordBroadcast(String type, String path, String value, Map mapValue) {
        Intent intent = new Intent();
        intent.setAction("com.daltedex.bbase.USAGE_RECORD_BROADCAST");
        intent.putExtra(FirebaseBBaseHelper.F_TYPE, type);
        // Only the processed path goes into the broadcast; the logw line below prints the raw
        // path.
        intent.putExtra(FirebaseBBaseHelper.F_PATH, FirebaseBBaseHelper.processFirebaseKey(path));
        if(value != null){
            intent.putExtra(FirebaseBBaseHelper.F_STRING_VALUE, value);
        }
        if(mapValue != null){
            try {
                SerializableMap myMap = new SerializableMap();
                // The map is wrapped so it can travel as a serializable extra; if wrapping throws,
                // the broadcast is still sent without the map.
                myMap.setMap(mapValue);
                intent.putExtra(FirebaseBBaseHelper.F_MAP_VALUE, myMap);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        intent.setPackage(bbase.app().getPackageName());
        bbase.app().sendBroadcast(intent);
        bbase.log("********************************************");
        bbase.logw("sendUsageRecordBroadcast->type:" + type + "<>path:" + path);
        bbase.log("firebase->key:" + FirebaseBBaseHelper.processFirebaseKey(path) + "<>value:" + value);
        bbase.log("mapvalue->" + mapValue);
        bbase.log("********************************************");
    }

}
