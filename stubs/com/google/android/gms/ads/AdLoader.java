// Stand-in for Google Mobile Ads' AdLoader: each loadAd hands one stand-in native ad to the loaded-listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
    private AdListener adListener;
    private boolean loading;
    public int served;

    private AdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        // No network request: the ad is built locally on the next main-loop turn, whereas Google
        // Mobile Ads fetches it from its servers.
        handler.post(() -> {
            loading = false;
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (adListener != null) adListener.onAdFailedToLoad(1); // invalid request
                return;
            }
            served++;
            UnifiedNativeAd ad = new UnifiedNativeAd();
            ad.headline = "Ad " + served;
            ad.body = "Stand-in native ad for " + adUnitId;
            ad.callToAction = "Open";
            ad.advertiser = "Stand-in advertiser";
            if (loadedListener != null) loadedListener.onUnifiedNativeAdLoaded(ad);
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public static class Builder {
        private final AdLoader loader;

        public Builder(Context context, String adUnitId) {
            loader = new AdLoader(adUnitId);
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            loader.loadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            loader.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            // The options are ignored here; the real builder applies them to loaded ads.
            return this;
        }

        public AdLoader build() {
            return loader;
        }
    }
}
