package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's MediaViewListener. The stand-in's MediaView shows a
 * still image only, so it never plays media and never calls these.
 */
public interface MediaViewListener {

    void onPlay(MediaView view);

    void onVolumeChange(MediaView view, float volume);

    void onPause(MediaView view);

    void onComplete(MediaView view);

    void onEnterFullscreen(MediaView view);

    void onExitFullscreen(MediaView view);

    void onFullscreenBackground(MediaView view);

    void onFullscreenForeground(MediaView view);
}
