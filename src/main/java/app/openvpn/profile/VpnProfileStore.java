package app.openvpn.profile;

import android.content.Context;

import e.b.a.f.p;

/**
 * The OpenVPN profile manager, so the profile imported at startup is the one the connection loads.
 */
public final class VpnProfileStore {

    private VpnProfileStore() {
    }

    public static p getManager(Context context) {
        return p.e(context);
    }

    public static boolean hasProfile(Context context) {
        return !getManager(context).a().isEmpty();
    }
}
