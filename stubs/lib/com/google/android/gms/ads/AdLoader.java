// Stand-in for Google Mobile Ads' AdLoader: a native ad request that never fills. Each load reports
// onAdFailedToLoad (no fill) to its AdListener on the main looper; the native ad listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {

    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    /**
     * Always false here, whereas the SDK's loader answers true while a request is in progress.
     */
    public boolean isLoading() {
        return false;
    }

    public static class Builder {
        private AdListener adListener;

        /**
         * The context and ad unit id are ignored here, since no request is ever sent.
         */
        public Builder(Context context, String adUnitId) {
        }

        /**
         * No native ad is ever delivered, so the listener is not kept.
         */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
