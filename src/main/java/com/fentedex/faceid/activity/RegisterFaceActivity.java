/*
 * Enrolls the user's face from the front camera, then saves it, switches on external lock services
 * and loads ads. Preview frames pass a one-at-a-time gate (detectReady) into the main-thread
 * Handler. The Handler hands each frame to a thread pool, where the face engines detect a face,
 * extract its features and compare them with the samples already collected. Results come back as
 * numbered Handler messages that move the progress bar, reopen the gate after a delay, or finish
 * once five samples exist. A 20-second timer posts a timeout that halts the attempt until Retry.
 * Continue stores the samples on a background thread and opens the result screen five seconds
 * later.
 */
package com.fentedex.faceid.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKError;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKMatching;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.google.android.cameraview.CameraView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.fentedex.applock.AppLockService;
import com.fentedex.applock.LockService;
import com.fentedex.faceid.FaceIDApplication;
import com.fentedex.faceid.R;
import com.fentedex.faceid.data.FaceDataManager;
import com.fentedex.faceid.event.FaceIdEvent;
import com.fentedex.faceid.util.AdConfig;
import com.fentedex.faceid.util.AdConfigManager;
import com.fentedex.faceid.util.DensityUtils;
import com.fentedex.faceid.util.PackageUtils;
import com.fentedex.faceid.util.PrefsUtils;
import com.fentedex.faceid.view.ProgressView;
import com.fentedex.faceid.view.dialog.GuideDownloadDialog;
import com.fentedex.faceid.view.dialog.SavePicProgressDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity is its own Handler.Callback, so every result from a worker or timer thread reaches
 * the UI as a message code handled on the main thread. The codes are 1 progress, 2 done, 3 frame
 * to analyse, 4 reopen the frame gate, 5 timeout, 6 go to the result screen and 7 no-face tip.
 */
public class RegisterFaceActivity extends BaseActivity implements Handler.Callback, View.OnClickListener{
    // Times out the face registration
    private Timer timer = new Timer();

    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * Guards the append of a matched sample in detectAndMatchFace. The list itself is also wrapped
     * as a synchronized list in onCreate.
     */
    private final Object faceLock = new Object();
    private AFR_FSDKEngine recognizeEngine = null;
    private AFD_FSDKEngine detectEngine = null;
    /**
     * Frame gate: each accepted preview frame sets it false, and only message 4 sets it true
     * again. Frames that arrive while it is false are dropped.
     */
    private boolean detectReady = true;
    private ImageView successImage;
    private ProgressView progressView;
    private TextView titleText, descriptionText;
    private Button continueButton, retryButton;
    private CameraView cameraView;
    private SavePicProgressDialog loadingDialog;
    private GuideDownloadDialog downloadDialog;
    /**
     * Tells onResume whether to start the camera and schedule the timeout. The first resume clears
     * it; onPause or retry sets it again.
     */
    private boolean cameraNeedsStart = true;
    /**
     * Set by message 5. While it is true, messages 1, 2, 3, 4, 6 and 7 do nothing, so a late
     * worker result cannot revive a timed-out attempt.
     */
    private boolean timedOut = false;
    /**
     * Keeps onResume from scheduling a second 20-second timeout while one is still pending.
     */
    private boolean timeoutScheduled = false;
    private int checkedFrameCount = 0;
    /**
     * Feature samples of the user. The first entry is the first good extraction, and each later
     * entry matched an earlier one with a score of 0.6 or more. Five entries complete
     * registration, and progress is size times 20.
     */
    private List<AFR_FSDKFace> registeredFaces;
    private Handler uiHandler;
    /**
     * A pool with one thread more than the available processors. onDestroy shuts it down, after
     * which message 3 no longer submits work.
     */
    private ExecutorService executor;
    private CameraView.Callback cameraListener = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {

        }

