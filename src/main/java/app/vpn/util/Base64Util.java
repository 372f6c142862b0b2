package app.vpn.util;

import android.util.Base64;

/** Standard Base64. */
public final class Base64Util {
    private Base64Util() {
    }

    /**
     * Android's DEFAULT flags accept standard Base64 with line breaks. Malformed input throws
     * IllegalArgumentException.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
