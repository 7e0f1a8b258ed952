/*
 * Process-wide singleton that passes each IAppTimeTracker call unchanged to one
 * IAppTimeTrackerDelegate, which is created on the first getInstance call.
 */
package landero.util.timetracker;

import android.app.Application;

public class AppTimeTracker implements IAppTimeTracker{
    private IAppTimeTracker mDelegate;
    private static AppTimeTracker sInstance;

    private AppTimeTracker(IAppTimeTracker delegate){
        mDelegate = delegate;
    }

    public static AppTimeTracker getInstance() {
        // The unlocked test skips locking once the instance exists. The second test, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if(sInstance == null) {
            synchronized (AppTimeTracker.class) {
                if(sInstance == null) {
                    IAppTimeTracker delegate = new IAppTimeTrackerDelegate();
                    sInstance = new AppTimeTracker(delegate);
                }
            }
        }

        return sInstance;
    }

    @Override
    public void attach(Application application) {
        // Call this once before the other methods, because the delegate counts time only through
        // the lifecycle callbacks registered here.
        mDelegate.attach(application);
    }

    @Override
    public long getCurrentStayTimeMillis() {
        return mDelegate.getCurrentStayTimeMillis();
    }

    @Override
    public void setCurrentStayTimeMillis(long timeMillis) {
        mDelegate.setCurrentStayTimeMillis(timeMillis);
    }

    @Override
    public long getTotalStayTimeMillis() {
        return mDelegate.getTotalStayTimeMillis();
    }
}
