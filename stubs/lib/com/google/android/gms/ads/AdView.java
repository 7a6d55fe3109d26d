// Stand-in for Google Mobile Ads' AdView: a banner frame that never fills, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Only the layout-inflation constructor exists here; the SDK's AdView can also be made from a
 * Context alone.
 */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad network answers here: the request gets no fill and nothing is shown.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
