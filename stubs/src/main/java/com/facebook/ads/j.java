package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's MediaView listener (obfuscated name j). The stand-in's
 * MediaView shows a still image only, so it never plays media and never calls these.
 */
public interface j {

    void a(MediaView view);

    void a(MediaView view, float volume);

    void b(MediaView view);

    void c(MediaView view);

    void d(MediaView view);

    void e(MediaView view);

    void f(MediaView view);

    void g(MediaView view);
}
