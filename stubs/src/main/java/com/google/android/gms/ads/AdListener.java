package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener. The stand-in calls onAdFailedToLoad (no fill)
 * and b() (an interstitial loaded); the bodies are empty so callers may call super.
 */
public abstract class AdListener {

    /** The user left the application for the ad. */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad loaded. */
    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
