/*
 * Describes one server with a port array per protocol and tracks failed ports by appending
 * "_invalid" to entries in place. getUnusedPort marks the current port and returns the next usable
 * one. getAllInvalidPorts later collects the marked ports with the suffix stripped. Because the
 * marks live in the arrays themselves, every holder of those arrays sees them. Equality and
 * hashing use ip alone.
 */
package app.vpn.model2;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Objects;

public class VpnServer implements IMembers {
    public String ip;
    public int id;
    public int load;
    public boolean bUdp;
    public String node;
    public String name;
    public String country;
    public String city;
    public String port;
    public String icon;
    public long pingTime;
    public String[] tcpPorts;
    public String[] udpPorts;
    public String[] ikevPorts;
    public boolean bVip;
    /**
     * These are the selectors for getPorts: 0 picks tcpPorts, 1 picks udpPorts and 2 picks
     * ikevPorts. Any other value yields no array.
     */
    public static final int T_TCP = 0;
    public static final int T_UDP = 1;
    public static final int T_IKE = 2;

    public ArrayList<String> getAllInvalidPorts() {
        ArrayList<String> result = new ArrayList<>();
        // All three arrays must be non-null here. A port marked in more than one array appears
        // once per array in the result; for example, "443_invalid" becomes "443".
        String[][] allPorts = {tcpPorts, udpPorts, ikevPorts};
        for (String[] pstr : allPorts) {
            int i = 0;
            for (; i < pstr.length; i++) {
                String port = pstr[i];
                if (port.endsWith("_invalid")) {
                    result.add(port.replace("_invalid", ""));
                }
            }
        }
        return result;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getIcon() {
        // Substitutes icon into a fixed image address template; a null icon is formatted as the
        // text "null".
        return String.format("https://raw.githubusercontent.com/example-user/example-res/master/icons/icon-%s.png", icon);
    }

    public int getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public int getLoad() {
        return load;
    }

    public String getName() {
        return name;
    }

    public String getNode() {
        return node;
    }

    public String getPort() {
        return port;
    }

    public String[] getTcpPorts() {
        return tcpPorts;
    }

    public String[] getUdpPorts() {
        return udpPorts;
    }

    private String[] getPorts(int type) {
        switch (type) {
            case T_TCP:
                return tcpPorts;
            case T_UDP:
                return udpPorts;
            case T_IKE:
                return ikevPorts;
            default:
                return null;
        }
    }

    // Returns the first port that is neither invalid nor the current one; the current port is marked invalid.
    public String getUnusedPort(String currPort, int type) {
        String[] ports = getPorts(type);
        // An unknown type gives null, which is reported as "" in the same way as a fully used-up
        // list.
        if (ports == null)
            return "";
        // For example, ["443","80","8080"] with currPort "443" marks index 0 as "443_invalid" and
        // returns "80"; a later call with "80" marks it and returns "8080". Only entries before
        // the returned one are checked, so with ["80","443"] and "443" the result is "80" and 443
        // stays unmarked.
        for (int i = 0; i < ports.length; i++) {
            String port = ports[i];
            if (!port.endsWith("_invalid")) {
                if (!port.equals(currPort)) {
                    return port;
                } else {
                    ports[i] = StringUtils.concat(port, "_invalid");
                }
            }
        }
        // This is reached when every entry is already marked or equals currPort, which is then
        // marked too.
        return "";
    }

    public String getUnusedTcpPort(String currPort) {
        return getUnusedPort(currPort, T_TCP);
    }

    public String getUnusedUdpPort(String currPort) {
        return getUnusedPort(currPort, T_UDP);
    }

    public boolean isbUdp() {
        return bUdp;
    }

    public boolean isbVip() {
        return bVip;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setTcpPorts(String[] tcpPorts) {
        this.tcpPorts = tcpPorts;
    }

    public void setUdpPorts(String[] udpPorts) {
        this.udpPorts = udpPorts;
    }

    public void setbUdp(boolean bUdp) {
        this.bUdp = bUdp;
    }

    public void setbVip(boolean bVip) {
        this.bVip = bVip;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || VpnServer.class != obj.getClass()) return false;
        VpnServer server = (VpnServer) obj;
        // Two servers with the same ip are equal even if their ports or names differ, and two null
        // ips also match. hashCode uses the same field, so hash-based collections stay consistent.
        return Objects.equals(ip, server.ip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ip);
    }
}
