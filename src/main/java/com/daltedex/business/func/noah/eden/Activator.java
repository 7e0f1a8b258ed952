/*
 * Obtains an activation token and passes it to registered listeners. activate uses the delegate if
 * one is set. Otherwise it runs Eden activation on a new thread, choosing NEW or UPGRADE by
 * whether a token is already stored. Both paths end in activateFinished, which saves the app
 * version code and the parsed token to shared preferences and then calls each listener.
 * isActivating blocks overlapping runs; it is cleared when a result arrives, or three seconds
 * after a finish through the handler. The single instance is built from the application context on
 * the first getInstance call, which also initialises EdenActive.
 */
package com.daltedex.business.func.noah.eden;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.business.config.SettingId;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.eden.ActivateType;
import com.daltedex.eden.EdenActive;
import com.daltedex.eden.ITokenRequirer;
import com.daltedex.tark.serverlocating.ServerLocator;

import java.util.ArrayList;

public class Activator {

    private static Activator sIns;

    public interface OnTokenAvailable {
        void onTokenAvailable(String token);
    }

    private ArrayList<OnTokenAvailable> mListeners = new ArrayList<>();

    private IActivatorDelegate mDelegate;

    private boolean isActivating = false;

    private Context mContext;

    /**
     * Binds to the looper of the thread that first calls getInstance, so the delayed reset runs
     * there.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isActivating = false;
        }
    };


    private Activator(Context context) {
        // Keeping the application context stops the singleton from holding on to an Activity.
        mContext = context.getApplicationContext();
        init(mContext);
    }

    public static synchronized Activator getInstance(Context context) {

        if (sIns == null) {
            sIns = new Activator(context);
        }
        return sIns;
    }

    public void setDelegate(IActivatorDelegate delegate) {
        this.mDelegate = delegate;
    }

    public void registerActivateListener(OnTokenAvailable l) {
        // Duplicates are ignored, as judged by equals, so a listener is called once per token.
        if (!mListeners.contains(l))
            mListeners.add(l);
    }

    public void unregisterActivateListener(OnTokenAvailable l) {
        mListeners.remove(l);
    }

    private void init(Context context) {

        initEden(context);
    }

    private void initEden(Context context) {
        EdenAssist assist = new EdenAssist(context);
        EdenActive.initialize(assist);
    }

    public synchronized void activate() {

        // A call made while a run is in progress is dropped, not queued.
        if (isActivating) {
            bbase.loge("Activator->activate isActivating return");
            return;
        }
        isActivating = true;

        if (mDelegate != null) {
            bbase.loge("Activator->activate with delegate");

            mDelegate.activate(new IActivatorDelegate.IActivateResult() {
                @Override
                public void onResult(final String ret) {

                    isActivating = false;
                    bbase.loge("Activator-> delegate activate ret = " + ret);
                    // A null or empty result leaves the stored token and listeners untouched, but
                    // the flag is already cleared, so the next activate retries.
                    if (!TextUtils.isEmpty(ret)) {
                        activateFinished(ret);
                    }
                }
            });
        } else {
            // Without a delegate the Eden calls run off the caller's thread, and the flag stays
            // set until getToken reports a result or activateFinished schedules the reset.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    doActivate();
                }
            });
            thread.start();
        }
    }

    private void doActivate() {
        bbase.loge("Activator->activate start");
        // Read before activation because activateFinished overwrites the stored token.
        ActivateType type = getActivateType();
        EdenActive.activate(type, mContext);
        EdenActive.getActivateResult(mContext, new ITokenRequirer() {
            @Override
            public void onTokenAvailable(String token) {

            }

            @Override
            public void onRecommendAvailable(String recommend) {

            }

            @Override
            public void onActivateResult(boolean isActivateComplete) {
                bbase.loge("Activator->activate onActivateResult ->" + isActivateComplete);
                // Marks initialisation complete whether or not activation succeeded.
                bbase.Ext.setCurBBaseInitStatus(bbase.BBaseInitStatus.COMPLETE);
                if (isActivateComplete) {
                    try {
                        ServerLocator.recordServerRegion(true);
                    } catch (Exception e) {
                        // If recording the region fails, ServerLocator is initialised and the call
                        // is retried once; a second failure is not caught here.
                        ServerLocator.initialize(new ServerLocatorAssist());
                        ServerLocator.recordServerRegion(true);
                        e.printStackTrace();
                    }
                }
            }
        });
        EdenActive.getToken(mContext, new ITokenRequirer() {
            @Override
            public void onTokenAvailable(String token) {
                activateFinished(token);
            }

            @Override
            public void onRecommendAvailable(String recommend) {

            }

            @Override
            public void onActivateResult(boolean activateComplete) {
                isActivating = false;
                bbase.loge("Activator->onActivateResult   " + activateComplete);
            }
        });

    }


    private synchronized void activateFinished(String activateResult) {

        // The flag resets three seconds later, so a repeat activate right after a finish is still
        // ignored.
        handler.postDelayed(runnable, 3000);

        // Stays 0 if the package lookup fails; TokenProvider.isUpgrade later compares the
        // installed version with this stored value.
        int version = 0;
        try {
            version = mContext.getPackageManager().getPackageInfo(bbase.app().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        bbase.loge("Activator->activate activateFinished version ->" + version);
        SharePreUtils.getInstance(mContext).setIntValue(SettingId.LAST_ACTIVATE_VERSION, version);
        String token = parseToken(activateResult);
        SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_TOKEN, token);
        bbase.loge("Activator->activate activateFinished token ->" + token);

        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }

        for (int i = 0; i < mListeners.size(); i++) {

            OnTokenAvailable listener = mListeners.get(i);
            if (listener != null) {
                bbase.loge("Activator->activate onTokenAvailable listener -> " + listener.getClass().getName());
                listener.onTokenAvailable(token);
            }
        }
    }

    /**
     * Example: "uid=7; auth_token = abc ;x=1" splits on ';' into three parts. " auth_token = abc "
     * splits on '=' into a key and value that trim to "auth_token" and "abc", so "abc" is
     * returned. Without such a pair the whole input comes back unchanged, and null gives "".
     */
    private String parseToken(String activateResult) {
        if (activateResult == null)
            return "";
        String token = activateResult;
        // result is a list of key=value pairs separated by ';'
        String[] keyValues = token.split(";");
        if (keyValues != null) {
            for (String keyV :
                    keyValues) {
                if (keyV != null) {
                    String[] keyValue = keyV.split("=");
                    if (keyValue != null && keyValue.length > 1) {
                        String key = keyValue[0].trim();
                        String value = keyValue[1].trim();
                        if ("auth_token".equals(key)) {
                            return value;
                        }
                    }
                }
            }
        }
        return token;
    }

    private ActivateType getActivateType() {
        String token = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_TOKEN);
        ActivateType type;
        if (TextUtils.isEmpty(token)) {
            // An empty stored token means first activation; any stored token means UPGRADE.
            type = ActivateType.NEW;
        } else {
            type = ActivateType.UPGRADE;
        }
        return type;
    }

    public boolean isActivating() {
        return isActivating;
    }

    public void setActivating(boolean activating) {
        isActivating = activating;
    }
}
