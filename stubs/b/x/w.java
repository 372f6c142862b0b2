// Stand-in for the OpenVPN engine's launch and preference helpers (b.x.w).
package b.x;

import android.content.Context;
import android.content.SharedPreferences;

import com.blinkt.openvpn.VpnProfile;
import com.blinkt.openvpn.core.OpenVPNService;

public class w {

    /** The app's default preferences. */
    public static SharedPreferences b(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** Starts the VPN for the profile. */
    public static void a(VpnProfile profile, Context context) {
        OpenVPNService.startTunnel(profile);
    }
}
