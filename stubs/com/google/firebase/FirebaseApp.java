/*
 * Stand-in for Firebase (served only in its AndroidX line, which needs Play services): the app
 * object that initializeApp sets up once.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sInstance;
    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseApp(context);
        }
        return sInstance;
    }
}
