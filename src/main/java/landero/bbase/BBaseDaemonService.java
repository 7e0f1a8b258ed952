package landero.bbase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service of the second watchdog process (:bwatch2); it keeps that process alive. */
public class BBaseDaemonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
