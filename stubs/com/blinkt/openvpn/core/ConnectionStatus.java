// Stand-in for the OpenVPN engine's connection levels (com.blinkt.openvpn.core.ConnectionStatus).
package com.blinkt.openvpn.core;

/**
 * Five levels only; the engine's enum has more, such as LEVEL_AUTH_FAILED.
 */
public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_WAITING_FOR_USER_INPUT,
    LEVEL_NOTCONNECTED
}
