// Stand-in for the Google Mobile Ads SDK, used because the ads service is not available here.
// Written from this app's calls only; it never touches the network.
// A plain view that can be inflated from a layout as <com.google.android.gms.ads.AdView>;
// it takes no room until loadAd, which shows a placeholder: the word "Ad" in dark text on light
// grey, always 50dp high whatever the layout asks.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private static final int HEIGHT_DP = 50;

    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.rgb(0x33, 0x33, 0x33));
        setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = loaded ? Math.round(HEIGHT_DP * getResources().getDisplayMetrics().density) : 0;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
