/*
 * Native ad view that supplies the custom_native layout to its base class and hides itself at
 * construction when the user is VIP.
 */
package com.dranorex.gamebooster.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.dranorex.gamebooster.R;

import app.VipManager;
import ads.nativead.BaseNativeAdView;

public class CustomNativeAds extends BaseNativeAdView {

    public CustomNativeAds(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A failing VIP lookup is only printed, so the view stays visible.
        try {
            if (VipManager.getInstance().isVip())
                setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getLayoutID() {
        return R.layout.custom_native;
    }
}
