// Stand-in for the OpenVPN engine's remote entry of a profile (com.blinkt.openvpn.core.Connection).
package com.blinkt.openvpn.core;

/**
 * Only three fields here; the engine's Connection holds many more.
 */
public class Connection {
    public String mServerName;
    public String mServerPort;
    public boolean mUseUdp;
}
