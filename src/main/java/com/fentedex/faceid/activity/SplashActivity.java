/*
 * Shows a splash screen with a simulated loading bar while it requests a native ad, then sends the
 * user to the guide or settings screen. A worker thread posts progress values 0 to 100 to
 * uiHandler and then 999; handleMessage moves the bar and, on the final message, navigates unless
 * an ad has loaded. onCreate fills the ad source list (default just "admob") and loads index 0;
 * each failure callback raises adFailCount and tries the next source. A loaded ad sets admobLoaded
 * or facebookLoaded, which blocks the timed navigation, so the skip button or a 7-second timer
 * moves on instead; onResume and the unlock receiver handle the return path.
 */
package com.fentedex.faceid.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.MediaViewListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.fentedex.faceid.R;
import com.fentedex.faceid.util.AdConfigManager;
import com.fentedex.faceid.util.DensityUtils;
import com.fentedex.faceid.util.PermissionUtils;
import com.fentedex.faceid.util.PrefsUtils;
import com.fentedex.faceid.view.ArcProgressBar;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements Handler.Callback {
    /**
     * Written and read by the worker thread's loop, and also sent as the message code, so each
     * value from 0 to 100 doubles as a bar position.
     */
    private int progress = 0;
    /**
     * 进度条
     */
    private ProgressBar loadingProgressBar;
    /**
     * 界面是否处于finishing状态
     */
    private boolean finishing = false;
    /**
     * Chooses whether a freshly loaded ad is shown at once (false) or only once userPresent is
     * also true; otherwise adReady defers it.
     */
    private boolean started = false;
    /**
     * Set only by userPresentReceiver on ACTION_USER_PRESENT.
     */
    private boolean userPresent = false;
    /**
     * Set in onResume when started is true; the unlock receiver does nothing until this is true.
     */
    private boolean resumedBefore = false;
    /**
     * Marks an ad that loaded while started and userPresent was false, so onResume or the receiver
     * can call onAdReady later.
     */
    private boolean adReady = false;
    /**
     * Built on the thread that constructs the activity, so handleMessage runs there even though
     * the worker thread sends the messages.
     */
    private Handler uiHandler = new Handler(this);
    /**
     * Checked by every ad-loaded and Facebook error callback, which ignore results once it is
     * true.
     */
    boolean stopped = false;
    /**
     * Set when an ad click takes the user out of the app; the next onResume navigates at once and
     * then clears it.
     */
    private boolean leftForAd = false;
    /**
     * admob广告是否加载完毕
     */
    private boolean admobLoaded = false;
    /**
     * facebook广告是否加载完毕
     */
    private boolean facebookLoaded = false;
    /**
     * Checked together with admobLoaded and facebookLoaded as "an ad is on screen", which stops
     * every timed navigation.
     */
    private boolean bannerLoaded = false;
    private boolean splashAdShown = false;
    /**
     * Set by the MediaView listener when Facebook video playback starts and cleared when it
     * completes.
     */
    private boolean mediaPlaying = false;
    /**
     * 视频广告是否暂停
     */
    private boolean mediaPaused = false;

    /**
     * 当前请求的广告来源序号，请求失败时递增
     */
    private int adFailCount = 0;

    /**
     * Looked up each time an AdMob ad is shown; a Facebook load hides it when it is non-null, so
     * only one ad is visible.
     */
    private FrameLayout admobContainer;

    /**
     * 广告容器
     */
    private LinearLayout nativeAdContainer;
    /**
     * facebook广告容器
     */
    private LinearLayout facebookAdContainer;
    /**
     * Replaced on each Facebook request; onAdLoaded ignores any Ad that is not this exact
     * instance.
     */
    private NativeAd facebookNativeAd;
    /**
     * Created on the first Facebook bind only, so later binds never add a second AdChoices icon.
     */
    private AdChoicesView adChoicesView;

    NativeAppInstallAd admobAppInstallAd;
    NativeContentAd admobContentAd;
    /**
     * 广告来源列表
     */
    private List<String> adSources;

    /**
     * Made visible by onAdReady once any ad is bound.
     */
    private View topAdLayout;

    private TextView skipSecText;

    /**
     * Once true, showSkipButton stops revealing the skip layout again.
     */
    private boolean skipClicked = false;

    /**
     * On unlock it sets userPresent, and acts only if the activity was resumed before and the user
     * did not leave for an ad. With no ad loaded it waits 3500 ms and navigates only if still none
     * arrived; with an ad already deferred it shows it now.
     */
    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                userPresent = true;
                if (!leftForAd && resumedBefore) {
                    if (!facebookLoaded && !admobLoaded && !bannerLoaded && !splashAdShown) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Rechecks after the delay, so an ad arriving within the 3.5 s
                                // wins; both branches set finishing, so later ad callbacks are
                                // dropped.
                                if (!admobLoaded && !facebookLoaded && !bannerLoaded && !splashAdShown) {
                                    finishing = true;
                                    openNextScreen();
                                } else
                                    finishing = true;
                            }
                        }, 3500);
                    } else {
                        if (adReady){
                            onAdReady();
                        }
                    }
                }
            }
        }
    };

    /**
     * Tries the source at idx and is called again with the next index by each failure listener. An
     * index past the end stops the chain silently, leaving the 999 progress message to navigate.
     * Example: with ["admob"], index 0 loads AdMob; on failure adFailCount becomes 1, which is not
     * below size 1, so nothing more is requested. Unknown names fall back to Facebook.
     */
    private void loadAdSource(int idx) {
        try {
            if (idx >= adSources.size()) {
                return;
            }
            String source = "facebook";
            try {
                source = adSources.get(idx);
            } catch (Exception e) {
            }
            if ("facebook".equalsIgnoreCase(source)) {
                loadFacebookAd();
            } else if ("admob".equalsIgnoreCase(source)) {
                loadAdmobAd();
            } else if ("none".equalsIgnoreCase(source)){
                hideAdContainer();
            } else {
                loadFacebookAd();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inflates a fresh view for each ad, replaces any earlier one with removeAllViews, and hides
     * the Facebook container.
     */
    private void showAdmobAppInstall(NativeAppInstallAd ad){
        admobContainer = findViewById(R.id.layout_admob);
        if (admobContainer != null){
            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                    .inflate(R.layout.admob_splash_new_appinstall_native_ad, null);
            bindAdmobAppInstall(ad, adView);
            admobContainer.removeAllViews();
            admobContainer.addView(adView);
            admobContainer.setVisibility(View.VISIBLE);
            if (nativeAdContainer != null && nativeAdContainer.getVisibility() == View.VISIBLE){
                nativeAdContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Subviews are registered with the ad view before setNativeAd so the AdMob SDK can track
     * clicks on them; the view ids match those of the Facebook layout.
     */
    private void bindAdmobAppInstall(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView){
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button)adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView)adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        // Only the first image is used; an empty list leaves the layout's own image in place.
        List<Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Same as showAdmobAppInstall, but for the content-ad format and its own layout.
     */
    private void showAdmobContent(NativeContentAd ad){
        admobContainer = findViewById(R.id.layout_admob);
        if (admobContainer != null){
            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                    .inflate(R.layout.admob_splash_new_content_native_ad, null);
            bindAdmobContent(ad, adView);
            admobContainer.removeAllViews();
            admobContainer.addView(adView);
            admobContainer.setVisibility(View.VISIBLE);
            if (nativeAdContainer != null && nativeAdContainer.getVisibility() == View.VISIBLE){
                nativeAdContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Headline and body go through Html.fromHtml so any markup in them is rendered rather than
     * shown as text.
     */
    private void bindAdmobContent(NativeContentAd contentAd, NativeContentAdView adView){
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setImageView(adView.findViewById(R.id.adcontent_image));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));
        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        List<Image> images = contentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo is optional for content ads, so its view is hidden when there is none.
        Image logoImage = contentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(contentAd);
    }

    /**
     * 显示跳过按钮
     */
    private void showSkipButton(){
        try {
            if (!skipClicked) {
                findViewById(R.id.skip_layout).setVisibility(View.VISIBLE);
                skipSecText.setVisibility(View.VISIBLE);
                ArcProgressBar arcSkip = findViewById(R.id.arc_skip);
                // Sets the arc to its full value of 100 at the moment the skip control appears.
                arcSkip.setProgress(100.0F);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置广告
     */
    private void setupAdViews() {
        // Source list is settled before the Facebook layout is inflated into the native ad
        // container.
        ensureAdSources();
        inflateFacebookContainer();
    }

    /**
     * 加载Facebook广告布局
     */
    private void inflateFacebookContainer() {
        nativeAdContainer = findViewById(R.id.nativeAdContainer);
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);
        // Inflating with a non-null root attaches the layout and returns that root, so
        // facebookAdContainer is the same LinearLayout as nativeAdContainer.
        facebookAdContainer = (LinearLayout)inflater.inflate(R.layout.facebook_splash_native_ads, nativeAdContainer);
    }

    /**
     * 加载facebook广告
     */
    private void loadFacebookAd() {
        // A new instance per request makes earlier instances stale, so their late callbacks fail
        // the identity check in onAdLoaded.
        facebookNativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        facebookNativeAd.setAdListener(new FacebookAdListener());
        // Asks the SDK to pre-cache all media (icon, cover and video) before onAdLoaded fires.
        facebookNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * 确保广告来源列表不为空
     */
    private void ensureAdSources() {
        // Only a null or empty list is replaced with the single default "admob"; a non-empty list
        // stays as it is.
        if (adSources == null || adSources.size() == 0) {
            adSources = new ArrayList<>();
            adSources.add("admob");
        }
    }

    /**
     * 开始广告序列
     */
    private void startAdSequence() {
        // Resets the index so the failure chain always starts from the first source.
        adFailCount = 0;
        loadAdSource(adFailCount);
    }

    /**
     * 隐藏广告容器
     */
    private void hideAdContainer() {
        if (nativeAdContainer != null) {
            nativeAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 广告加载完毕后的操作
     */
    private void onAdReady() {
        // Shows the ad area and skip button. Only a Facebook ad also gets a 7000 ms timer that
        // moves on; an AdMob ad waits for the skip button. Exceptions, such as a missing view, are
        // swallowed.
        try {
            topAdLayout.setVisibility(View.VISIBLE);
            showSkipButton();
            if (facebookLoaded) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Does not navigate while the user is away in an ad; onResume handles that
                        // case through leftForAd.
                        if (!leftForAd && !isFinishing()){
                            openNextScreen();
                        }
                    }
                }, 7000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the first-run flag with default true and writes false with commit, which saves
     * synchronously, before launching the guide, so the guide opens only on the first run through
     * this path. Unlike handleMessage it ignores the "from" extra and camera permission.
     */
    private void openNextScreen() {
        if (PrefsUtils.getAppPreferences(this).getBoolean("is_new_user", true)) {
            PrefsUtils.getAppPreferences(this).edit().putBoolean("is_new_user", false).commit();
            startActivity(new Intent(this, GuideActivity.class));
        } else {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        // Finishing removes the splash from the back stack.
        finish();
    }

    /**
     * 加载admob广告
     */
    private void loadAdmobAd() {
        // One request may return either an app-install or a content ad; whichever format arrives
        // triggers its own listener below.
        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADMOB_AD_UNIT_ID");
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                try {
                    // Drops the ad when the activity is stopped or already navigating, so a late
                    // result cannot reappear over the next screen.
                    if (ad != null && !stopped && !finishing) {
                        admobAppInstallAd = ad;
                        showAdmobAppInstall(ad);
                        admobLoaded = true;
                        // Not started: show at once; started and unlocked: show at once; otherwise
                        // defer through adReady.
                        if (!started) {
                            onAdReady();
                        } else if (userPresent) {
                            onAdReady();
                        } else {
                            adReady = true;
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                try {
                    if (ad != null && !stopped && !finishing) {
                        admobContentAd = ad;
                        showAdmobContent(ad);
                        admobLoaded = true;
                        if (!started) {
                            onAdReady();
                        } else if (userPresent) {
                            onAdReady();
                        } else {
                            adReady = true;
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (!isFinishing()) {
                    adFailCount++;
                    loadAdSource(adFailCount);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Lets the next onResume navigate straight on once the user returns from the ad's
                // destination.
                leftForAd = true;
            }
        }).build().loadAd(AdConfigManager.getInstance().buildAdRequest());
    }

    /**
     * Fills the shared ad layout from a Facebook ad, sizes the cover media to the screen, adds the
     * AdChoices icon once and registers the clickable views.
     */
    public void bindFacebookAd(NativeAd ad, View adView) {

        ad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (v.getId()) {

                    }
                }
                return false;
            }
        });

        ImageView imageLogo = adView.findViewById(R.id.nativeAdIcon);
        TextView titleText = adView.findViewById(R.id.nativeAdTitle);
        TextView bodyText = adView.findViewById(R.id.nativeAdBody);
        MediaView coverMediaView = adView.findViewById(R.id.nativeAdMedia);
        Button button = adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout adChoicesContainer = adView.findViewById(R.id.layout_fb_image);

        button.setText(ad.getAdCallToAction());
        button.setVisibility(View.VISIBLE);
        titleText.setText(ad.getAdTitle());
        bodyText.setText(ad.getAdBody());
        // An empty body is hidden so it takes up no space in the layout.
        if (TextUtils.isEmpty(ad.getAdBody())) {
            bodyText.setVisibility(View.GONE);
        } else {
            bodyText.setVisibility(View.VISIBLE);
        }

        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), imageLogo);
        NativeAd.Image coverImage = ad.getAdCoverImage();
        int coverWidth = coverImage.getWidth();
        int coverHeight = coverImage.getHeight();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Width is the full screen and height keeps the cover's aspect ratio, capped at a third of
        // the screen. Example: 1080x1920 screen, 1200x628 cover: 1080/1200*628 = 565.2 gives 565,
        // below the 640 cap. A zero cover width with a non-zero height gives infinity, which casts
        // to Integer.MAX_VALUE, so the cap applies.
        coverMediaView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, Math.min((int)(screenWidth/(double)coverWidth*coverHeight), screenHeight/3)));
        coverMediaView.setNativeAd(ad);
        // Reveals the skip button when a video completes or when the user leaves fullscreen.
        coverMediaView.setListener(new MediaViewListener(){

            @Override
            public void onPlay(MediaView mediaView) {
                mediaPlaying = true;
            }

            @Override
            public void onVolumeChange(MediaView mediaView, float volume) {
            }

            @Override
            public void onPause(MediaView mediaView) {
            }

            @Override
            public void onComplete(MediaView mediaView) {
                mediaPlaying = false;
                showSkipButton();
            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {
                // Records entry into fullscreen so onExitFullscreen knows to reveal the skip
                // button.
                mediaPaused = true;
            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {
                if (mediaPaused) {
                    showSkipButton();
                }
                mediaPaused = false;
            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
            }

        });

        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, ad, true);
            // A 24dp square in the bottom-right corner of the image container.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.dpToPx(this, 24), DensityUtils.dpToPx(this, 24));
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            adChoicesContainer.addView(adChoicesView, params);
        }

        // These views become the ad's tap targets; taps elsewhere in adView are not passed on as
        // clicks.
        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(titleText);
        clickableViews.add(bodyText);
        clickableViews.add(imageLogo);
        clickableViews.add(coverMediaView);
        clickableViews.add(button);

        ad.registerViewForInteraction(adView, clickableViews);
    }


    /**
     * Facebook广告监听
     */
    class FacebookAdListener implements AdListener {
        @Override
        public void onAdLoaded(Ad ad) {
            if (facebookNativeAd == null || facebookNativeAd != ad || stopped || finishing || nativeAdContainer == null) {
                return;
            }
            nativeAdContainer.setVisibility(View.VISIBLE);
            if (admobContainer != null){
                admobContainer.setVisibility(View.GONE);
            }
            facebookNativeAd.unregisterView();
            facebookLoaded = true;

            bindFacebookAd(facebookNativeAd, facebookAdContainer);
            facebookNativeAd.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        switch (v.getId()) {
                        }
                    }
                    return false;
                }
            });

            // Same show-now or defer choice as the AdMob listeners.
            if (!started) {
                onAdReady();
            } else if (userPresent) {
                onAdReady();
            } else {
                adReady = true;
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // Advances to the next source unless stopped; the AdMob failure listener checks
            // isFinishing instead.
            try {
                if (!stopped) {
                    adFailCount++;
                    loadAdSource(adFailCount);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // A click leaves the app for the ad, so onResume will move on.
            leftForAd = true;
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }


    /**
     * 是否有照相机权限
     */
    public boolean hasCameraPermission() {
        // Both the set of permissions PermissionUtils checks and the camera permission must be
        // granted.
        return PermissionUtils.hasRequiredPermissions(this)
                && PermissionUtils.hasPermission(this, Manifest.permission.CAMERA);
    }

    @Override
    public boolean handleMessage(Message message) {
        if (!isFinishing()) {
            if (message.what <= 100) {
                if (loadingProgressBar != null) {
                    loadingProgressBar.setProgress(message.what);
                }
            } else {
                if (admobLoaded || facebookLoaded || bannerLoaded || splashAdShown) {
                    return true;
                }

                finishing = true;
                String destinationClass = getIntent().getStringExtra("from");
                if (!TextUtils.isEmpty(destinationClass)) {
                    if (destinationClass.equals("screen_lock")) {
                        // The guide is chosen for a first run or a missing camera permission, and
                        // the first-run flag is cleared either way.
                        if (PrefsUtils.getAppPreferences(this).getBoolean("is_new_user", true) || !hasCameraPermission()) {
                            PrefsUtils.getAppPreferences(this).edit().putBoolean("is_new_user", false).commit();
                            startActivity(new Intent(this, GuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("from", "screen_lock"));
                        } else {
                            startActivity(new Intent(this, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("from", "screen_lock"));
                        }
                    } else {
                        try {
                            // If the class cannot be found, the stack trace is printed and the
                            // splash still finishes with no new screen started.
                            startActivity(new Intent(this, Class.forName(destinationClass)).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (PrefsUtils.getAppPreferences(this).getBoolean("is_new_user", true) || !hasCameraPermission()) {
                        PrefsUtils.getAppPreferences(this).edit().putBoolean("is_new_user", false).commit();
                        startActivity(new Intent(this, GuideActivity.class));
                    } else {
                        startActivity(new Intent(this, SettingsActivity.class));
                    }
                }
                finish();
            }
            return true;
        }
        return false;
    }


    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        loadingProgressBar = findViewById(R.id.loading_progress_bar);

        // 模拟加载进度，结束后发送999消息
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progress <= 100) {
                    uiHandler.sendEmptyMessage(progress);
                    try {
                        Thread.sleep(((int) (Math.random() * 100 + 100)));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progress++;
                }
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                uiHandler.sendEmptyMessage(999);
            }
        }).start();

        topAdLayout = findViewById(R.id.top_ad_layout);

        // Containers are inflated before the first request, so onAdLoaded finds nativeAdContainer
        // non-null.
        ensureAdSources();
        setupAdViews();

        startAdSequence();

        skipSecText = findViewById(R.id.skip_sec_text);
        // Marks skipClicked so later showSkipButton calls cannot reveal the skip layout again,
        // then navigates at once.
        findViewById(R.id.skip_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipClicked = true;
                findViewById(R.id.skip_layout).setVisibility(View.GONE);
                openNextScreen();
            }
        });

        finishing = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (leftForAd){
            openNextScreen();
        }else if (started) {
            resumedBefore = true;
            if (userPresent) {
                if (!facebookLoaded && !admobLoaded && !bannerLoaded && !splashAdShown) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!admobLoaded && !facebookLoaded && !bannerLoaded && !splashAdShown) {
                                finishing = true;
                                openNextScreen();
                            } else
                                finishing = true;
                        }
                    }, 3500);
                } else {
                    if (adReady){
                        onAdReady();
                    }
                }
            }
        }
        // Cleared after each resume, so only the first return after an ad click forwards.
        leftForAd = false;
    }
}
