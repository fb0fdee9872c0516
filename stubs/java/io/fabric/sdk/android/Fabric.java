// Stand-in for Fabric, written for this project. Crash reporting is not rebuilt: the kits are
// accepted and nothing is started.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        // Ignores the context and kits and returns a new object, unlike Fabric, which initializes
        // the kits it is given.
        return new Fabric();
    }
}
