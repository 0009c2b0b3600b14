package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK's formats.NativeAd: the base of the native ad formats, built
 * from their texts and drawables (a test hands one to AdLoader.fillNextLoad), and their Image.
 */
public abstract class NativeAd {

    /** An ad image. */
    public abstract static class Image {

        /**
         * Only the drawable: the SDK's Image also gives getUri and getScale.
         */
        public abstract Drawable getDrawable();

        /** An image holding the drawable. */
        public static Image of(final Drawable drawable) {
            return new Image() {
                @Override
                public Drawable getDrawable() {
                    return drawable;
                }
            };
        }
    }

    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    final Image mark;
    private final List<Image> images = new ArrayList<>();

    /** The image may be null (no images); mark is the app install ad's icon or the content ad's logo. */
    NativeAd(CharSequence headline, CharSequence body, CharSequence callToAction, Image mark, Drawable image) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.mark = mark;
        if (image != null) {
            images.add(Image.of(image));
        }
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public List<Image> getImages() {
        return images;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }
}
