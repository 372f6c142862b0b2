/*
 * Single entry point to native ads. Each method forwards to one AdmobAds instance held in
 * provider, which is created with the class and shared by every caller through instance. init is
 * the only call that hands the provider a Context.
 */
package app.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.ads.core.AdProvider;

import com.dradatro.app.ads.AdmobAds;

/**
 * The app's one ad provider; screens reach it through {@link #instance}.
 */
public final class NativeAdManager {

    public static final NativeAdManager instance = new NativeAdManager();

    public final AdProvider provider = new AdmobAds();

    public void init(Context context) {
        provider.init(context);
    }

    /**
     * Nothing is returned here. Per AdProvider, showNativeAd delivers ads by posting them on the
     * event bus, so screens get them by listening there.
     */
    public void loadAd() {
        provider.showNativeAd();
    }

    /**
     * Ads travel as plain Object, so callers can pass one from the event through to bindAdView and
     * destroyAd without touching the ad network's own types.
     */
    public void destroyAd(Object ad) {
        provider.destroyNativeAd(ad);
    }

    public View createAdView(LayoutInflater inflater) {
        return provider.createNativeAdView(inflater);
    }

    public void bindAdView(Object ad, View view) {
        provider.bindNativeAd(ad, view);
    }
}
