/*
 * Hosts a small native ad card. On resume it subscribes to "native_01" events and asks
 * NativeAdManager to load an ad. Each delivered ad destroys and replaces the previous one and is
 * inflated into the card container. A single-thread scheduler started in onReady requests a new
 * load every three minutes on the UI thread until onDetach shuts it down. The subscription is
 * dropped on pause, and the last ad is destroyed in onDestroy.
 */
package com.dradatro.app.anyvpn.ui.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import butterknife.BindView;

import com.wazirllc.canadavpnpro.R;

import app.ads.NativeAdManager;
import app.vpn.base.BaseMvpFragment;
import app.vpn.base.BasePresenter;
import app.vpn.model.UserInfo;
import app.vpn.presenter.SmallNativeAdView;
import app.vpn.presenter.ConnectViews;
import app.vpn.event.EventBus;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SmallNativeAdFragment extends BaseMvpFragment implements SmallNativeAdView {

    @BindView(R.id.ad_native_container)
    public CardView adNativeContainer;
    public Object nativeAd;
    /**
     * One worker thread is enough because it only hands load requests to the UI thread; the field
     * becomes null after shutdown in onDetach.
     */
    public ScheduledExecutorService refreshExecutor = new ScheduledThreadPoolExecutor(1);
    public Disposable nativeSubscription;
    public BasePresenter presenter;

    public static SmallNativeAdFragment newInstance() {
        return new SmallNativeAdFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ad_fragment_home_native_card;
    }

    @Override
    public void onReady() {
        // The first run comes 3 minutes after onReady, then one every 3 minutes; a tick with no
        // attached activity does nothing.
        refreshExecutor.scheduleAtFixedRate(() -> {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    NativeAdManager.instance.loadAd();
                });
            }
        }, 3, 3, TimeUnit.MINUTES);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public BasePresenter createPresenter() {
        presenter = new BasePresenter<>();
        return presenter;
    }

    @Override
    public void onDisconnected() {
        ConnectViews.showView(this);
    }

    @Override
    public void onStateChanged(int state) {
        ConnectViews.showState(this, state);
    }

    @Override
    public void onConfigLoaded(UserInfo userInfo) {
        ConnectViews.showConfig(this, userInfo);
    }

    @Override
    public void showMessage(String download, String upload) {
        ConnectViews.showText(this, download, upload);
    }

    public void showNativeAd(Object nativeAd) {
        // A null ad leaves the ad already shown in place.
        if (nativeAd == null) {
            return;
        }
        // The previous ad is destroyed before the field is overwritten, so only the newest one is
        // retained; on the first call this.nativeAd is still null.
        NativeAdManager.instance.destroyAd(this.nativeAd);
        this.nativeAd = nativeAd;
        View adView = NativeAdManager.instance.createAdView(getLayoutInflater());
        // If no view can be created, the new ad is stored but not shown, and the container keeps
        // its previous content.
        if (adView == null) {
            return;
        }
        NativeAdManager.instance.bindAdView(nativeAd, adView);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Removing the children first keeps at most one ad view in the card.
        adNativeContainer.removeAllViews();
        adNativeContainer.addView(adView, layoutParams);
        // This cast requires the card's parent to be a FrameLayout; the dp8 top margin is applied
        // only once an ad has been shown.
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) adNativeContainer.getLayoutParams();
        layoutParams2.topMargin = (int) getResources().getDimension(R.dimen.dp8);
    }

    @Override
    public void onDestroy() {
        EventBus.instance.removeCallbacks(nativeSubscription);
        NativeAdManager.instance.destroyAd(nativeAd);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // The null check covers a repeated onDetach after the field was cleared.
        if (refreshExecutor != null) {
            refreshExecutor.shutdownNow();
        }
        refreshExecutor = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Ads delivered while paused are not shown; onResume subscribes again.
        EventBus.instance.removeCallbacks(nativeSubscription);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered before loadAd is called, so an ad delivered during that call
        // can reach showNativeAd.
        nativeSubscription = EventBus.instance.addEventListener("native_01", this::showNativeAd);
        NativeAdManager.instance.loadAd();
    }
}
