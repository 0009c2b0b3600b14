package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener. The stand-in calls onAdFailedToLoad (no fill)
 * and onAdLoaded (an interstitial loaded); the bodies are empty so callers may call super.
 */
public abstract class AdListener {

    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    /**
     * Never called here; the SDK calls it when a shown ad opens its full-screen overlay.
     */
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
