// Stand-in for the ads SDK's AdLoader, written for this project. loadAd delivers one plain test
// ad to each registered listener, posted on the main Looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;
import java.util.List;

public class AdLoader {

    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;

    private AdLoader(Builder builder) {
        appInstallListener = builder.appInstallListener;
        contentListener = builder.contentListener;
    }

    /**
     * Unlike the ads SDK, no request is made here and onAdFailedToLoad never fires. Each
     * registered listener gets a test ad on a later turn of the main Looper, so that Looper must
     * run before any ad appears.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appInstallListener != null) {
                    appInstallListener.onAppInstallAdLoaded(new TestAppInstallAd());
                }
                if (contentListener != null) {
                    contentListener.onContentAdLoaded(new TestContentAd());
                }
            }
        });
    }

    public static class Builder {

        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;

        /**
         * The context and ad unit id are ignored here, whereas the SDK uses both to fetch ads.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        /**
         * The listener is dropped, unlike the SDK, which reports load failures and clicks to it.
         */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    // A test ad's picture: a plain colour.
    private static class ColorImage extends NativeAd.Image {

        private final int color;

        ColorImage(int color) {
            this.color = color;
        }

        @Override
        public Drawable getDrawable() {
            return new ColorDrawable(color);
        }
    }

    private static class TestAppInstallAd extends NativeAppInstallAd {

        @Override
        public CharSequence getHeadline() {
            return "Test Ad";
        }

        @Override
        public CharSequence getBody() {
            return "Test ad body";
        }

        @Override
        public CharSequence getCallToAction() {
            return "Install";
        }

        @Override
        public CharSequence getStore() {
            return "Store";
        }

        @Override
        public CharSequence getPrice() {
            return "Free";
        }

        @Override
        public NativeAd.Image getIcon() {
            return new ColorImage(Color.BLUE);
        }

        @Override
        public List<NativeAd.Image> getImages() {
            return Collections.<NativeAd.Image>singletonList(new ColorImage(Color.LTGRAY));
        }

        @Override
        public Double getStarRating() {
            return 4.0;
        }
    }

    private static class TestContentAd extends NativeContentAd {

        @Override
        public CharSequence getHeadline() {
            return "Test Ad";
        }

        @Override
        public CharSequence getBody() {
            return "Test ad body";
        }

        @Override
        public CharSequence getCallToAction() {
            return "Open";
        }

        @Override
        public CharSequence getAdvertiser() {
            return "Advertiser";
        }

        @Override
        public List<NativeAd.Image> getImages() {
            return Collections.<NativeAd.Image>singletonList(new ColorImage(Color.LTGRAY));
        }

        @Override
        public NativeAd.Image getLogo() {
            return new ColorImage(Color.BLUE);
        }
    }
}
