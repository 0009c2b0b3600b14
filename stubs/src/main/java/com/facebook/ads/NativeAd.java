package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook Audience Network SDK's NativeAd. A load answers "no fill" on the main looper,
 * unless a test handed in an ad with fillNextLoad: then that load delivers it through AdListener.a(Ad).
 */
public class NativeAd implements Ad {

    /** Media cache flag; the callers pass only e. */
    public enum b { e }

    /** An ad image: the drawable and its size. */
    public static class a_2 {
        final Drawable drawable;

        a_2(Drawable drawable) {
            this.drawable = drawable;
        }

        /** Width in pixels. */
        public int b() {
            return drawable.getIntrinsicWidth();
        }

        /** Height in pixels. */
        public int c() {
            return drawable.getIntrinsicHeight();
        }
    }

    private static String[] nextTexts;
    private static Drawable nextImage;

    /** Hands in one ad (texts and image) for the next load of any NativeAd to deliver. */
    public static void fillNextLoad(String title, String body, String callToAction, Drawable image) {
        nextTexts = new String[] {title, body, callToAction};
        nextImage = image;
    }

    /** Shows the image in the view. */
    public static void a(a_2 image, ImageView view) {
        view.setImageDrawable(image == null ? null : image.drawable);
    }

    private AdListener listener;
    private View.OnTouchListener touchListener;
    private final List<View> registeredViews = new ArrayList<>();
    private String[] texts;
    private a_2 image;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad. */
    public void a(b cacheFlag) {
        final String[] handedTexts = nextTexts;
        final Drawable handedImage = nextImage;
        nextTexts = null;
        nextImage = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (handedTexts == null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                } else {
                    texts = handedTexts;
                    image = new a_2(handedImage);
                    listener.a(NativeAd.this);
                }
            }
        });
    }

    /** Title. */
    public String f() {
        return texts == null ? null : texts[0];
    }

    /** Body. */
    public String g() {
        return texts == null ? null : texts[1];
    }

    /** Call to action. */
    public String h() {
        return texts == null ? null : texts[2];
    }

    /** Icon image. */
    public a_2 d() {
        return image;
    }

    /** Cover image. */
    public a_2 e() {
        return image;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /** Makes the ad view report clicks as AdListener.b(Ad). */
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    /** Makes the given views report clicks as AdListener.b(Ad). */
    public void registerViewForInteraction(View adView, List<View> clickableViews) {
        r();
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.b(NativeAd.this);
                    }
                }
            });
            view.setOnTouchListener(touchListener);
            registeredViews.add(view);
        }
    }

    /** Unregisters the views registered for interaction. */
    public void r() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        }
        registeredViews.clear();
    }

    /** Destroys the ad: no more callbacks. */
    public void b() {
        r();
        listener = null;
    }
}
