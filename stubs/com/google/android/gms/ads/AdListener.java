// Stand-in for Google Mobile Ads' AdListener: the ad events the stand-in ad service reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() { }

    public void onAdClicked() { }

    public void onAdFailedToLoad(int errorCode) { }

    public void onAdImpression() { }

    public void onAdLeftApplication() { }

    public void onAdLoaded() { }

    public void onAdOpened() { }
}
