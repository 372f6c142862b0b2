// Stand-in for the strongSwan engine's VPN kinds (org.ikev2.android.data.VpnType).
package org.ikev2.android.data;

import java.util.EnumSet;

public enum VpnType {
    IKEV2_EAP(VpnTypeFeature.USER_PASS);

    public enum VpnTypeFeature {
        USER_PASS
    }

    private final EnumSet<VpnTypeFeature> features;

    VpnType(VpnTypeFeature first, VpnTypeFeature... rest) {
        features = EnumSet.of(first, rest);
    }

    public boolean has(VpnTypeFeature feature) {
        return features.contains(feature);
    }
}
