package com.fentedex.faceid.event;

/**
 * Posted on the event bus once the interstitial native ad preload has finished.
 */
public class FaceIdEvent {
}
