// Stand-in for Google Mobile Ads' NativeAd: the assets of a native ad. The stand-in AdLoader never
// delivers one; only a test's own subclass exists.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/**
 * Only four assets exist here; the SDK's NativeAd also offers call to action, advertiser, price,
 * store, star rating and media content.
 */
public abstract class NativeAd {

    public abstract Image getIcon();

    public abstract String getBody();

    public abstract String getHeadline();

    public abstract void destroy();

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
