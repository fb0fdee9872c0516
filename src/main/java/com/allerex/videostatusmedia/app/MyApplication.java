/*
 * Registers Crashlytics through Fabric when the app starts and keeps the instance in a static
 * field for getInstance. The static block enables AppCompat vector resources before any instance
 * exists.
 */
package com.allerex.videostatusmedia.app;

import io.fabric.sdk.android.Fabric;

import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;

public class MyApplication extends MultiDexApplication {

    private static MyApplication mInstance;

    private boolean initialized = false;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        mInstance = this;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }
}
