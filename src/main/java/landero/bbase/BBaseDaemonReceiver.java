/*
 * Accepts broadcasts and ignores them, since onReceive has an empty body.
 */
package landero.bbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BBaseDaemonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
