/*
 * Implements the AdProvider contract on top of Google Mobile Ads. init initializes the SDK, starts
 * loading one interstitial and builds an AdLoader that prefetches a native ad; both get listener
 * objects that receive this instance. Native ads wait in pendingHolders. showNativeAd posts the
 * first unrendered holder on the EventBus, createNativeAdView inflates the ad layout, bindNativeAd
 * fills that layout from a holder and marks it rendered, and destroyNativeAd releases a holder.
 * showNativeAd and destroyNativeAd both request another native ad whenever one or fewer holders
 * remain, so a small supply stays loaded ahead of demand.
 */
package com.dradatro.app.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dradatro.app.anyvpn.utils.proguard.IClassName;
import com.wazirllc.canadavpnpro.R;

import app.ads.core.AdProvider;
import app.ads.listeners.InterstitialAdListener;
import app.ads.listeners.NativeAdListener;
import app.ads.listeners.NativeAdLoadedListener;

import app.vpn.util.HttpClient;
import app.vpn.event.EventBus;

import java.util.ArrayDeque;

public final class AdmobAds implements AdProvider, IClassName {

    public Context context;
    /**
     * Queue of loaded native ads, searched in insertion order. The capacity of 5 only sizes the
     * initial array, because ArrayDeque grows as needed. destroyNativeAd matches entries by
     * identity.
     */
    public ArrayDeque<NativeAdHolder> pendingHolders = new ArrayDeque<>(5);

    private final String INTERSTITIAL_AD_UNIT = "ca-app-pub-0000000000000000/1111111111";
    public InterstitialAd interstitialAd;

    private final String NATIVE_AD_UNIT = "ca-app-pub-0000000000000000/2222222222";
    public AdLoader adLoader;

    /**
     * Pairs one loaded ad with a flag, so that showNativeAd skips ads already bound to a view.
     */
    public static class NativeAdHolder {
        public UnifiedNativeAd nativeAd;
        public boolean rendered;
        public NativeAdHolder(UnifiedNativeAd nativeAd) { this.nativeAd = nativeAd; }
    }

    @Override
    public void init(Context context) {
        // A second init call returns here, so the SDK, the interstitial and the loader are set up
        // only once and the first context is kept.
        if (this.context != null) { return; }
        this.context = context;

        // The app id comes from manifest meta-data read through HttpClient.appContext, not the
        // context passed in. Any failure, such as missing meta-data, is swallowed and leaves appId
        // null, which is then passed on as an empty string.
        String appId = null;
        try {
            PackageInfo appInfo =
                    HttpClient.appContext.getPackageManager()
                    .getPackageInfo(HttpClient.appContext.getPackageName(), PackageManager.GET_META_DATA);
            appId = appInfo.applicationInfo.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
        } catch (Throwable ignore) { }

        MobileAds.initialize(this.context, appId == null ? "" : appId);

        // load inter ad
        interstitialAd = new InterstitialAd(this.context);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT);
        interstitialAd.loadAd(buildAdRequest());
        interstitialAd.setAdListener(new InterstitialAdListener(this));

        // create adLoader for native ad
        adLoader = new AdLoader.Builder(this.context, NATIVE_AD_UNIT)
                .forUnifiedNativeAd(new NativeAdLoadedListener(this))
                .withAdListener(new NativeAdListener(this))
                .withNativeAdOptions(new NativeAdOptions.Builder()
                                     .build())
                .build();

        // prefetch native ads
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Builds a plain request with no targeting. The other loads build the same request inline.
     */
    public final AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    @Override
    public void showInterstitial(AdProvider.OnAdClosedListener onClosed) {
        // With no interstitial ready, the caller's callback runs at once so its flow is not
        // blocked. A new load then starts, so a later call can show the ad.
        if (null == interstitialAd || !interstitialAd.isLoaded()) {
            if (onClosed!= null) { onClosed.onAdClosed(); }
            // load ad & play in next time
            if (null != interstitialAd) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
            return;
        }

        // Only one pending close callback is kept, so a second show before the first ad closes
        // replaces it.
        listener = onClosed;
        interstitialAd.show();

    }
    // callback run when the shown interstitial is closed
    public AdProvider.OnAdClosedListener listener;

    @Override
    public void destroyNativeAd(Object ad) {
        if (null == ad) { return; }

        // Matches by reference. The break right after remove ends the loop, so the iterator never
        // advances over the changed deque.
        for (NativeAdHolder holder : pendingHolders) {
            if (holder == ad) {
                pendingHolders.remove(holder);
                holder.nativeAd.destroy();
                break;
            }
        }

        // The refill runs even when the ad was not found. For example, with 2 holders, destroying
        // one leaves 1 and starts a new load.
        if (pendingHolders.size() <= 1) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public View createNativeAdView(LayoutInflater inflater) { // return adView
        // A null inflater gives a null view instead of an exception.
        if (inflater == null) { return null; }

        // Inflated without a parent. bindNativeAd casts the view it receives to
        // UnifiedNativeAdView, so this layout's root must be that type.
        View nativeAdView = inflater.inflate(R.layout.admob_ad_layout, null);
        return nativeAdView;
    }

    @Override
    public void bindNativeAd(Object ad, View view) {
        // The ad must be a NativeAdHolder, or the cast throws. It is flagged rendered before any
        // view work, so showNativeAd will not offer it again even if binding fails later.
        NativeAdHolder nah = (NativeAdHolder) ad;
        nah.rendered = true;
        UnifiedNativeAd nativeAd = nah.nativeAd;

        // populate view
        UnifiedNativeAdView adView = (UnifiedNativeAdView) view;

        // Every asset view is registered before setNativeAd, so the SDK knows which child views
        // belong to which asset.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Missing optional text assets are made INVISIBLE, which keeps their layout space. A
        // missing icon uses GONE instead and removes its space.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called last, after every asset view has been filled, to attach the ad to the populated
        // view.
        adView.setNativeAd(nativeAd);

        // media view: video events can be observed here
        VideoController vc = nativeAd.getVideoController();

        // The registered callback only calls super, so video end changes nothing here.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    @Override
    public void showNativeAd() {
        // Takes the first unrendered holder in queue order. If every holder is rendered, nothing
        // is posted, but the refill check below still runs.
        NativeAdHolder nah = null;
        for (NativeAdHolder holder : pendingHolders) {
            if (!holder.rendered) { nah = holder; break; }
        }
        if (nah != null) {
            // Posts the holder itself rather than the UnifiedNativeAd, because that is the object
            // bindNativeAd and destroyNativeAd expect.
            EventBus.instance.post("native_01", nah);
        }

        // An empty queue also triggers a load, so the first call with no ads starts fetching one.
        if (pendingHolders.size() <= 1) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }
}
