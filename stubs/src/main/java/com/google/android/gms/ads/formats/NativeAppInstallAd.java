package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd: an app install ad built from its texts and
 * drawables (a test hands one to AdLoader.fillNextLoad).
 */
public class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    /** The image may be null (no images); the icon is an image holding the given drawable. */
    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction,
            Drawable icon, Drawable image) {
        // The SDK's NativeAppInstallAd is abstract and built by the SDK itself, never from plain
        // drawables.
        super(headline, body, callToAction, Image.of(icon), image);
    }

    public Image getIcon() {
        return mark;
    }

    /** Destroys the ad: the stand-in holds nothing to release. */
    public void destroy() {
    }
}
