package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd. A load answers "no fill" on the main looper,
 * unless a test called fillNextLoad: then that load calls AdListener.b() (loaded). Showing shows nothing.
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

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void a(AdRequest request) {
        final boolean filled = fillNext;
        fillNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.b();
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Shows the loaded ad: the stand-in has nothing to show. */
    public void a() {
    }
}
