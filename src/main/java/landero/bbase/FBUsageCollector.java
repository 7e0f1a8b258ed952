/*
 * Lazily built singleton that sends usage events to Firebase Analytics. The first getInstance call
 * keeps the caller's application context, creates the analytics instance and tags the user with
 * the bbase A/B test attribute. Each firebaserecord call logs one event named by the given path,
 * with a single "value" string parameter.
 */
package landero.bbase;

import android.content.Context;
import android.os.Bundle;

import com.daltedex.business.bbase;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FBUsageCollector {
    private static FBUsageCollector sIns;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;

    private FBUsageCollector(Context c) {
        mContext = c.getApplicationContext();
        init();
    }

    /**
     * Synchronized so that concurrent first calls build one instance; later calls ignore their
     * context.
     */
    public static synchronized FBUsageCollector getInstance(Context context) {
        if (sIns == null) {
            sIns = new FBUsageCollector(context);
        }

        return sIns;
    }

    private void init() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        // ABtest channel
        mFirebaseAnalytics.setUserProperty(
                bbase.abtest().getAbtestAttr().getName(), "100");
    }

    public void firebaserecord(String strFP, boolean value) {
        Bundle params = new Bundle();
        params.putString("value", Boolean.toString(value));
        mFirebaseAnalytics.logEvent(strFP, params);
    }

    public void firebaserecord(String strFP, String value) {
        Bundle params = new Bundle();
        params.putString("value", value);
        mFirebaseAnalytics.logEvent(strFP, params);
    }
}
