/*
 * Receives broadcasts but does nothing with them, because its onReceive body is empty.
 */
package landero.bbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BBasePollingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
