/*
 * Stores the application context in a static field during onCreate and then starts Firebase.
 * getContext returns null until onCreate has run, so callers such as BTManager need the
 * application to be up first.
 */
package com.elneren.shixipc;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * The application. It keeps its context for the classes that have none of their own.
 */
public class CrashApplication extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        FirebaseApp.initializeApp(this);
    }

    public static Context getContext() {
        return mContext;
    }
}
