package com.facebook.ads;

/** Stand-in for the Audience Network SDK, which cannot be had here: an ad request. */
public interface Ad {
    void destroy();
}
