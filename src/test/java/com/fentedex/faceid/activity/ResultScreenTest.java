/*
 * Robolectric tests for FaceIDResultActivity and for the ad slot on SettingsActivity, checking
 * which screen each one opens next and when an ad slot becomes visible. An ad reaches a screen in
 * one of two ways: AdLoader.fillNextLoad hands one to the next load, which happens while the
 * activity is set up, or the application holds a saved interstitial ad. Every test builds fresh
 * activities through start, so main-looper work posted during setup has already run before any
 * assertion. Back only leads on to SettingsActivity after enterAndAnimate has let the entry
 * animation finish.
 */
package com.fentedex.faceid.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.fentedex.faceid.FaceIDApplication;
import com.fentedex.faceid.R;
import com.fentedex.faceid.util.DensityUtils;
import com.fentedex.faceid.util.PrefsUtils;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    /**
     * Cast to FaceIDApplication because the saved interstitial ad is stored and read through that
     * class.
     */
    private final FaceIDApplication app = (FaceIDApplication) RuntimeEnvironment.getApplication();

    @Test
    public void withoutAdBackOpensSettingsOnceTheEntryAnimationIsDone() {
        FaceIDResultActivity result = start(FaceIDResultActivity.class);
        // Before window focus starts the entry animation, a back press must start nothing.
        result.onBackPressed();
        assertNull(shadowOf(result).getNextStartedActivity());
        // With no ad handed to the load, the slot stays GONE instead of showing an empty frame.
        assertEquals(View.GONE, result.findViewById(R.id.admob_container).getVisibility());

        enterAndAnimate(result);
        result.onBackPressed();
        // After the animation the same back press opens SettingsActivity and finishes the result
        // screen.
        assertStarted(SettingsActivity.class, result);
        assertTrue(result.isFinishing());
    }

    @Test
    public void handedGoogleAdFillsTheResultSlot() {
        // The ad has to be queued before start, because the load runs during setup and takes it
        // there.
        AdLoader.fillNextLoad(ad("Result headline"));
        FaceIDResultActivity result = start(FaceIDResultActivity.class);
        View slot = result.findViewById(R.id.admob_container);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals("Result headline", title(slot));
    }

    @Test
    public void savedInterstitialNativeAdOpensOnEntryAndIsShownOnce() {
        app.saveAdmobAppInstallAd(ad("Interstitial headline"));
        FaceIDResultActivity result = start(FaceIDResultActivity.class);
        // A saved ad makes the result screen open the interstitial activity as soon as it enters.
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(AdmobInterstitialNativeAdActivity.class.getName(), next.getComponent().getClassName());

        // Built from the captured intent, so the interstitial receives exactly what the result
        // screen sent.
        Activity interstitial = Robolectric.buildActivity(AdmobInterstitialNativeAdActivity.class, next).setup().get();
        assertEquals("Interstitial headline", title(interstitial.findViewById(R.id.fl_ad_container)));
        // Showing the ad takes it out of the application, which is why it is shown only once.
        assertNull(app.getInterstitialNativeAd());
        interstitial.findViewById(R.id.iv_close).performClick();
        assertTrue(interstitial.isFinishing());

        // Leaving the interstitial does not skip the entry animation; back still waits for it.
        enterAndAnimate(result);
        result.onBackPressed();
        assertStarted(SettingsActivity.class, result);
    }

    @Test
    public void homeSlotStaysHiddenWithoutFillAndShowsAHandedAd() {
        // The daily report has gone today: no report thread outlives the test.
        PrefsUtils.getAppPreferences(app).edit().putInt("used_day", DensityUtils.getCurrentDay()).commit();
        SettingsActivity home = start(SettingsActivity.class);
        assertEquals(View.GONE, home.findViewById(R.id.admob_container).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fb_nativeAdContainer).getVisibility());

        AdLoader.fillNextLoad(ad("Home headline"));
        // A fresh activity is needed, because the ad load happens only when the activity is
        // created.
        home = start(SettingsActivity.class);
        View slot = home.findViewById(R.id.admob_container);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals("Home headline", title(slot));
    }

    private <T extends Activity> T start(Class<T> type) {
        // setup() drives the activity through create, start and resume; idle() then runs the tasks
        // it posted to the main looper.
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Window focus starts the entry animation; its chain takes 2.3 s. */
    private static void enterAndAnimate(FaceIDResultActivity result) {
        result.onWindowFocusChanged(true);
        // Idling 2500 ms leaves a 200 ms margin past the end of the animation chain.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
    }

    private static NativeAppInstallAd ad(String headline) {
        // The two ColorDrawables only fill the drawable arguments; the tests check the headline
        // alone.
        return new NativeAppInstallAd(headline, "Body", "Install", new ColorDrawable(), new ColorDrawable());
    }

    private static String title(View slot) {
        // The title is looked up inside the given container, so it proves the ad was bound into
        // that slot and no other.
        return ((TextView) slot.findViewById(R.id.nativeAdTitle)).getText().toString();
    }

    private static void assertStarted(Class<?> type, Activity from) {
        // getNextStartedActivity removes the intent it returns, so a second call checks the next
        // start; when nothing was started it returns null and this line throws.
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }
}
