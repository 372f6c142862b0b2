package app.vpn.base;

/**
 * Marker for views that can receive speed updates; ConnectPresenter.speedCallback holds one.
 */
public interface SpeedCallback {
}
