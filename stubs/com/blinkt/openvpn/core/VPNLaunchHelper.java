// Stand-in for the OpenVPN engine's launch helper (com.blinkt.openvpn.core.VPNLaunchHelper).
package com.blinkt.openvpn.core;

import android.content.Context;

import com.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    /** Starts the VPN for the profile. */
    public static void startOpenVpn(VpnProfile profile, Context context) {
        // Starts no service intent, unlike the engine's helper.
        OpenVPNService.startTunnel(profile);
    }
}
