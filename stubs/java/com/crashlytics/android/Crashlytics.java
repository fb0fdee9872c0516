// Stand-in for Crashlytics, written for this project. Crash reporting is not rebuilt: it is a
// kit Fabric accepts and that does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
