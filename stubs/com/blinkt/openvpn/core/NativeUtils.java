// Stand-in for the OpenVPN engine's native helpers (com.blinkt.openvpn.core.NativeUtils): returns bytes as they are.
package com.blinkt.openvpn.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NativeUtils {
    public static byte[] a(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
