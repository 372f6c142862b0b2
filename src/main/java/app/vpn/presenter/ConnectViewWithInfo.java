/*
 * ConnectView that can also display location details from an IpInfo.
 */
package app.vpn.presenter;

import app.vpn.model.IpInfo;

public interface ConnectViewWithInfo
        extends ConnectView {

    void showLocation(IpInfo info);
}
