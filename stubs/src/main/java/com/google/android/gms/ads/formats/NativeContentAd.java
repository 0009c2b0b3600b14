package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeContentAd: a content ad built from its texts and
 * drawables (a test hands one to AdLoader.fillNextLoad).
 */
public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    /** The logo and the image may be null (no logo, no images). */
    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
            Drawable logo, Drawable image) {
        // The SDK's NativeContentAd is abstract and built by the SDK itself, never from plain
        // drawables.
        super(headline, body, callToAction, logo == null ? null : Image.of(logo), image);
    }

    /** May be null. */
    public Image getLogo() {
        return mark;
    }

    /** Destroys the ad: the stand-in holds nothing to release. */
    public void destroy() {
    }
}
