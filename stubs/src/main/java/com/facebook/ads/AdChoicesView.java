package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook Audience Network SDK's AdChoicesView: an empty FrameLayout for the ad's corner.
 */
public class AdChoicesView extends FrameLayout {

    /**
     * Ignores ad and expandable; the SDK's view shows that ad's AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
    }
}
