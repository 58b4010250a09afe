/*
 * Stand-in for the AdMob client's AdListener: callbacks with empty bodies, for apps to override.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
