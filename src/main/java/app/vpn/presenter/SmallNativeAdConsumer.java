/*
 * Bus subscriber that passes every delivered event, unchanged and untyped, to the small native ad
 * fragment's showNativeAd, and reports delivery errors to EventBusErrors with itself as source.
 */
package app.vpn.presenter;

import com.dradatro.app.anyvpn.ui.home.SmallNativeAdFragment;

import app.vpn.event.EventBus;
import app.vpn.event.EventBusErrors;

public final class SmallNativeAdConsumer
        implements EventBus.Subscriber {
    private final SmallNativeAdFragment fragment;

    public SmallNativeAdConsumer(SmallNativeAdFragment smallNativeAdFragment) {
        this.fragment = smallNativeAdFragment;
    }

    @Override
    public void onError(Throwable throwable) {
        EventBusErrors.onError(this, throwable);
    }

    @Override
    public final void accept(Object o) {
        fragment.showNativeAd(o);
    }
}