        // The width and height are read from the camera's current preview size, so the engines can
        // read the NV21 buffer at the right dimensions.
        @Override
        public void onPreviewFrame(CameraView cameraView, byte[] data, Camera camera, int format, int pixelFormat, int orientation) {
            // Process one frame at a time
            if (!detectReady) {
                return;
            }
            detectReady = false;
            // Keep collecting until five faces are registered
            if (registeredFaces.size() < 5) {
                // The frame goes to the main thread as message 3 instead of being analysed here,
                // so the timedOut check and the executor submit both happen on one thread.
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", data);
                bundle.putInt("width", camera.getParameters().getPreviewSize().width);
                bundle.putInt("height", camera.getParameters().getPreviewSize().height);
                message.what = 3;
                message.setData(bundle);
                uiHandler.sendMessage(message);
            } else {
                // With five samples already collected, the frame is not analysed and message 2
                // finishes registration. The gate stays closed because no message 4 follows.
                uiHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {

        }
    };
    /**
     * Whether the last analysed frame contained a face. A frame with no face sets it false and a
     * match sets it true again. Message 3 shows the scanning text only while it is true.
     */
    private AtomicBoolean detecting = new AtomicBoolean(true);

    /**
     * Runs on an executor thread. It detects faces in the NV21 frame and extracts features from
     * the first one. It keeps the result as the first sample, or keeps a later result only if it
     * matches a stored sample. Each path that reaches the engines ends by posting a delayed
     * message 4, and that message lets the next frame through.
     */
    private void detectAndMatchFace(byte[] data, int width, int height) {
        if (detectEngine == null || recognizeEngine == null) {
            return;
        }

        AFR_FSDKFace face = new AFR_FSDKFace();
        List<AFD_FSDKFace> faceInfo = new ArrayList<AFD_FSDKFace>();
        detectEngine.AFD_FSDK_StillImageFaceDetection(data, width, height, AFD_FSDKEngine.CP_PAF_NV21, faceInfo);
        // Example: with no face in view, the next frame is allowed after 400 ms, the flag goes
        // false and message 7 shows the tip text.
        if (faceInfo.isEmpty()) {
            // 没有检测到人脸
            uiHandler.sendEmptyMessageDelayed(4, 400);
            detecting.set(false);
            uiHandler.sendEmptyMessage(7);
            return;
        }

        // Only the first detected face is used, with its rectangle and rotation. The returned
        // error code decides whether the feature written into face is usable.
        AFR_FSDKError error = recognizeEngine.AFR_FSDK_ExtractFRFeature(data, width, height, AFR_FSDKEngine.CP_PAF_NV21, new Rect(faceInfo.get(0).getRect()), faceInfo.get(0).getDegree(), face);

        // 如果没有拍照
        if (registeredFaces.isEmpty()) {
            // A failed extraction is not kept as the reference sample.
            if (error.getCode() == AFR_FSDKError.MOK && registeredFaces.add(face)) {
                uiHandler.sendEmptyMessage(1);

            }


            // The gate reopens after 300 ms even when extraction failed, so the next frame tries
            // the first capture again.
            uiHandler.sendEmptyMessageDelayed(4, 300);
            return;
        }

        // 如果拍了照片，识别当前照片是否一致
        if (error.getCode() == AFR_FSDKError.MOK) {
            // One result object is reused for every pairwise comparison, and the loop keeps the
            // highest score. Example: scores of 0.42, 0.71 and 0.55 against three stored samples
            // give 0.71.
            AFR_FSDKMatching score = new AFR_FSDKMatching();

            float scoreValue = 0.0f;
            for (AFR_FSDKFace reference : registeredFaces) {
                recognizeEngine.AFR_FSDK_FacePairMatching(reference, face, score);
                scoreValue = (score.getScore() > scoreValue) ? score.getScore() : scoreValue;
            }

            // A best score of 0.6 or more counts as the same face. The new sample is appended and
            // message 1 updates progress; 0.71 from the example passes and becomes the fourth
            // sample.
            if (scoreValue >= .6f) {
                detecting.set(true);
                synchronized (faceLock) {
                    if (registeredFaces.add(face)) {
                        uiHandler.sendEmptyMessage(1);
                    }
                }
            }
        }
        // The back-off grows with every frame that gets past the first capture, whether or not it
        // matched: 300 + n * 150 ms. The first is 450 ms, the second 600 ms and the tenth 1800 ms.
        // checkedFrameCount is reset only by retry.
        uiHandler.sendEmptyMessageDelayed(4, 300 + (++checkedFrameCount) * 150);
    }

    /**
     * Creates both engines and initialises them with the application id and each engine's own key
     * from FaceDataManager. They must exist before any frame is analysed, and onDestroy
     * uninitialises them.
     */
    private void initEngines() {
        recognizeEngine = new AFR_FSDKEngine();
        detectEngine = new AFD_FSDKEngine();
        recognizeEngine.AFR_FSDK_InitialEngine(FaceDataManager.FaceKeys.APP_ID.getValue(),
                FaceDataManager.FaceKeys.FR_KEY.getValue());
        detectEngine.AFD_FSDK_InitialFaceEngine(FaceDataManager.FaceKeys.APP_ID.getValue(),
                FaceDataManager.FaceKeys.FD_KEY.getValue(),
                AFD_FSDKEngine.AFD_OPF_0_HIGHER_EXT, 16, 5);
    }

    /**
     * Binds the views, shows 0 percent in the title and wires both buttons to onClick. It also
     * registers the preview callback with the front camera selected. The camera itself is started
     * only in onResume or by retry.
     */
    private void initViews() {
        successImage = findViewById(R.id.success_image);
        progressView = findViewById(R.id.progress_register);
        titleText = findViewById(R.id.title_register);
        descriptionText = findViewById(R.id.desc_register);
        continueButton = findViewById(R.id.button_continue);
        retryButton = findViewById(R.id.retry_register);
        titleText.setText(getString(R.string.title_register, 0));
        descriptionText.setText(getResources().getString(R.string.desc_register));
        continueButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        cameraView = findViewById(R.id.camera);
        if (cameraView != null) {
            cameraView.addCallback(cameraListener);
            cameraView.setFacing(CameraView.FACING_FRONT);
        }

    }

    /**
     * After a 100 ms delay, the camera card flips out while the success image flips in. The end of
     * this set starts playScaleAnimation, whose own end starts playTextAnimation, so the three run
     * one after another.
     */
    private void playSuccessAnimation() {
        Animator hideCard = AnimatorInflater.loadAnimator(this, R.animator.register_success_flip_out);
        hideCard.setTarget(findViewById(R.id.camera_view_container));
        Animator showSuccess = AnimatorInflater.loadAnimator(this, R.animator.register_success_flip_in);
        showSuccess.setTarget(successImage);

        AnimatorSet set = new AnimatorSet();
        set.play(hideCard).with(showSuccess);
        set.setStartDelay(100);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                playScaleAnimation();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    private ValueAnimator imageScaleAnimator;
    /**
     * Shrinks the success image to half size over 600 ms. The animator is kept in a field so that
     * cancelAnimations can stop it on pause.
     */
    private void playScaleAnimation() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, .5f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, .5f);

        imageScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(successImage, scaleX, scaleY).setDuration(600);
        imageScaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                playTextAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        if (imageScaleAnimator != null) {
            if (!imageScaleAnimator.isRunning())
                imageScaleAnimator.start();
        }
    }

