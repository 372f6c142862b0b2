/*
 * Handles native ad loader callbacks. Closing does nothing, and a failed load logs one analytics
 * event that leaves out the error code.
 */
package app.ads.listeners;

import e.j.a.b.analytics.FirebaseLogger;

import com.google.android.gms.ads.AdListener;
import com.dradatro.app.ads.AdmobAds;

public class NativeAdListener extends AdListener {

    public NativeAdListener(AdmobAds ads) {

    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        FirebaseLogger.getInstance().logEvent("nat_ad_load",
                "ad", "loaded fail");
    }

}
