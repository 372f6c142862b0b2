// Stand-in for the OpenVPN engine's profile (com.blinkt.openvpn.VpnProfile).
package com.blinkt.openvpn;

import android.content.Context;
import android.text.TextUtils;

import com.blinkt.openvpn.core.Connection;
import com.wazirllc.canadavpnpro.R;

import java.util.UUID;

public class VpnProfile {
    public String mUuid = UUID.randomUUID().toString();
    public Connection[] mConnections = new Connection[0];
    public long mLastUsed;
    public int mVersion;

    public String getUUIDString() {
        return mUuid;
    }

    /** R.string.no_error_found when the first connection names a server and a port. */
    public int checkProfile(Context context) {
        // Only the first connection is checked; the engine's check also covers keys and
        // certificates.
        if (mConnections.length == 0 || TextUtils.isEmpty(mConnections[0].mServerName)
                || TextUtils.isEmpty(mConnections[0].mServerPort)) return R.string.no_remote_defined;
        return R.string.no_error_found;
    }
}
