package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd. A load answers "no fill" on the main looper,
 * unless a test called fillNextLoad: then that load calls AdListener.onAdLoaded. Showing shows nothing.
 */
public class InterstitialAd {

    private static boolean fillNext;

    /** Hands in one ad for the next load of any InterstitialAd to deliver. */
    public static void fillNextLoad() {
        fillNext = true;
    }

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored here, while the SDK's loadAd throws IllegalStateException when no ad unit id has
     * been set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean filled = fillNext;
        fillNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Shows the loaded ad: the stand-in has nothing to show. */
    public void show() {
    }
}
