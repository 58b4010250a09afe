/*
 * Stand-in for the AdMob ad service (not rebuilt here): it has no ads, so every load fails
 * with "no fill", reported to the listener on the main looper as the real client does.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

final class AdFill {
    static final int ERROR_CODE_NO_FILL = 3;

    private AdFill() {
    }

    /** The ad whose listener hears the result; read when the result arrives, not at the load. */
    interface Ad {
        AdListener getAdListener();
    }

    static void noFill(final String adUnitId, final Ad ad) {
        Log.d("Ads", "no fill for ad unit " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = ad.getAdListener();
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
