package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's InterstitialAdListener. The stand-in calls only
 * a(Ad) (loaded) and a(Ad, AdError) (failed); b..e(Ad) are the SDK's other events, kept for the callers.
 */
public interface InterstitialAdListener {

    void a(Ad ad);

    void a(Ad ad, AdError error);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
