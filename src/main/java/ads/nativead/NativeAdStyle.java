package ads.nativead;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

/**
 * Display settings for a native ad. The Builder can set only the background. Sizes stay 0 and
 * typefaces stay null unless the public fields are assigned directly.
 */
public class NativeAdStyle {
    /*****
     *** Background of the NativeAd.
     */
    public ColorDrawable background;
    public ColorDrawable getBackground() { return background;}

    public float getBodySize() {
        return bodySize;
    }

    public float getButtonSize() {
        return buttonSize;
    }

    public float getCaptionSize() {
        return captionSize;
    }

    public float getTitleSize() {
        return titleSize;
    }

    public Typeface getBodyTypeface() {
        return bodyTypeface;
    }

    public Typeface getButtonTypeface() {
        return buttonTypeface;
    }

    public Typeface getCaptionTypeface() {
        return captionTypeface;
    }

    public Typeface getTitleTypeface() {
        return titleTypeface;
    }

    public float bodySize;

    public float buttonSize;

    public float captionSize;

    public float titleSize;

    public Typeface bodyTypeface;

    public Typeface buttonTypeface;

    public Typeface captionTypeface;

    public Typeface titleTypeface;

    /**
     * NativeAdStyle.Builder provides a helper class for constructing a style object.
     */
    public static class Builder {
        public NativeAdStyle style = new NativeAdStyle();

        /**
         * Sets the background of the native ad.
         * @param color background
         * @return this Builder
         */
        public Builder setBackground(ColorDrawable color) {
            style.background = color;
            return this;
        }

        /**
         * Build a style object
         * @return Style
         */
        public NativeAdStyle build() {
            // Returns the builder's own instance, not a copy. Later setBackground calls on the
            // same builder change a style that was already built.
            return style;
        }
    }
}

