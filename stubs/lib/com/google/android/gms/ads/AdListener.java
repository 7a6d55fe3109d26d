// Stand-in for Google Mobile Ads' AdListener: callbacks of an ad load, empty by default.
package com.google.android.gms.ads;

/**
 * Only two callbacks exist here; the SDK's AdListener also has onAdClicked, onAdClosed, onAdOpened
 * and onAdImpression.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
