/*
 * The app's contract with an ad network: one-time init, interstitials reported through a close
 * listener, and native ads. Native ads are delivered on the event bus rather than returned, then
 * inflated, bound and destroyed as opaque objects.
 */
package app.ads.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * An ad network as the app uses it: interstitials and native ads (AdmobAds implements it).
 */
public interface AdProvider {

    void init(Context context);

    /**
     * The result comes back through onClosed instead of a return value, so callers continue their
     * flow from onAdClosed.
     */
    void showInterstitial(OnAdClosedListener onClosed);

    void destroyNativeAd(Object ad);

    View createNativeAdView(LayoutInflater inflater);

    void bindNativeAd(Object ad, View view);

    /** Posts the next native ad not yet shown on the "native_01" event and loads more when few are left. */
    void showNativeAd();

    interface OnAdClosedListener {
        void onAdClosed();
    }
}
