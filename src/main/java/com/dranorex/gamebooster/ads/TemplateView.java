/*
 * Builds a small native ad layout in code: the icon, headline and body sit in a vertical column
 * inside a NativeAdView, which this FrameLayout holds. setNativeAd fills those views and registers
 * them with the NativeAdView. destroyNativeAd releases the last ad that was set.
 */
package com.dranorex.gamebooster.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Native ad template: an icon, a headline and a body inside a NativeAdView, filled by setNativeAd.
 */
public class TemplateView extends FrameLayout {

    private final NativeAdView nativeAdView;
    private final ImageView iconView;
    private final TextView headlineView;
    private final TextView bodyView;
    private NativeAd nativeAd;

    /**
     * This is the only constructor, so the view is built from a layout. The attributes go only to
     * the superclass.
     */
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nativeAdView = new NativeAdView(context);
        iconView = new ImageView(context);
        headlineView = new TextView(context);
        bodyView = new TextView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(iconView);
        content.addView(headlineView);
        content.addView(bodyView);
        nativeAdView.addView(content);
        addView(nativeAdView);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        // An ad without an icon clears the image, so an earlier ad's icon does not stay.
        iconView.setImageDrawable(nativeAd.getIcon() == null ? null : nativeAd.getIcon().getDrawable());
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setNativeAd(nativeAd);
    }

    public void destroyNativeAd() {
        // Does nothing if no ad has been set yet.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
