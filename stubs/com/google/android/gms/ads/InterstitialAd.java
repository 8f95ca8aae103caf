// Stand-in for Google Mobile Ads (not served by any registry here): a full-screen ad. Loading
// succeeds at once; showing it opens the ad screen as an activity and tells the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InterstitialAd {
    public static final String AD_ACTIVITY = "com.google.android.gms.ads.AdActivity";

    private final Context context;
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        Log.i("Ads", "interstitial loaded for " + adUnitId);
        listener.onAdLoaded();
    }

    public void show() {
        if (!loaded) {
            Log.i("Ads", "interstitial not shown: not loaded");
            return;
        }
        loaded = false;
        Intent intent = new Intent().setClassName(context, AD_ACTIVITY).putExtra("adUnitId", adUnitId);
        context.startActivity(intent);
        listener.onAdOpened();
    }
}
