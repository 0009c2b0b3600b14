package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the Facebook Audience Network SDK's MediaView: a FrameLayout showing the native ad's cover
 * image in an ImageView child.
 */
public class MediaView extends FrameLayout {

    private ImageView imageView;
    private MediaViewListener listener;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd ad) {
        if (imageView == null) {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Sets the drawable at once; the SDK's MediaView fetches the cover from its URL or plays
        // video.
        NativeAd.downloadAndDisplayImage(ad.getAdCoverImage(), imageView);
    }

    public void setListener(MediaViewListener listener) {
        this.listener = listener;
    }
}
