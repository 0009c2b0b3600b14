/*
 * Plays a staged intro animation, may show an interstitial ad on opening, fills a native ad slot,
 * and leads to SettingsActivity on back. The native slot first takes any ad the application object
 * preloaded, clearing it there; otherwise it walks adSources as a waterfall, where adFailureCount
 * is the index of the source being tried and each load failure increments it and calls
 * loadAdSource again until the list runs out. Back press works only after the animation chain
 * ends, and when it shows an interstitial, settingsRedirect makes onResume open SettingsActivity
 * once the user returns. onDestroy destroys the held ads and clears the application's
 * interstitials.
 */
package com.fentedex.faceid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.fentedex.faceid.FaceIDApplication;
import com.fentedex.faceid.R;
import com.fentedex.faceid.util.AdConfig;
import com.fentedex.faceid.util.AdConfigManager;
import com.fentedex.faceid.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class FaceIDResultActivity extends BaseActivity implements View.OnClickListener{

    private View backLayout, faceLayout, titleLayout;
    private TextView descriptionText;
    private ImageView phoneImage, twinkleImage;
    /**
     * animationStarted makes the intro run once, animationsDone gates onBackPressed, adShown
     * records that an interstitial was shown here, and settingsRedirect asks onResume to move on
     * to SettingsActivity.
     */
    private boolean animationStarted, animationsDone, adShown, settingsRedirect;
    private NativeAd fbNativeAd;
    private AdChoicesView adChoicesView;
    private LinearLayout facebookContainer;
    private FrameLayout admobContainer;
    private LinearLayout facebookAdView;
    NativeAppInstallAd admobAppInstallAd;
    NativeContentAd admobContentAd;
    /**
     * Ordered ad network names; adFailureCount is the index of the one being tried.
     */
    private List<String> adSources;
    private int adFailureCount = 0;
    /**
     * Time of the last request per network in milliseconds; 0 means none yet, so the first request
     * always passes the throttle.
     */
    private long facebookLoadTime = 0, admobLoadTime = 0, baiduLoadTime = 0;
    private com.facebook.ads.InterstitialAd fbInterstitialAd = null;
    private com.google.android.gms.ads.InterstitialAd admobInterstitialAd = null;

    // Facebook ads are requested at most every 10 minutes, AdMob and Baidu every 2 minutes
    private void loadAdSource(int adIndex) {
        try {
            // Past the end of the list the waterfall stops; with the single source admob, one
            // failure raises the index to 1 and this returns.
            if (adIndex >= adSources.size()) return;

            // Falls back to facebook if the lookup throws.
            String source = "facebook";
            try {
                source = adSources.get(adIndex);
            } catch (Exception e) {
            }

            if ("facebook".equalsIgnoreCase(source)) {
                // Example: a Facebook request sent 4 minutes ago makes this one be skipped, one
                // sent 11 minutes ago lets it through; a skipped request loads nothing and does
                // not advance the waterfall.
                if (System.currentTimeMillis() - facebookLoadTime > 10 * DateUtils.MINUTE_IN_MILLIS) {
                    loadFacebookAd();
                    facebookLoadTime = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(source)) {
                if (System.currentTimeMillis() - admobLoadTime > 2 * DateUtils.MINUTE_IN_MILLIS) {
                    loadAdmobAd();
                    admobLoadTime = System.currentTimeMillis();
                }
            } else if ("baidu".equalsIgnoreCase(source)) {
                if (System.currentTimeMillis() - baiduLoadTime > 2 * DateUtils.MINUTE_IN_MILLIS) {
                    loadBaiduAd();
                    baiduLoadTime = System.currentTimeMillis();
                }
            } else if ("none".equalsIgnoreCase(source)) {
                hideAdViews();
            } else {
                // Any other name loads no ad and only updates facebookLoadTime.
                if (System.currentTimeMillis() - facebookLoadTime > 10 * DateUtils.MINUTE_IN_MILLIS) {
                    facebookLoadTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inflates the AdMob install layout, binds the ad and replaces whatever the AdMob container
     * held, then hides the Facebook container so only one ad shows; without an AdMob container in
     * the layout nothing is shown.
     */
    private void showAdmobAppInstallAd(NativeAppInstallAd appInstallAd){

        admobContainer = findViewById(R.id.admob_container);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.admob_setting_result_appinstall_full_native_ad, null);
        if (admobContainer != null) {

            bindAppInstallAd(appInstallAd, adView);

            admobContainer.removeAllViews();
            admobContainer.addView(adView);
            admobContainer.setVisibility(View.VISIBLE);

            if (facebookContainer != null)
                facebookContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each child view is registered with the ad view before its text and images are set, and
     * setNativeAd comes last, after every asset is filled in. The main image is set only when the
     * ad has at least one.
     */
    static void bindAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView){

        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        List<Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0)
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Same steps as showAdmobAppInstallAd, for content ads and their own layout.
     */
    private void showAdmobContentAd(NativeContentAd nativeContentAd){

        admobContainer = findViewById(R.id.admob_container);
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.admob_setting_result_content_full_native_ad, null);
        if (admobContainer != null) {

            bindContentAd(nativeContentAd, adView);

            admobContainer.removeAllViews();
            admobContainer.addView(adView);
            admobContainer.setVisibility(View.VISIBLE);
            if (facebookContainer != null)
                facebookContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Headline and body are rendered as HTML text; the logo view is hidden when the ad has no logo
     * and shown otherwise.
     */
    static void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView){

        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setImageView(adView.findViewById(R.id.adcontent_image));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));

        ((TextView)adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())));
        ((TextView)adView.getBodyView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getBody())));
        ((TextView)adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<Image> images = nativeContentAd.getImages();
        if (images.size() > 0)
            ((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());

        Image logoImage = nativeContentAd.getLogo();
        if(logoImage == null){
            adView.getLogoView().setVisibility(View.GONE);
        }else{
            ((ImageView)adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Looks up the views the intro animation moves; only the back area gets a click listener.
     */
    private void initViews(){

        backLayout = findViewById(R.id.ll_back);
        faceLayout = findViewById(R.id.rl_face);
        titleLayout = findViewById(R.id.ll_title);
        descriptionText = findViewById(R.id.tv_des);
        phoneImage = findViewById(R.id.iv_phone);
        twinkleImage = findViewById(R.id.iv_twink);

        backLayout.setOnClickListener(this);
    }

    // Uses an ad preloaded by the application if there is one, otherwise starts loading
    private void showCachedAd() {
        // All three throttles are reset so the waterfall, if reached, can request at once. Using a
        // cached ad stamps its network's time, so a new load for that network inside its window is
        // skipped. Preference is Facebook, then AdMob install, then AdMob content.
        facebookLoadTime = 0;
        admobLoadTime = 0;
        baiduLoadTime = 0;
        FaceIDApplication app = (FaceIDApplication) getApplication();
        if (app.getFacebookNativeAd() != null) {
            fbNativeAd = app.getFacebookNativeAd();
            // Cleared from the application so it no longer hands out this ad.
            app.setFacebookNativeAd(null);
            facebookLoadTime = System.currentTimeMillis();
            bindFacebookAd(fbNativeAd, facebookAdView);
        } else if (app.getAdmobAppInstallAd() != null) {
            admobAppInstallAd = app.getAdmobAppInstallAd();
            app.setAdmobAppInstallAd(null);
            admobLoadTime = System.currentTimeMillis();
            showAdmobAppInstallAd(admobAppInstallAd);
        } else if (app.getAdmobContentAd() != null) {
            admobContentAd = app.getAdmobContentAd();
            app.setAdmobContentAd(null);
            admobLoadTime = System.currentTimeMillis();
            showAdmobContentAd(admobContentAd);
        } else {
            startAdSequence();
        }
    }

    /**
     * Falls back to the single source admob when the list is null or empty; nothing else in this
     * class assigns adSources.
     */
    private void initAdSources() {
        if (adSources == null || adSources.size() == 0){
            adSources = new ArrayList<>();
            adSources.add("admob");
        }
    }

    /**
     * Must run before showCachedAd, which binds a cached Facebook ad into the facebookAdView
     * created here.
     */
    private void setupAds() {
        initAdSources();
        inflateFacebookAd();
    }

    private void inflateFacebookAd(){
        facebookContainer = findViewById(R.id.fb_nativeAdContainer);
        // inflate with a non-null root attaches the layout to facebookContainer and returns that
        // root, so facebookAdView is the container itself, which must be a LinearLayout.
        facebookAdView =  (LinearLayout) ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.facebook_setting_result_full_native_ads, facebookContainer);
    }

    /**
     * Restarts the waterfall from the first source.
     */
    private void startAdSequence() {
        adFailureCount = 0;
        loadAdSource(adFailureCount);
    }

    private void loadFacebookAd(){

        fbNativeAd = new NativeAd(this,
                AdConfig.getFacebookPlacementId(FaceIDResultActivity.this, "faceid_setting_result_native", "YOUR_FACEBOOK_PLACEMENT_ID"));
        // NativeAdListener shows the ad when it loads or moves the waterfall on error;
        // MediaCacheFlag.ALL asks the SDK to cache all media before reporting the load.
        fbNativeAd.setAdListener(new NativeAdListener());
        fbNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    private void loadAdmobAd(){

        AdLoader.Builder builder = new AdLoader.Builder(this,
                AdConfig.getAdmobUnitId(FaceIDResultActivity.this, "faceid_setting_result_native"
                        , "YOUR_ADMOB_AD_UNIT_ID"));

        // Either an install ad or a content ad may arrive; each handler shows it and keeps it so
        // onDestroy can destroy it.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

                if (appInstallAd != null) {
                    try {
                        showAdmobAppInstallAd(appInstallAd);
                        // Stored only after showing succeeds, so an exception there leaves the
                        // earlier reference in place.
                        admobAppInstallAd = appInstallAd;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {

                if (contentAd != null) {
                    try {
                        showAdmobContentAd(contentAd);
                        admobContentAd = contentAd;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load moves on to the next source in adSources.
                adFailureCount++;
                loadAdSource(adFailureCount);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        };

        AdLoader advertLoader = builder
                .withAdListener(adListener)
                .build();
        advertLoader.loadAd(AdConfigManager.getInstance().buildAdRequest());
    }

    private void loadBaiduAd() {
    }

    /**
     * Hides both containers; used when the current source is none.
     */
    private void hideAdViews() {
        if (facebookContainer != null)
            facebookContainer.setVisibility(View.GONE);

        if (admobContainer != null)
            admobContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the Facebook container and hides the AdMob one, fills title, body and call to action,
     * and loads the icon and media. The AdChoices icon (24 dp square, right edge, vertically
     * centred) is added only the first time, so binding again does not add a second one.
     * registerViewForInteraction comes last, after the content is set.
     */
    public void bindFacebookAd(NativeAd fbNativeAd, View adView) {

        facebookContainer.setVisibility(View.VISIBLE);
        if (admobContainer != null) admobContainer.setVisibility(View.GONE);

        fbNativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (view.getId()) {
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        ImageView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.right_top_View);

        nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());
        nativeAdTitle.setText(fbNativeAd.getAdTitle());
        nativeAdBody.setText(fbNativeAd.getAdBody());

        NativeAd.downloadAndDisplayImage(fbNativeAd.getAdIcon(), nativeAdIcon);
        nativeAdMedia.setNativeAd(fbNativeAd);
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, fbNativeAd, true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    DensityUtils.dpToPx(this, 24),
                    DensityUtils.dpToPx(this, 24)
            );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            adChoicesContainer.addView(adChoicesView, layoutParams);
        }

        fbNativeAd.registerViewForInteraction(adView);
    }

    /**
     * Interstitial preference on open: the application's native interstitial, then its fallback
     * one, both shown through AdmobInterstitialNativeAdActivity, then a Facebook interstitial
     * whose show result sets adShown, then an AdMob one. initViews and setupAds must run before
     * showCachedAd, which binds into views they create.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_result);

        FaceIDApplication app = (FaceIDApplication) getApplication();
        if (app.getInterstitialNativeAd() != null) {
            adShown = true;
            AdmobInterstitialNativeAdActivity.launch(this);
        } else if (app.getFallbackInterstitialNativeAd() != null) {
            adShown = true;
            AdmobInterstitialNativeAdActivity.launch(this);
        } else {
            fbInterstitialAd = app.getFacebookInterstitialAd();
            admobInterstitialAd = app.getAdmobInterstitialAd();
            if (fbInterstitialAd != null) {
                try {
                    adShown = fbInterstitialAd.show();
                } catch (Exception e) {

                }
            } else if (admobInterstitialAd != null) {
                adShown = true;
                admobInterstitialAd.show();
            }
        }

        initViews();
        setupAds();
        showCachedAd();
    }

    /**
     * Destroys the Facebook interstitial and clears both interstitials from the application so
     * they are not shown again, then destroys whichever native ads this screen holds.
     */
    @Override
    protected void onDestroy() {
        if (fbInterstitialAd != null)
            fbInterstitialAd.destroy();

        FaceIDApplication app = (FaceIDApplication) getApplication();
        app.setAdmobInterstitialAd(null);
        app.setFacebookInterstitialAd(null);

        if (admobAppInstallAd != null) {
            admobAppInstallAd.destroy();
            admobAppInstallAd = null;
        }

        if (admobContentAd != null) {
            admobContentAd.destroy();
            admobContentAd = null;
        }

        if (fbNativeAd != null) {
            fbNativeAd.destroy();
            fbNativeAd = null;
        }

        super.onDestroy();
    }

    /**
     * Ignored until the intro animation ends. If no interstitial has been shown yet, one is shown
     * when available and settingsRedirect defers the move to SettingsActivity until onResume; with
     * none available, or when the Facebook show throws, it moves on at once. If one was already
     * shown, it moves on directly.
     */
    @Override
    public void onBackPressed() {
        if (animationsDone) {
            if (!adShown) {
                FaceIDApplication app = (FaceIDApplication) getApplication();
                if (app.getInterstitialNativeAd() != null) {
                    settingsRedirect = true;
                    adShown = true;
                    AdmobInterstitialNativeAdActivity.launch(this);
                } else if (app.getFallbackInterstitialNativeAd() != null) {
                    settingsRedirect = true;
                    adShown = true;
                    AdmobInterstitialNativeAdActivity.launch(this);
                } else {
                    fbInterstitialAd = app.getFacebookInterstitialAd();
                    admobInterstitialAd = app.getAdmobInterstitialAd();
                    if (fbInterstitialAd != null) {
                        try {
                            adShown = fbInterstitialAd.show();
                            settingsRedirect = true;
                        } catch (Exception e) {
                            settingsRedirect = false;
                        }
                    } else if (admobInterstitialAd != null) {
                        adShown = true;
                        admobInterstitialAd.show();
                        settingsRedirect = true;
                    } else {
                        settingsRedirect = false;
                    }
                }

                if (!settingsRedirect) {
                    startActivity(new Intent(FaceIDResultActivity.this, SettingsActivity.class));
                    finish();
                }
            } else {
                startActivity(new Intent(FaceIDResultActivity.this, SettingsActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from an interstitial ad continues to the settings screen
        if (settingsRedirect) {
            startActivity(new Intent(FaceIDResultActivity.this, SettingsActivity.class));
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first gain of focus, when the views have been measured.
        if (!animationStarted && hasFocus) {
            animationStarted = true;

            phoneImage.setAlpha(0f);
            twinkleImage.setAlpha(0f);
            descriptionText.setAlpha(0f);
            descriptionText.setVisibility(View.VISIBLE);
            // Centres faceLayout within the title width with integer division; e.g. a 1080 px
            // title and 400 px face give x = 540 − 200 = 340. Animating translationX to 0 later
            // slides it back to its layout position.
            faceLayout.setX(titleLayout.getMeasuredWidth() / 2 - faceLayout.getMeasuredWidth() / 2);

            // Chained steps: phoneImage fades in over 1000 ms, then twinkleImage over 400 ms,
            // faceLayout slides over 600 ms and the text fades over 300 ms; after about 2300 ms
            // animationsDone is set and back press starts working.
            phoneImage.animate().alpha(1).setDuration(1000).withEndAction(new Runnable() {
                @Override
                public void run() {
                    twinkleImage.animate().alpha(1).setDuration(400).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            faceLayout.animate().translationX(0).setDuration(600).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    descriptionText.animate().alpha(1).setDuration(300).withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            animationsDone = true;
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * The back area behaves like the system back button.
     */
    @Override
    public void onClick(View view){

        switch (view.getId()){
            case R.id.ll_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    class NativeAdListener implements AdListener {
        @Override
        public void onAdLoaded(Ad ad) {
            // Ignores callbacks for any ad other than the current fbNativeAd; unregisterView
            // clears an earlier registration before bindFacebookAd registers the view again.
            if (fbNativeAd != null && fbNativeAd == ad && facebookContainer != null) {
                facebookContainer.setVisibility(View.VISIBLE);

                if (admobContainer != null)
                    admobContainer.setVisibility(View.GONE);

                fbNativeAd.unregisterView();
                bindFacebookAd(fbNativeAd, facebookAdView);
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // Hides the Facebook slot and, unless the activity is finishing, tries the next
            // source; exceptions there are swallowed.
            facebookContainer.setVisibility(View.GONE);

            try {
                if (!isFinishing()) {
                    adFailureCount++;
                    loadAdSource(adFailureCount);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }
}
