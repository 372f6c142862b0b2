/*
 * Static access to the OpenVPN ProfileManager singleton for a Context. hasProfile reports whether
 * an imported profile exists yet.
 */
package app.openvpn.profile;

import android.content.Context;

import com.blinkt.openvpn.core.ProfileManager;

/**
 * The OpenVPN profile manager, so the profile imported at startup is the one the connection loads.
 */
public final class VpnProfileStore {

    private VpnProfileStore() {
    }

    public static ProfileManager getManager(Context context) {
        return ProfileManager.getInstance(context);
    }

    public static boolean hasProfile(Context context) {
        // True as soon as at least one profile is stored, whichever profile it is.
        return !getManager(context).getProfiles().isEmpty();
    }
}
