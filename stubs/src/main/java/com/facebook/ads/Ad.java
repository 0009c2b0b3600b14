package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's Ad: the common type of its ads, handed back to the listeners.
 */
public interface Ad {
}
