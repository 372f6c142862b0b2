// Stand-in for the OpenVPN engine's config reader (com.blinkt.openvpn.core.ConfigParser): remote, port and proto lines.
package com.blinkt.openvpn.core;

import com.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private final List<String[]> remotes = new ArrayList<>();
    private String port = "1194";
    private String proto = "udp";

    /** Reads the config; "remote HOST [PORT [PROTO]]", "port PORT" and "proto udp|tcp" lines count. */
    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#") || words[0].startsWith(";")) continue;
            switch (words[0]) {
                case "remote":
                    if (words.length < 2) throw new ConfigParseError("remote names no host");
                    remotes.add(words);
                    break;
                case "port":
                    if (words.length < 2) throw new ConfigParseError("port has no value");
                    port = words[1];
                    break;
                case "proto":
                    if (words.length < 2) throw new ConfigParseError("proto has no value");
                    proto = words[1];
                    break;
                // Every other option is skipped here, whereas the engine's parser reads the full
                // OpenVPN option set.
                default:
                    break;
            }
        }
    }

    /** The profile with one connection per remote line. */
    public VpnProfile convertProfile() throws ConfigParseError {
        if (remotes.isEmpty()) throw new ConfigParseError("no remote line");
        VpnProfile profile = new VpnProfile();
        profile.mConnections = new Connection[remotes.size()];
        for (int k = 0; k < remotes.size(); k++) {
            String[] words = remotes.get(k);
            Connection connection = new Connection();
            connection.mServerName = words[1];
            connection.mServerPort = words.length > 2 ? words[2] : port;
            connection.mUseUdp = !(words.length > 3 ? words[3] : proto).startsWith("tcp");
            profile.mConnections[k] = connection;
        }
        return profile;
    }
}
