/*
 * Holds a server list plus trial, tip and invite settings, with ServerInfo entries that turn
 * comma-separated "proto:port" strings into port lists. setOports fills the TCP and UDP lists and
 * puts 443 and 110 at their heads, while setTports fills the IKE list from udp entries only. Each
 * setter rebuilds its lists from scratch, and the getters return those same mutable lists.
 */
package app.vpn.model2;

import android.text.TextUtils;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppConfig implements IMembers {
    public static class ServerInfo implements IMembers {
        /**
         * These port strings are moved to index 0 by setOports. Matching uses String.equals, so
         * the text must be exactly "443" or "110".
         */
        public static final String P443 = "443";
        public static final String P110 = "110";

        public int load;
        public String host;
        public String icon;
        public String country;
        public String city;
        public String country_name;
        public String alisa_name;
        public String oports;
        public String tports;
        public String password;
        /**
         * Within this class, only setOports and setTports build these lists. The getters return
         * the same lists, so a caller's edits change this server's state.
         */
        public ArrayList<String> tcpPorts = new ArrayList<>();
        public ArrayList<String> udpPorts = new ArrayList<>();
        public ArrayList<String> ikevPorts = new ArrayList<>();

        public String getAlisa_name() {
            return alisa_name;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public String getCountry_name() {
            return country_name;
        }

        public String getHost() {
            return host;
        }

        public String getIcon() {
            return icon;
        }

        public ArrayList<String> getIkevPorts() {
            return ikevPorts;
        }

        public int getLoad() {
            return load;
        }

        public String getOports() {
            return oports;
        }

        public String getPassword() {
            return password;
        }

        public ArrayList<String> getTcpPorts() {
            return tcpPorts;
        }

        public String getTports() {
            return tports;
        }

        public ArrayList<String> getUdpPorts() {
            return udpPorts;
        }

        public void setAlisa_name(String alisa_name) {
            this.alisa_name = alisa_name;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setCountry_name(String country_name) {
            this.country_name = country_name;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setLoad(int load) {
            this.load = load;
        }

        // Parses "proto:port" pairs; 443 is always the first TCP port and 110 the first UDP port.
        public void setOports(String oports) {
            // The raw string is stored before the null check, so passing null clears oports but
            // leaves the previous port lists in place.
            this.oports = oports;
            if (oports != null) {
                // Clearing first means each call replaces the earlier ports instead of adding to
                // them.
                udpPorts.clear();
                tcpPorts.clear();
                try {
                    // A match is a word, a colon and digits, followed by optional spaces and a
                    // comma; find skips text that does not fit instead of failing.
                    Pattern pattern = Pattern.compile("(\\w+)\\:(\\d+)\\s*,?\\s*");
                    Matcher matcher = pattern.matcher(oports);
                    while (matcher.find()) {
                        String protocol = matcher.group(1);
                        // The protocol is tested with contains, so a token such as "tcp6" also
                        // counts; tokens with neither tcp nor udp are dropped.
                        if (protocol.contains("tcp")) {
                            tcpPorts.add(matcher.group(2).trim());
                        } else if (protocol.contains("udp")) {
                            udpPorts.add(matcher.group(2).trim());
                        }
                    }
                    // List.remove(Object) drops only the first "443", which keeps it from being
                    // listed twice. For example, "tcp:80, udp:53, tcp:443" gives tcp [80, 443],
                    // then [80], then [443, 80], and udp [110, 53]. Empty input still ends with
                    // [443] and [110].
                    if (tcpPorts.contains(P443)) {
                        tcpPorts.remove(P443);
                    }
                    tcpPorts.add(0, P443);

                    if (udpPorts.contains(P110)) {
                        udpPorts.remove(P110);
                    }
                    udpPorts.add(0, P110);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setTports(String tports) {
            // Null or empty input returns at once and keeps the old tports and ikevPorts. Unlike
            // setOports, the field is only overwritten when there is something to parse.
            if (!TextUtils.isEmpty(tports)) {
                this.tports = tports;
                ikevPorts.clear();
                try {
                    Pattern pattern = Pattern.compile("(\\w+)\\:(\\d+)\\s*,?\\s*");
                    Matcher matcher = pattern.matcher(tports);
                    while (matcher.find()) {
                        String protocol = matcher.group(1);
                        // Only udp entries become IKE ports and tcp entries are ignored. Unlike
                        // setOports, no default port is inserted, and parse errors are silently
                        // swallowed.
                        if (protocol.contains("udp")) {
                            ikevPorts.add(matcher.group(2).trim());
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The setters store these lists and the getters return the same references, with no copy or
     * null check.
     */
    public List<ServerInfo> servers;
    public List<String> vip_servers;
    public List<String> countries;
    public List<Integer> tcp_port;
    public int invite_ui;
    public int max_trials;
    public int tip_intervals;

    public List<String> getCountries() {
        return countries;
    }

    public int getInvite_ui() {
        return invite_ui;
    }

    public int getMax_trials() {
        return max_trials;
    }

    public List<ServerInfo> getServers() {
        return servers;
    }

    public List<Integer> getTcp_port() {
        return tcp_port;
    }

    public int getTip_intervals() {
        return tip_intervals;
    }

    public List<String> getVip_servers() {
        return vip_servers;
    }

    public void setCountries(List<String> countries) {
        this.countries = countries;
    }

    public void setInvite_ui(int invite_ui) {
        this.invite_ui = invite_ui;
    }

    public void setMax_trials(int max_trials) {
        this.max_trials = max_trials;
    }

    public void setServers(List<ServerInfo> servers) {
        this.servers = servers;
    }

    public void setTcp_port(List<Integer> tcp_port) {
        this.tcp_port = tcp_port;
    }

    public void setTip_intervals(int tip_intervals) {
        this.tip_intervals = tip_intervals;
    }

    public void setVip_servers(List<String> vip_servers) {
        this.vip_servers = vip_servers;
    }
}
