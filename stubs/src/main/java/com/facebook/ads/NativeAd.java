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
 * unless a test handed in an ad with fillNextLoad: then that load delivers it through AdListener.onAdLoaded.
 */
public class NativeAd implements Ad {

    /** What to cache with the ad; the callers pass only ALL. */
    public enum MediaCacheFlag { ALL }

    /** An ad image: the drawable and its size. */
    public static class Image {
        final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        /** Width in pixels. */
        public int getWidth() {
            return drawable.getIntrinsicWidth();
        }

        /** Height in pixels. */
        public int getHeight() {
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
    public static void downloadAndDisplayImage(Image image, ImageView view) {
        view.setImageDrawable(image == null ? null : image.drawable);
    }

    private AdListener listener;
    private View.OnTouchListener touchListener;
    private final List<View> registeredViews = new ArrayList<>();
    private String[] texts;
    private Image image;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MediaCacheFlag cacheFlag) {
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
                    image = new Image(handedImage);
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return texts == null ? null : texts[0];
    }

    public String getAdBody() {
        return texts == null ? null : texts[1];
    }

    public String getAdCallToAction() {
        return texts == null ? null : texts[2];
    }

    /**
     * Returns the same image as getAdCoverImage, whereas in the SDK the icon and the cover are
     * separate images.
     */
    public Image getAdIcon() {
        return image;
    }

    public Image getAdCoverImage() {
        return image;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /** Makes the ad view report clicks as AdListener.onAdClicked. */
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    /** Makes the given views report clicks as AdListener.onAdClicked. */
    public void registerViewForInteraction(View adView, List<View> clickableViews) {
        // Never reports onLoggingImpression, which the SDK calls once the registered ad view has
        // been shown; a click only reaches onAdClicked and opens nothing.
        unregisterView();
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });
            view.setOnTouchListener(touchListener);
            registeredViews.add(view);
        }
    }

    /** Unregisters the views registered for interaction. */
    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        }
        registeredViews.clear();
    }

    /** Destroys the ad: no more callbacks. */
    public void destroy() {
        unregisterView();
        listener = null;
    }
}
