package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Mobile Ads SDK's formats.NativeAd: the base of the native ad formats, and
 * their Image.
 */
public abstract class NativeAd {

    /** An ad image. */
    public abstract static class Image {

        /** Its drawable. */
        public abstract Drawable a();

        /** An image holding the drawable. */
        public static Image of(final Drawable drawable) {
            return new Image() {
                @Override
                public Drawable a() {
                    return drawable;
                }
            };
        }
    }
}
