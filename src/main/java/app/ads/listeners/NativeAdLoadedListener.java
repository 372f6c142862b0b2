/*
 * Wraps each loaded unified native ad in a holder, queues it on the shared AdmobAds instance, and
 * logs which path was taken. While the loader still reports loading, the ad is only logged and
 * never kept.
 */
package app.ads.listeners;

import e.j.a.b.analytics.FirebaseLogger;
import app.vpn.event.EventBus;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.dradatro.app.ads.AdmobAds;

public class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    public final AdmobAds ads;

    public NativeAdLoadedListener(AdmobAds ads) {
        this.ads = ads;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        String event;
        if (ads.adLoader.isLoading()) {
            event = "nat_ad_loading";
        } else {
            AdmobAds.NativeAdHolder holder = new AdmobAds.NativeAdHolder(unifiedNativeAd);

            // Only the first holder, arriving while the queue is empty, is posted on the event
            // bus. It also triggers one more load request.
            if (ads.pendingHolders.isEmpty()) {
                EventBus.instance.post("native_01", holder);
                ads.adLoader.loadAd(new AdRequest.Builder().build());
            }

            ads.pendingHolders.add(holder);
            event = "nat_ad_show";
        }

        FirebaseLogger.getInstance().logEvent(event,
                "ad", "loaded");
    }
}
