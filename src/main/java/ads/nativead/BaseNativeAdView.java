/*
 * Frame that hosts a native ad template, stays hidden until the Mobile Ads SDK reports a loaded
 * ad, and requests an ad on attach while isIpaSuccess returns false. The subclass chooses the
 * template's layout through getLayoutID. The constructor calls initialize, which inflates the
 * template through createAdView and builds the AdLoader. The loader's callbacks fill the template
 * and switch this frame's visibility. Detaching destroys the ad held by the template, and
 * setTypeAds rebuilds the template for a new layout.
 */
package ads.nativead;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.dranorex.gamebooster.R;
import com.dranorex.gamebooster.ads.TemplateView;

import app.purchase.PurchaseManager;

public abstract  class BaseNativeAdView extends FrameLayout {

    public TemplateView templateView;
    public AdLoader adLoader;
    public String adUnitId;
    public int adType = 0;

    /**
     * initialize runs inside this constructor, so a subclass's getLayoutID is called before that
     * subclass's own field initializers run and must not depend on them.
     */
    public BaseNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public View createAdView(Context context, String adUnitId) {
        // Inflated without a parent so this frame decides where it is attached.
        this.templateView = (TemplateView) LayoutInflater.from(getContext()).inflate(getLayoutID(), null, false);
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).setClickToExpandRequested(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setRequestMultipleImages(true).setVideoOptions(videoOptions).build();
        // The loader built here requests nothing until loadAd; video starts muted and multiple
        // images are requested for each native ad.
        this.adLoader = new AdLoader.Builder(getContext(), adUnitId).withNativeAdOptions(adOptions).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                ColorDrawable defaultBackground = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.colorPrimary));

                // The style is built but not applied to the template.
                new NativeAdStyle.Builder().setBackground(defaultBackground).build();
                // Hands the loaded ad to the template, which keeps it until destroyNativeAd runs
                // on detach.
                templateView.setNativeAd(ad);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // A failed load hides the whole frame, so no empty template space is left in the
                // layout.
                setVisibility(GONE);
            }

            // load lai hien thi
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    // Reveals the frame that initialize hid; an exception here is printed and
                    // ignored.
                    setVisibility(VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).build();
        return this.templateView;

    }

    public void initialize() {
        // Starts hidden so nothing shows before the first successful load; calling this again
        // without removeAllViews would add a second template, which is why setTypeAds clears the
        // views first.
        setVisibility(GONE);
        this.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        addView(createAdView(getContext(), this.adUnitId));
    }

    public final void loadAd() {
        try {
            // Exceptions are printed and swallowed, so a failed request leaves the frame hidden.
            this.adLoader.loadAd(new AdRequest.Builder().build());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // A thrown exception skips the request; because this runs on every attach, a frame
            // that is detached and then reattached requests a fresh ad.
            if(!PurchaseManager.Companion.getInstance().isIpaSuccess(getContext())) {
                loadAd();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            Log.d("BaseCustomeNativeAds", "destroy");
            // Guarded because detach can follow an initialize whose inflation did not set a
            // template.
            if (this.templateView != null) {
                this.templateView.destroyNativeAd();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * adType is stored before initialize, so getLayoutID can read it when the template is inflated
     * again. The new template replaces the old one, and an attached frame requests its ad at once.
     */
    public void setTypeAds(int type) {
        this.adType = type;
        removeAllViews();
        initialize();
        if (isAttachedToWindow() && !PurchaseManager.Companion.getInstance().isIpaSuccess(getContext())) {
            loadAd();
        }
    }

    public abstract int getLayoutID();
}
