package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook Audience Network SDK's InterstitialAd. A load answers "no fill" on the main
 * looper, unless a test called fillNextLoad: then that load succeeds and show() returns true once.
 */
public class InterstitialAd implements Ad {

    private static boolean fillNext;

    /** Hands in one ad for the next load of any InterstitialAd to deliver. */
    public static void fillNextLoad() {
        fillNext = true;
    }

    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean filled = fillNext;
        fillNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (filled) {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this);
                } else {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** Shows the loaded ad; true when there was one to show. */
    public boolean show() {
        // No ad is shown: this only reports whether the last load filled and clears that. The SDK
        // opens a full-screen ad and reports onInterstitialDisplayed and onInterstitialDismissed.
        boolean shown = loaded;
        loaded = false;
        return shown;
    }

    /** Destroys the ad: no more callbacks. */
    public void destroy() {
        listener = null;
        loaded = false;
    }
}
