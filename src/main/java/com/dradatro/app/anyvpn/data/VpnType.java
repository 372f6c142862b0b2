/*
 * Names three connection kinds: UDP, TCP and IKEv1.
 */
package com.dradatro.app.anyvpn.data;

/** The kinds of connection VpnManager.chooseVpnType picks from. */
public enum VpnType {
    VPN_UDP, VPN_TCP, VPN_IKEV1
}
