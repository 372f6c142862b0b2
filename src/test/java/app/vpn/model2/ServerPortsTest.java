/*
 * Checks in plain JUnit, without Robolectric, how AppConfig.ServerInfo splits its port strings by
 * protocol. It also checks how VpnServer hands out a spare port after one fails and reports the
 * failed ones.
 */
package app.vpn.model2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** The port rules the server list rests on: parsing the config's port strings, port fallback, the invalid-port report. */
public class ServerPortsTest {

    @Test
    public void portStringsParse() {
        AppConfig.ServerInfo info = new AppConfig.ServerInfo();
        // Entries are split on commas and spaces, and an unknown protocol such as xyz is dropped.
        // tcp and udp ports come back reversed from their order in the string: tcp 80 then 443
        // gives 443, 80.
        info.setOports("tcp:80, udp:53, tcp:443,xyz:9 udp:110");
        assertEquals(Arrays.asList("443", "80"), info.getTcpPorts());
        assertEquals(Arrays.asList("110", "53"), info.getUdpPorts());
        info.setOports("");
        assertEquals(Arrays.asList("443"), info.getTcpPorts());
        assertEquals(Arrays.asList("110"), info.getUdpPorts());

        // The IKE list takes the udp entries of the tports string in listed order and skips tcp
        // ones. An empty tports string leaves both the list and getTports unchanged.
        info.setTports("udp:500,tcp:1, udp:4500");
        assertEquals(Arrays.asList("500", "4500"), info.getIkevPorts());
        info.setTports("");
        assertEquals("an empty string keeps the ports", Arrays.asList("500", "4500"), info.getIkevPorts());
        assertEquals("udp:500,tcp:1, udp:4500", info.getTports());
    }

    @Test
    public void unusedPortMarksTheFailedOneAndReportsIt() {
        VpnServer server = new VpnServer();
        server.tcpPorts = new String[]{"443", "1194"};
        server.udpPorts = new String[]{"110"};
        server.ikevPorts = new String[]{"500", "4500"};
        // A failed port is renamed with the _invalid suffix in place and the next valid one is
        // returned. When no valid port is left, the answer is an empty string, which is also what
        // an unknown type such as 7 gets.
        assertEquals("1194", server.getUnusedTcpPort("443"));
        assertArrayEquals(new String[]{"443_invalid", "1194"}, server.tcpPorts);
        assertEquals("", server.getUnusedTcpPort("1194"));
        assertEquals("", server.getUnusedUdpPort("110"));
        assertEquals("4500", server.getUnusedPort("500", VpnServer.T_IKE));
        assertEquals("", server.getUnusedPort("500", 7));
        // Every port passed as failed is listed without its suffix, tcp then udp then ike,
        // including 1194 and 110 whose calls returned empty.
        assertEquals(Arrays.asList("443", "1194", "110", "500"), server.getAllInvalidPorts());
    }
}
