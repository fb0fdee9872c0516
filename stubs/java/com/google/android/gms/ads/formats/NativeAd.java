// Stand-in for the ads SDK's NativeAd, written for this project: the common type of the native
// test ads and of their pictures.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public static abstract class Image {

        public abstract Drawable getDrawable();
    }
}
