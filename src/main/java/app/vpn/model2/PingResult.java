/*
 * Holds one latency value in a public field, with no logic.
 */
package app.vpn.model2;

public class PingResult {
    public int latency;
}
