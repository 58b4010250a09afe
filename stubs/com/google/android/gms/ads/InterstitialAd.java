/*
 * Stand-in for the AdMob client's InterstitialAd: the ad service is not rebuilt, so nothing
 * ever loads; isLoaded() stays false and show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd implements AdFill.Ad {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdFill.noFill(adUnitId, this);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.d("Ads", "interstitial " + adUnitId + " not loaded; nothing shown");
    }
}
