/*
 * Stand-in for Google Mobile Ads' AdListener, which no package registry reached here serves:
 * the callbacks that the stand-in InterstitialAd makes, each doing nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
