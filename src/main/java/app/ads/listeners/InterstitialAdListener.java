/*
 * Logs an analytics event through the FirebaseLogger singleton for each interstitial ad lifecycle
 * callback from the mobile ads SDK. Closing an ad does more than log: it first notifies the
 * optional close listener held by the shared AdmobAds instance, then starts loading the next
 * interstitial.
 */
package app.ads.listeners;

import e.j.a.b.analytics.FirebaseLogger;
import app.ads.core.AdProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.dradatro.app.ads.AdmobAds;

public class InterstitialAdListener extends AdListener {

    public final AdmobAds ads;

    public InterstitialAdListener(AdmobAds ads) {
        this.ads = ads;
    }

    @Override
    public void onAdClosed() {
        // The listener is optional. It is read once into a local so the null check and the call
        // see the same value, and it is skipped when null.
        AdProvider.OnAdClosedListener listener = ads.listener;
        if (listener != null) {
            listener.onAdClosed();
        }

        // Starts a new load with a default request as soon as the current interstitial closes.
        // Only after that is the close logged.
        ads.interstitialAd.loadAd(new AdRequest.Builder().build());
        FirebaseLogger.getInstance().logEvent("inter_ad_close",
                "ad", "closed");
    }

    @Override
    public void onAdClicked() {
        FirebaseLogger.getInstance().logEvent("inter_ad_clicked",
                "ad", "clicked");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        FirebaseLogger.getInstance().logEvent("inter_ad_fail",
                "ad", "failed:" + errorCode);
    }

    @Override
    public void onAdImpression() {
        FirebaseLogger.getInstance().logEvent("inter_ad_show",
                "ad", "impression");
    }

    @Override
    public void onAdLeftApplication() {
        FirebaseLogger.getInstance().logEvent("inter_ad",
                "ad", "left");
    }

    @Override
    public void onAdLoaded() {
        FirebaseLogger.getInstance().logEvent("inter_ad",
                "ad", "loaded");
    }

    @Override
    public void onAdOpened() {
        FirebaseLogger.getInstance().logEvent("inter_ad_open",
                "ad", "opend");
    }

}
