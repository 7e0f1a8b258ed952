/*
 * Turns usage-record broadcasts into Firebase events. For the usage record action it reads the
 * path and an optional string value from the extras and passes them to FBUsageCollector; other
 * actions are ignored.
 */
package landero.bbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.business.bbase;
import com.daltedex.business.func.firebase.FirebaseBBaseHelper;

public class UsageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.daltedex.bbase.USAGE_RECORD_BROADCAST".equals(action)) {
            String fpath = intent.getStringExtra(FirebaseBBaseHelper.F_PATH);
            String stringValue = intent.getStringExtra(FirebaseBBaseHelper.F_STRING_VALUE);
            bbase.loge("UsageReceiver->path:" + fpath + "<>value:" + stringValue);
            // A missing string value is recorded as the boolean true.
            if (stringValue == null) {
                FBUsageCollector.getInstance(context).firebaserecord(fpath, true);
            } else {
                FBUsageCollector.getInstance(context).firebaserecord(fpath, stringValue);
            }
        }
    }
}
