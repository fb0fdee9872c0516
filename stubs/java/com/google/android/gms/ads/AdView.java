// Stand-in for the ads SDK's banner AdView, written for this project. Loading shows a plain test
// ad: a single "Test Ad" text on a solid background.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The SDK's AdView throws without an ad size and unit id; this one needs neither.
     */
    public void loadAd(AdRequest adRequest) {
        TextView testAd = new TextView(getContext());
        testAd.setText("Test Ad");
        testAd.setBackgroundColor(Color.DKGRAY);
        testAd.setTextColor(Color.WHITE);
        testAd.setGravity(Gravity.CENTER);
        removeAllViews();
        addView(testAd, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
