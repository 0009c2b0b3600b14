/*
 * Keeps app-wide state in the Application object. On its first ever start it stores the launch
 * time in the app preferences. Its fields hold loaded native and interstitial ads from the
 * Facebook and Google ad libraries, so one screen can load an ad and a later screen can show it.
 * The fields are plain references with no locking. The interstitial native slot is filled through
 * the save methods, read by AdmobInterstitialNativeAdActivity and emptied after display. The other
 * ads change only through their setters.
 */
package com.fentedex.faceid;

import android.app.Application;
import android.content.SharedPreferences;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.fentedex.faceid.util.PrefsUtils;

/**
 * Records the first launch time and holds the ads loaded on one screen for the next one.
 */
public class FaceIDApplication extends Application {
    private NativeAd facebookNativeAd;
    private NativeAppInstallAd admobAppInstallAd;
    private NativeContentAd admobContentAd;
    private InterstitialAd facebookInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd admobInterstitialAd;
    // The interstitial native ad slot, shown full screen by AdmobInterstitialNativeAdActivity.
    private NativeAppInstallAd interstitialNativeAd;
    /**
     * The content ad kept for the same slot. The display activity uses it only when no app install
     * ad is held.
     */
    private NativeContentAd fallbackInterstitialNativeAd;

    @Override
    public void onCreate() {
        super.onCreate();
        // Written once; the daily report reads it to tell a new user.
        SharedPreferences prefs = PrefsUtils.getAppPreferences(this);
        if (!prefs.contains("first_launch_time")) {
            // commit writes synchronously, so the stored time is on disk before onCreate returns.
            prefs.edit().putLong("first_launch_time", System.currentTimeMillis()).commit();
        }
    }

    public NativeAd getFacebookNativeAd() {
        return facebookNativeAd;
    }

    public void setFacebookNativeAd(NativeAd ad) {
        facebookNativeAd = ad;
    }

    public NativeAppInstallAd getAdmobAppInstallAd() {
        return admobAppInstallAd;
    }

    public void setAdmobAppInstallAd(NativeAppInstallAd ad) {
        admobAppInstallAd = ad;
    }

    public NativeContentAd getAdmobContentAd() {
        return admobContentAd;
    }

    public void setAdmobContentAd(NativeContentAd ad) {
        admobContentAd = ad;
    }

    public InterstitialAd getFacebookInterstitialAd() {
        return facebookInterstitialAd;
    }

    public void setFacebookInterstitialAd(InterstitialAd ad) {
        facebookInterstitialAd = ad;
    }

    public com.google.android.gms.ads.InterstitialAd getAdmobInterstitialAd() {
        return admobInterstitialAd;
    }

    public void setAdmobInterstitialAd(com.google.android.gms.ads.InterstitialAd ad) {
        admobInterstitialAd = ad;
    }

    /** Keeps an app install ad for the interstitial native ad slot. */
    public void saveAdmobAppInstallAd(NativeAppInstallAd ad) {
        interstitialNativeAd = ad;
    }

    /** Keeps a content ad for the interstitial native ad slot. */
    public void saveAdmobContentAd(NativeContentAd ad) {
        fallbackInterstitialNativeAd = ad;
    }

    public NativeAppInstallAd getInterstitialNativeAd() {
        return interstitialNativeAd;
    }

    public NativeContentAd getFallbackInterstitialNativeAd() {
        return fallbackInterstitialNativeAd;
    }

    /** Empties the interstitial native ad slot once its ad has been shown. */
    public void clearInterstitialNativeAds() {
        // Both are cleared together, so a content ad held as fallback is dropped even when the app
        // install ad was the one shown.
        interstitialNativeAd = null;
        fallbackInterstitialNativeAd = null;
    }
}
