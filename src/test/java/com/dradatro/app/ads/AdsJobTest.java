/*
 * Checks the ad flow through the AdmobAds provider that NativeAdManager holds for the whole JVM.
 * initAds clears the provider's context and prefetched ads and reruns init, so each test starts as
 * a new process would. adsJob walks a user to the main screen and checks the native card's view
 * against the shown ad. It then runs the card's scheduled refresh by hand, shows interstitials,
 * and checks the analytics events logged since the test began. The second test drives
 * destroyNativeAd's reload threshold directly.
 */
package com.dradatro.app.ads;

import static com.dradatro.app.anyvpn.HostApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dradatro.app.anyvpn.ui.SplashActivity;
import com.dradatro.app.anyvpn.ui.home.MainActivity;
import com.dradatro.app.anyvpn.ui.home.SmallNativeAdFragment;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wazirllc.canadavpnpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.ads.NativeAdManager;
import app.vpn.connection.VpnManager;
import e.j.a.b.analytics.FirebaseLogger;

/** Ads: the Application's ad init, the native ad card on the main screen, interstitials, analytics. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {
    /**
     * This provider's state survives from test to test, which is why each test calls initAds
     * first.
     */
    private final AdmobAds ads = (AdmobAds) NativeAdManager.instance.provider;

    /** The ads as the Application's init leaves them in a new process (AdmobAds lives for the whole JVM). */
    private void initAds() {
        ads.context = null;
        // Clearing the pool keeps native ads left by an earlier test from satisfying the wait
        // below.
        ads.pendingHolders.clear();
        NativeAdManager.instance.init(RuntimeEnvironment.getApplication());
        // The wait also needs the loader idle, so later isLoading checks see only loads started
        // afterwards.
        assertTrue(waitFor(() -> ads.interstitialAd.isLoaded() && !ads.pendingHolders.isEmpty()
                && !ads.adLoader.isLoading(), 5000));
    }

    private static boolean logged(List<FirebaseAnalytics.Event> events, String name, String param, String value) {
        // value.equals is used rather than the parameter's equals, so an event lacking the
        // parameter simply does not match.
        return events.stream().anyMatch(e -> e.name.equals(name) && value.equals(e.params.getString(param)));
    }

    @Test
    public void adsJob() {
        List<FirebaseAnalytics.Event> all = FirebaseLogger.getInstance().analytics.events;
        // Events before this index belong to earlier tests; only the tail from here is checked at
        // the end.
        int from = all.size();
        initAds(); // an interstitial loaded, native ads prefetched
        Robolectric.buildActivity(SplashActivity.class).setup();
        VpnManager.INSTANCE.permitted = false; // the main screen would connect; the card does not need it
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Restored at once so later tests and screens still connect.
        VpnManager.INSTANCE.permitted = true;
        SmallNativeAdFragment card = (SmallNativeAdFragment) main.get().getSupportFragmentManager()
                .findFragmentById(R.id.home_native_ad);
        // The card adds one ad view once a prefetched ad reaches it.
        assertTrue(waitFor(() -> card.adNativeContainer.getChildCount() == 1, 5000));
        View ad = card.adNativeContainer.getChildAt(0);
        UnifiedNativeAd shown = ((AdmobAds.NativeAdHolder) card.nativeAd).nativeAd;
        assertEquals(shown.getHeadline(), ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.ad_price).getVisibility()); // no price
        assertEquals(View.GONE, ad.findViewById(R.id.ad_app_icon).getVisibility()); // no icon
        // the refresh due in 3 minutes, run now: the next ad replaces the card's, which is destroyed
        ScheduledThreadPoolExecutor refresh = (ScheduledThreadPoolExecutor) card.refreshExecutor;
        // The queue head is the refresh tick, and its delay of over 170 seconds shows it was
        // scheduled about 3 minutes out. Removing it before running it by hand keeps the executor
        // from running it again.
        Runnable tick = refresh.getQueue().peek();
        assertTrue(((Delayed) tick).getDelay(TimeUnit.SECONDS) > 170);
        refresh.remove(tick);
        tick.run();
        assertNotSame(shown, ((AdmobAds.NativeAdHolder) card.nativeAd).nativeAd);
        assertTrue(shown.destroyed);
        main.pause(); // the card stops listening for ads
        // interstitial: a loaded ad is shown and calls back on close (then reloads); none loaded calls back at once
        int[] closed = {0, 0};
        // The first call finds an ad loaded and calls back only on close. The second finds none
        // and calls back at once, so closed[1] is 1 before the first closes.
        ads.showInterstitial(() -> closed[0]++);
        ads.showInterstitial(() -> closed[1]++);
        assertEquals(1, closed[1]);
        assertTrue(waitFor(() -> closed[0] == 1 && ads.interstitialAd.isLoaded(), 5000));
        // A view of the shared event list, limited to this test's events.
        List<FirebaseAnalytics.Event> events = all.subList(from, all.size());
        assertTrue(logged(events, "any_vpn", "event", "enter"));
        assertTrue(logged(events, "nat_ad_show", "ad", "loaded"));
        assertTrue(logged(events, "inter_ad_close", "ad", "closed"));
    }

    @Test
    public void destroyNativeAdReloadsWhenAtMostOneIsLeft() {
        initAds();
        // Starting from an empty pool makes the counts exact: three held ads.
        ads.pendingHolders.clear();
        AdmobAds.NativeAdHolder[] held = new AdmobAds.NativeAdHolder[3];
        for (int i = 0; i < 3; i++) ads.pendingHolders.add(held[i] = new AdmobAds.NativeAdHolder(new UnifiedNativeAd()));
        // A null holder is accepted and removes nothing, as the counts below show.
        ads.destroyNativeAd(null);
        ads.destroyNativeAd(held[0]);
        assertTrue(held[0].nativeAd.destroyed);
        // Loading starts only when at most one holder remains: one destroy leaves two and the
        // loader stays idle, while a second leaves one and starts it.
        assertFalse(ads.adLoader.isLoading()); // two left
        ads.destroyNativeAd(held[1]);
        assertTrue(ads.adLoader.isLoading()); // one left: load more
        assertEquals(1, ads.pendingHolders.size());
        // Emptied so these bare holders do not reach later tests.
        ads.pendingHolders.clear();
    }
}
