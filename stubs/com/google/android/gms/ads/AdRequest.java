/*
 * Stand-in for Google Mobile Ads' AdRequest, which no package registry reached here serves. It
 * carries nothing: the stand-in InterstitialAd fetches no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
