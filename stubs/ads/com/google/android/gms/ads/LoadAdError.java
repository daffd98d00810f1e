/*
 * Stand-in for Google Mobile Ads (not served by the registries here): only the members the app
 * calls. It serves a blank ad and answers on the main looper after the call returns.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
