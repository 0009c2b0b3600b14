package com.fentedex.faceid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fentedex.faceid.FaceIDApplication;
import com.fentedex.faceid.R;

import java.util.List;

/**
 * Shows the interstitial native ad held by the application full screen, once. The close icon
 * and back close it; with no ad held it closes at once.
 */
public class AdmobInterstitialNativeAdActivity extends BaseActivity implements View.OnClickListener {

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
        if (appInstallAd == null && contentAd == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_admob_interstitial_native_ad);
        FrameLayout container = (FrameLayout) findViewById(R.id.fl_ad_container);
        if (appInstallAd != null) {
            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                    .inflate(R.layout.admob_setting_result_appinstall_full_native_ad, container, false);
            bindAppInstallAd(appInstallAd, adView);
            container.addView(adView);
        } else {
            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                    .inflate(R.layout.admob_setting_result_content_full_native_ad, container, false);
            bindContentAd(contentAd, adView);
            container.addView(adView);
        }
        // Each held ad is shown once.
        app.clearInterstitialNativeAds();
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    private void bindAppInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));

        ((TextView) adView.getHeadlineView()).setText(ad.b());
        ((TextView) adView.getBodyView()).setText(ad.d());
        ((Button) adView.getCallToActionView()).setText(ad.f());
        ((ImageView) adView.getIconView()).setImageDrawable(ad.e().a());
        List<NativeAd.Image> images = ad.c();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).a());
        }
        adView.setNativeAd(ad);
    }

    private void bindContentAd(NativeContentAd ad, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.adcontent_image));

        ((TextView) adView.getHeadlineView()).setText(ad.b());
        ((TextView) adView.getBodyView()).setText(ad.d());
        ((Button) adView.getCallToActionView()).setText(ad.f());
        List<NativeAd.Image> images = ad.c();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).a());
        }
        // The logo is optional.
        NativeAd.Image logo = ad.e();
        if (logo == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.a());
        }
        adView.setNativeAd(ad);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
