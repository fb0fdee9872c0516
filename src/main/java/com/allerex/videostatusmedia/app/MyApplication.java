package com.allerex.videostatusmedia.app;

import a.a.a.a.c_2;

import android.support.e.b_2;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;

public class MyApplication extends b_2 {

    private static MyApplication mInstance;

    private boolean initialized = false;

    static {
        // Set in a static block so it runs once when the class loads, before onCreate and before
        // any activity starts.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        c_2.a(this, new Crashlytics());
        // mInstance stays null until onCreate runs, and getInstance returns it as is.
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }
}
