package com.eldedor.android.mediation.loader;

import android.app.Activity;
import android.content.Context;

/**
 * The activity that Unity Ads is initialized with: never started, it stands for the app, whose
 * context it gives.
 */
public class UnityInitializeActivity extends Activity {
    private Context mContext;

    public void setApplicationContext(Context context) {
        mContext = context;
    }

    @Override
    public Context getApplicationContext() {
        return mContext;
    }
}
