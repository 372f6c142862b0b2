// Stand-in for the strongSwan engine's profile (org.ikev2.android.data.VpnProfile), read with Gson from assets/ikev2.pro.
package org.ikev2.android.data;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VpnProfile {

    /** Profiles by UUID, as the engine's service finds them. */
    private static final Map<UUID, VpnProfile> known = new ConcurrentHashMap<>();

    private String name;
    private String gateway;
    private Integer port;
    private String username;
    private String password;
    private UUID uuid;
    private VpnType vpnType;

    public static VpnProfile find(String uuid) {
        return uuid == null ? null : known.get(UUID.fromString(uuid));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        if (this.uuid != null) known.remove(this.uuid);
        this.uuid = uuid;
        known.put(uuid, this);
    }

    public VpnType getVpnType() {
        return vpnType;
    }

    public void setVpnType(VpnType vpnType) {
        this.vpnType = vpnType;
    }
}
