// Stand-in for the OpenVPN engine's Application base class (com.blinkt.openvpn.core.ICSOpenVPNApplication).
package com.blinkt.openvpn.core;

import android.app.Application;

/**
 * No onCreate here, so the engine's start-up setup never runs.
 */
public class ICSOpenVPNApplication extends Application {
    /** Set once the splash screen has run in this process. */
    public static boolean launched;
}
