package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeContentAd: a content ad built from its texts and
 * drawables (a test hands one to AdLoader.fillNextLoad).
 */
public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private final Image logo;
    private final List<Image> images = new ArrayList<>();

    /** The logo and the image may be null (no logo, no images). */
    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
            Drawable logo, Drawable image) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.logo = logo == null ? null : Image.of(logo);
        if (image != null) {
            images.add(Image.of(image));
        }
    }

    /** Headline. */
    public CharSequence b() {
        return headline;
    }

    /** Images. */
    public List<Image> c() {
        return images;
    }

    /** Body. */
    public CharSequence d() {
        return body;
    }

    /** Logo, or null. */
    public Image e() {
        return logo;
    }

    /** Call to action. */
    public CharSequence f() {
        return callToAction;
    }

    /** Destroys the ad: the stand-in holds nothing to release. */
    public void i() {
    }
}
