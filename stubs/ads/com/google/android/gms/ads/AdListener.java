/*
 * Stand-in for Google Mobile Ads (not served by the registries here): only the members the app
 * calls. It serves a blank ad and answers on the main looper after the call returns.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
