package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdListener (native ads): loaded, failed, clicked, impression.
 */
public interface AdListener {

    /** The ad loaded. */
    void a(Ad ad);

    void onError(Ad ad, AdError error);

    /** The ad was clicked. */
    void b(Ad ad);

    /** The ad logged an impression. */
    void c(Ad ad);
}
