/*
 * A ConnectView subtype that declares no methods of its own.
 */
package app.vpn.presenter;

public interface SmallNativeAdView
        extends ConnectView {

}
