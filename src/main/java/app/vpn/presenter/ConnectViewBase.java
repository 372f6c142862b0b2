/*
 * Marker subtype of ConnectView that adds no methods of its own.
 */
package app.vpn.presenter;

public interface ConnectViewBase
        extends ConnectView {

}
