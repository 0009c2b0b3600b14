/*
 * Displays one Google native ad, either an app install ad or a content ad, taken from the slot
 * that FaceIDApplication holds. It fills a container with the matching ad view, using the binding
 * helpers of FaceIDResultActivity. It then empties the slot, so the same ad is never shown twice.
 */
package com.fentedex.faceid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fentedex.faceid.FaceIDApplication;
import com.fentedex.faceid.R;

/**
 * Shows the interstitial native ad held by the application full screen, once. The close icon
 * and back close it; with no ad held it closes at once.
 */
public class AdmobInterstitialNativeAdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an activity, such as a service or the
     * application. Android requires a task for starts from those contexts.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AdmobInterstitialNativeAdActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaceIDApplication app = (FaceIDApplication) getApplication();
        NativeAppInstallAd appInstallAd = app.getInterstitialNativeAd();
        NativeContentAd contentAd = app.getFallbackInterstitialNativeAd();
        // Reached when the slot was cleared or never filled. The screen closes before any layout
        // is set.
        if (appInstallAd == null && contentAd == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_admob_interstitial_native_ad);
        FrameLayout container = findViewById(R.id.fl_ad_container);
        // When both ads are held, the app install ad is shown and the content ad is only the
        // fallback.
        if (appInstallAd != null) {
            // Inflated with the container as parent for layout params but not attached, so addView
            // below attaches it once.
            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                    .inflate(R.layout.admob_setting_result_appinstall_full_native_ad, container, false);
            FaceIDResultActivity.bindAppInstallAd(appInstallAd, adView);
            container.addView(adView);
        } else {
            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                    .inflate(R.layout.admob_setting_result_content_full_native_ad, container, false);
            FaceIDResultActivity.bindContentAd(contentAd, adView);
            container.addView(adView);
        }
        // Each held ad is shown once.
        app.clearInterstitialNativeAds();
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is registered, so any click here means close.
        finish();
    }
}
