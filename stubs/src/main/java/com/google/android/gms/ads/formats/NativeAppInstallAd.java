package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd: an app install ad built from its texts and
 * drawables (a test hands one to AdLoader.fillNextLoad).
 */
public class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private final Image icon;
    private final List<Image> images = new ArrayList<>();

    /** The image may be null (no images); the icon is an image holding the given drawable. */
    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction,
            Drawable icon, Drawable image) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = Image.of(icon);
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

    /** Icon. */
    public Image e() {
        return icon;
    }

    /** Call to action. */
    public CharSequence f() {
        return callToAction;
    }

    /** Destroys the ad: the stand-in holds nothing to release. */
    public void k() {
    }
}