    private ObjectAnimator checkmarkAnimator, titleAnimator, descriptionAnimator;
    /**
     * Fades the check mark in over 400 ms. Over 800 ms, the title moves up 90 dp and scales to
     * 0.83, while the description moves up 82 dp and grows to 1.6. The dp values are converted to
     * pixels for the current screen density.
     */
    private void playTextAnimation() {
        checkmarkAnimator = ObjectAnimator.ofFloat(findViewById(R.id.iv_gougou), "alpha", 0.0f, 1.0f)
                .setDuration(400);

        PropertyValuesHolder translateTitleY = PropertyValuesHolder.ofFloat("translationY", 0, -DensityUtils.dpToPx(this, 90));
        PropertyValuesHolder translateDescY = PropertyValuesHolder.ofFloat("translationY", 0, -DensityUtils.dpToPx(this, 82));
        PropertyValuesHolder scaleTitleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.83f);
        PropertyValuesHolder scaleTitleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.83f);
        PropertyValuesHolder scaleDescX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.6f);
        PropertyValuesHolder scaleDescY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.6f);

        titleAnimator = ObjectAnimator.ofPropertyValuesHolder(titleText, translateTitleY, scaleTitleX, scaleTitleY)
                .setDuration(800);

        descriptionAnimator = ObjectAnimator.ofPropertyValuesHolder(descriptionText, translateDescY, scaleDescX, scaleDescY)
                .setDuration(800);

        if ((checkmarkAnimator.isRunning() || titleAnimator.isRunning() || descriptionAnimator.isRunning())) {
            return;
        }
        checkmarkAnimator.start();

        titleAnimator.start();
        descriptionAnimator.start();
    }

    /**
     * Called from onPause. For each running animator, end() jumps it to its final values, so the
     * views are left in their end state rather than part-way through.
     */
    private void cancelAnimations() {
        if (checkmarkAnimator != null && checkmarkAnimator.isRunning()) {
            checkmarkAnimator.pause();
            checkmarkAnimator.end();
            checkmarkAnimator.cancel();
        }

        if (imageScaleAnimator != null && imageScaleAnimator.isRunning()) {
            imageScaleAnimator.pause();
            imageScaleAnimator.end();
            imageScaleAnimator.cancel();
        }

        if (titleAnimator != null && titleAnimator.isRunning()) {
            titleAnimator.pause();
            titleAnimator.end();
            titleAnimator.cancel();
        }

        if (descriptionAnimator != null && descriptionAnimator.isRunning()) {
            descriptionAnimator.pause();
            descriptionAnimator.end();
            descriptionAnimator.cancel();
        }
    }

    /**
     * Interstitial waterfall: interstitialOrder names ad networks in priority order, and
     * interstitialIndex points at the next one to try.
     */
    private InterstitialAd admobInterstitial;
    private com.facebook.ads.InterstitialAd facebookInterstitial = null;
    private int interstitialIndex = 0;
    private List<String> interstitialOrder;
    /**
     * Falls back to a single AdMob entry when no order is set. It is called from onCreate, so
     * loadInterstitialAd has a list to read.
     */
    private void ensureInterstitialOrder() {
        if (interstitialOrder == null || interstitialOrder.size() == 0) {
            interstitialOrder = new ArrayList<>();
            interstitialOrder.add("admob");
        }
    }

    private boolean facebookInterstitialLoaded = false;
    private boolean admobInterstitialLoaded = false;

    /**
     * load an interstitial ad.
     */
    private void loadInterstitialAd() {
        // Both flags are cleared at the start of each attempt, and only the matching listener's
        // onAdLoaded sets them.
        facebookInterstitialLoaded = false;
        admobInterstitialLoaded = false;
        try {
            // Stops once every network in the order has been tried. The catch also stops if the
            // list is missing.
            if (interstitialIndex >= interstitialOrder.size()) return;
        } catch (Exception e) {
            return;
        }

        String network = "admob";
        try {
            network = interstitialOrder.get(interstitialIndex);
        } catch (Exception e) {
        }

        // "facebook" and "admob" pick their network, and "none" loads nothing. Any other name
        // falls back to Facebook.
        try {
            if ("facebook".equalsIgnoreCase(network)) {
                loadFacebookInterstitial();
            } else if ("admob".equalsIgnoreCase(network)) {
                admobInterstitial = new InterstitialAd(RegisterFaceActivity.this);
                admobInterstitial.setAdUnitId(AdConfig.getAdmobUnitId(RegisterFaceActivity.this,
                        "faceid_setting_result_interstitial", "ADMOB_INTERSTITIAL_UNIT_ID"));
                admobInterstitial.setAdListener(admobInterstitialListener);

                AdRequest adRequest = new AdRequest.Builder().build();
                admobInterstitial.loadAd(adRequest);
            } else {
                if (!"none".equalsIgnoreCase(network)) {
                    loadFacebookInterstitial();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A Facebook error advances the index and tries the next network in the order. A loaded ad is
     * handed to the application object.
     */
    private InterstitialAdListener facebookInterstitialListener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded(Ad ad) {

            facebookInterstitialLoaded = true;

            ((FaceIDApplication) getApplication()).setFacebookInterstitialAd(facebookInterstitial);
        }

        @Override
        public void onError(Ad ad, AdError error) {
            interstitialIndex = interstitialIndex + 1;
            loadInterstitialAd();

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }
    };
    /**
     * Only onAdLoaded adds behaviour here: it marks the AdMob interstitial loaded and hands it to
     * the application object. The other callbacks only call through to super.
     */
    AdListener admobInterstitialListener = new AdListener() {
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            admobInterstitialLoaded = true;

            ((FaceIDApplication) getApplication()).setAdmobInterstitialAd(admobInterstitial);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }
    };

    /**
     * Returns true, so every Continue tap also preloads the AdMob native ad.
     */
    private boolean shouldShowInterstitial() {
        return true;
    }

    /**
     * The placement id is looked up by AdConfig under the result-screen interstitial key, with a
     * named fallback. facebookInterstitialListener reports the outcome.
     */
    private void loadFacebookInterstitial() {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(RegisterFaceActivity.this, AdConfig.getFacebookPlacementId(RegisterFaceActivity.this, "faceid_setting_result_interstitial", "FACEBOOK_INTERSTITIAL_PLACEMENT_ID"));
        facebookInterstitial.setAdListener(facebookInterstitialListener);
        facebookInterstitial.loadAd();
    }

    // Native Ad
    private NativeAd facebookNativeAd;
    /**
     * Native ad waterfall state, read and advanced the same way as the interstitial one.
     */
    private int nativeIndex = 0;
    private List<String> nativeOrder;
    private void ensureNativeOrder() {
        if (nativeOrder == null || nativeOrder.size() == 0) {
            nativeOrder = new ArrayList<>();
            nativeOrder.add("admob");
        }
    }
    /**
     * Restarts the native waterfall from the first network each time.
     */
    private void startNativeAds() {
        nativeIndex = 0;
        loadNativeAd(nativeIndex);
    }
    /**
     * Tries the network at the given index. On failure, both native listeners call back here with
     * the next index. Example: with the order facebook then admob, a Facebook error leads to an
     * AdMob attempt, and an AdMob error after that ends the chain. A name other than facebook,
     * admob or none is resolved by PackageUtils.isFacebookPreferred.
     */
    private void loadNativeAd(int index) {
        try {
            if (index >= nativeOrder.size()) return;
        } catch (Exception e) {
            return;
        }

        String network = "facebook";
        try {
            network = nativeOrder.get(index);
        } catch (Exception e) {
        }

        try {
            if ("facebook".equalsIgnoreCase(network)) {
                loadFacebookNative();
            } else if ("admob".equalsIgnoreCase(network)) {
                loadAdmobNative();
            } else if (!"none".equalsIgnoreCase(network)) {
                if (PackageUtils.isFacebookPreferred(RegisterFaceActivity.this)) {
                    loadFacebookNative();
                } else {
                    loadAdmobNative();
                }
            }
        } catch (Exception e) {
        }
    }

    private void loadFacebookNative() {
        facebookNativeAd = new NativeAd(RegisterFaceActivity.this, AdConfig.getFacebookPlacementId(RegisterFaceActivity.this, "faceid_setting_result_native", "FACEBOOK_NATIVE_PLACEMENT_ID"));
        facebookNativeAd.setAdListener(new FacebookNativeAdListener());
        facebookNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    class FacebookNativeAdListener implements com.facebook.ads.AdListener {

        @Override
        public void onAdLoaded(Ad ad) {
            // Ignores callbacks for any ad other than the current one, because loadFacebookNative
            // replaces the field on each attempt.
            if (facebookNativeAd != null && facebookNativeAd == ad) {
                ((FaceIDApplication) getApplication()).setFacebookNativeAd(facebookNativeAd);
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            try {
                nativeIndex++;
                loadNativeAd(nativeIndex);
            } catch (Exception ex) {
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    /**
     * One loader requests both native formats. Whichever arrives is handed to the application
     * object, and a failure moves on to the next network in nativeOrder.
     */
    private void loadAdmobNative() {
        AdLoader.Builder builder = new AdLoader.Builder(RegisterFaceActivity.this, AdConfig.getAdmobUnitId(RegisterFaceActivity.this, "faceid_setting_result_native", "ADMOB_NATIVE_UNIT_ID"));
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                if (appInstallAd != null) {
                    ((FaceIDApplication) getApplication()).setAdmobAppInstallAd(appInstallAd);
                }
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                if (contentAd != null) {
                    ((FaceIDApplication) getApplication()).setAdmobContentAd(contentAd);
                }
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                nativeIndex++;
                loadNativeAd(nativeIndex);
            }
        }).build();

        adLoader.loadAd(AdConfigManager.getInstance().buildAdRequest());
    }

    /**
     * pre load an admob native ad
     */
    private void preloadAdmobNative() {
        // Ads that arrive after the activity has started finishing are dropped. The others are
        // stored through the application's save methods, and any exception there is only logged.
        AdLoader.Builder builder = new AdLoader.Builder(RegisterFaceActivity.this, "ADMOB_PRELOAD_NATIVE_UNIT_ID");
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                if (appInstallAd != null && !isFinishing()) {
                    try {
                        ((FaceIDApplication) getApplication()).saveAdmobAppInstallAd(appInstallAd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                if (contentAd != null && !isFinishing()) {
                    try {
                        ((FaceIDApplication) getApplication()).saveAdmobContentAd(contentAd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // A failed preload falls back to loadInterstitialAd. Leaving the app from the ad posts a
        // FaceIdEvent on the default EventBus.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                EventBus.getDefault().post(new FaceIdEvent());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadInterstitialAd();

            }
        }).build();

        adLoader.loadAd(AdConfigManager.getInstance().buildAdRequest());
    }

    /**
     * Remote interfaces of the two external lock services. Each is non-null only while its
     * connection is up.
     */
    private LockService lockService;
    private AppLockService appLockService;
    /**
     * Switches locking on or off in each connected service and skips one that is not connected. A
     * remote failure is logged and does not stop the call to the other service.
     */
    public void setLockEnabled(boolean enabled) {
        if (lockService != null) {
            try {
                lockService.setLocked(enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (appLockService != null) {
            try{
                appLockService.setAutoLock(enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Wraps the binder in the service's interface on connect and clears the field on disconnect.
     */
    ServiceConnection lockServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            lockService = LockService.LockServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            lockService = null;
        }
    };
    ServiceConnection appLockServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            appLockService = AppLockService.AppLockServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            appLockService = null;
        }
    };
    /**
     * Binds by explicit component name to a service in another installed package; BIND_AUTO_CREATE
     * starts the service if needed. Until the connection arrives, lockService stays null.
     */
    public void bindLockService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("galaxy.iphone.hd.wallpaper.live.screen.lock", "galaxy.iphone.hd.wallpaper.live.screen.lock.service.LockRemoteService"));
        bindService(intent, lockServiceConnection, Context.BIND_AUTO_CREATE);
    }
    public void bindAppLockService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("master.app.password.applock", "master.app.password.applock.service.AppLockerRemoteService"));
        bindService(intent, appLockServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (!timedOut) {
                    // Example: three samples give 60, and the title shows 60 percent.
                    progressView.setProgress(registeredFaces.size() * 20);
                    titleText.setText(getString(R.string.title_register, progressView.getProgress()));
                }
                break;
            case 2:
                if (!timedOut) {
                    // Registration finished in time, so the pending 20 s timeout is dropped. The
                    // cancelled timer takes no new task; onPause keeps the camera off from here on.
                    timer.cancel();
                    timeoutScheduled = false;

                    // Stopping the camera and removing the callback ensures no further frames
                    // reach the gate after completion.
                    cameraView.stop();
                    cameraView.removeCallback(cameraListener);
                    progressView.setProgress(100);
                    continueButton.setEnabled(true);
                    continueButton.setBackgroundColor(getResources().getColor(R.color.btn_enabled_register));
                    titleText.setText(getString(R.string.title_register, progressView.getProgress()));
                    descriptionText.setText(R.string.register_success);
                    // 录入完成展示一个动画
                    playSuccessAnimation();

                }
                break;
            case 3:
                // Copies the frame out of the bundle and analyses it off the main thread. Once the
                // executor is shut down, the frame is dropped and the gate is left closed.
                if (!timedOut && msg.getData() != null) {
                    final byte[] data = msg.getData().getByteArray("data");
                    final int width = msg.getData().getInt("width");
                    final int height = msg.getData().getInt("height");
                    if (detecting.get()) {
                        descriptionText.setText(R.string.desc_register_doing);
                    }
                    if (!executor.isShutdown()) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                detectAndMatchFace(data, width, height);
                            }
                        });
                    }
                }
                break;
            case 4:
                // A timed-out attempt keeps the gate closed. Retry clears timedOut and then posts
                // its own message 4.
                if (!timedOut) {
                    detectReady = true;
                }
                break;
            case 5:
                // Message 5 does not check timedOut itself. It stops and hides the camera and
                // replaces Continue with Retry.
                timedOut = true;
                timeoutScheduled = false;
                cameraView.stop();
                cameraView.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                descriptionText.setText(getString(R.string.over_time));
                break;
            case 6:
                // Posted five seconds after the save thread finishes. It is skipped if the attempt
                // timed out or the activity is already finishing.
                if (!timedOut && !isFinishing()) {
                    // 跳转到下一界面
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }



                    startActivity(new Intent(RegisterFaceActivity.this, FaceIDResultActivity.class));
                    RegisterFaceActivity.this.finish();

                }
                break;
            case 7:
                if (!timedOut) {
                    descriptionText.setText(R.string.desc_register_tip);
                }
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_continue:
                // If neither external lock package is installed, the download guide is shown and
                // saving is skipped. If the guide is already showing, the code falls through and
                // saves.
                if (!PackageUtils.isInstalled(this,
                        "galaxy.iphone.hd.wallpaper.live.screen.lock") &&
                        !PackageUtils.isInstalled(this,
                        "master.app.password.applock")) {
                    if (downloadDialog == null)
                        downloadDialog = new GuideDownloadDialog(this);
                    if (!downloadDialog.isShowing()) {
                        downloadDialog.show();
                        return;
                    }
                }

                // The loading dialog is created once and reused on later taps.
                if (loadingDialog == null) {
                    loadingDialog = new SavePicProgressDialog(this);

                    loadingDialog.setMessage(getString(R.string.saving_process));
                }

                loadingDialog.show();

                setLockEnabled(true);
                final FaceDataManager manager = new FaceDataManager();
                // Save the registered faces
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (AFR_FSDKFace face : registeredFaces) {
                            manager.saveFace(RegisterFaceActivity.this, face);
                        }
                        PrefsUtils.getAppPreferences(RegisterFaceActivity.this)
                                .edit()
                                .putBoolean("register_face_over", true)
                                .commit();

                        PrefsUtils.getAppPreferences(RegisterFaceActivity.this)
                                .edit()
                                .putBoolean("setting_face_id_switch", true).commit();
                        // Go to the result screen after five seconds
                        uiHandler.sendEmptyMessageDelayed(6, 5000);
                    }
                }).start();

                if(shouldShowInterstitial()) {
                    preloadAdmobNative();
                }
                startNativeAds();

                break;
            case R.id.retry_register:
                // Resets the attempt: clears the samples and the back-off counter, schedules a new
                // 20-second timeout and restarts the camera.
                cameraNeedsStart = true;
                timedOut = false;
                checkedFrameCount = 0;
                registeredFaces.clear();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        uiHandler.sendEmptyMessage(5);
                    }
                }, 20 * DateUtils.SECOND_IN_MILLIS);
                timeoutScheduled = true;
                cameraView.start();
                cameraView.setVisibility(View.VISIBLE);
                progressView.setProgress(registeredFaces.size());
                titleText.setText(getString(R.string.title_register, 0));
                descriptionText.setText(getString(R.string.desc_register));
                retryButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.VISIBLE);
                continueButton.setEnabled(false);
                // Reopens the frame gate after 800 ms, because the timeout may have arrived while
                // the gate was closed, and message 4 was ignored then.
                uiHandler.sendEmptyMessageDelayed(4, 800);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_face);
        initViews();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The sample list and the Handler are created here, before onResume starts the camera, so
        // the first preview frame finds both.
        registeredFaces = Collections.synchronizedList(new ArrayList<AFR_FSDKFace>());
        uiHandler = new Handler(this);
        ensureInterstitialOrder();
        ensureNativeOrder();
        bindLockService();
        bindAppLockService();
        // The analysis pool is created before initEngines. Frames arrive only after onResume, so
        // the pool is ready by the time message 3 needs it.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);

        initEngines();
    }

    @Override
    protected void onDestroy() {
        try {
            unbindService(lockServiceConnection);
            unbindService(appLockServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        timer.cancel();
        // Frames already handed to the executor finish before the engines they use are released.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            try {
                executor.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        }
        // Uninitialising happens only after the executor wait above. Any Throwable from the
        // engines is swallowed so the rest of onDestroy still runs.
        if (recognizeEngine != null) {
            try {
                recognizeEngine.AFR_FSDK_UninitialEngine();
            } catch (Throwable t) {
            }
        }
        if (detectEngine != null) {
            try {
                detectEngine.AFD_FSDK_UninitialFaceEngine();
            } catch (Throwable t) {
            }
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The camera is stopped on every pause. cameraNeedsStart decides whether onResume starts
        // it again.
        cameraView.stop();
        // After a timeout or a finished scan (Continue enabled) the camera stays off across pause
        // and resume, until retry sets cameraNeedsStart again.
        if (!timedOut && !continueButton.isEnabled()) cameraNeedsStart = true;

        cancelAnimations();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A denial only shows a toast. A grant starts nothing here: the permission prompt pauses
        // the activity, onPause sets cameraNeedsStart, and the following onResume starts the
        // camera.
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // Only the camera permission is ever requested here, so any other shape of result
                // is treated as an error. An interrupted request gives empty arrays: not granted.
                if (grantResults.length != 0 && (permissions.length != 1 || grantResults.length != 1)) {
                    throw new RuntimeException("Error on requesting camera permission.");
                }
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.camera_permission_not_granted, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // cameraNeedsStart stops a repeated resume from starting the camera or asking for
        // permission twice. onPause sets it again unless the attempt has timed out or finished.
        if (cameraNeedsStart) {
            cameraNeedsStart = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                try {
                    // Camera permission has been granted, start the camera.
                    if (!timedOut) cameraView.start();
                    if (!timeoutScheduled) {
                        // Limit the time for register by 20s.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The timer thread only posts message 5. All UI changes for the
                                // timeout happen in handleMessage on the main thread.
                                if (!isFinishing()) uiHandler.sendEmptyMessage(5);
                            }
                        }, 20 * DateUtils.SECOND_IN_MILLIS);
                        timeoutScheduled = true;
                    }
                } catch (RuntimeException runtimeEx) {
                    // A RuntimeException while starting the camera or scheduling the timeout is
                    // shown as a dialog with a single OK button, and the attempt is not retried.
                    new AlertDialog.Builder(this).setTitle(getString(R.string.prompt_name))
                            .setMessage(getString(R.string.camera_initialization_failed))
                            .setPositiveButton(getResources().getString(R.string.ok_string), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // If the user denied the permission before, the rationale dialog explains and asks
                // again on OK. Otherwise the system request is made directly. Either way, the
                // result arrives in onRequestPermissionsResult.
                PermissionRationaleDialog.newInstance(R.string.camera_permission_confirmation,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION,
                        R.string.camera_permission_not_granted)
                        .show(getFragmentManager(), "dialog");
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION);
            }
        }
    }

    /**
     * Explains why a permission is needed and requests it on confirmation.
     */
    public static class PermissionRationaleDialog extends DialogFragment {

        /**
         * All inputs go into the arguments bundle rather than fields, because the framework
         * restores arguments when it recreates the fragment.
         */
        public static PermissionRationaleDialog newInstance(int messageId,
                                                            String[] permissions, int requestCode, int notGrantedMessageId) {
            PermissionRationaleDialog dialog = new PermissionRationaleDialog();
            Bundle args = new Bundle();
            args.putInt("message", messageId);
            args.putStringArray("permissions", permissions);
            args.putInt("request_code", requestCode);
            args.putInt("not_granted_message", notGrantedMessageId);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle arguments = getArguments();
            return new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setMessage(arguments.getInt("message"))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Requests the permissions with the stored request code, so the result
                            // reaches the activity's onRequestPermissionsResult. A missing array
                            // is rejected with an exception.
                            String[] permissions = arguments.getStringArray("permissions");
                            if (permissions == null) {
                                throw new IllegalArgumentException();
                            }
                            ActivityCompat.requestPermissions(getActivity(), permissions,
                                    arguments.getInt("request_code"));
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel makes no request; it only shows the not-granted message, and
                            // the camera stays off.
                            Toast.makeText(getActivity(), arguments.getInt("not_granted_message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }).create();
        }
    }
}
