// Stand-in for the OpenVPN engine's service (com.blinkt.openvpn.core.OpenVPNService): probes the server instead of tunnelling.
package com.blinkt.openvpn.core;

import android.content.Intent;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.IBinder;

import com.blinkt.openvpn.VpnProfile;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class OpenVPNService extends VpnService {

    static final int TIMEOUT_MS = 3000;

    private static Tunnel current;

    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return stopTunnel();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Bytes (or bits per second when speed is set) with a unit, for example "1.5 kB" or "12.0 kbit". */
    public static String humanReadableByteCount(long bytes, boolean speed, Resources res) {
        long value = speed ? bytes * 8 : bytes;
        int unit = speed ? 1000 : 1024;
        String suffix = speed ? "bit" : "B";
        if (value < unit) return value + " " + suffix;
        int exp = Math.min((int) (Math.log(value) / Math.log(unit)), 3);
        String prefix = "kMG".charAt(exp - 1) + suffix;
        return String.format(Locale.US, "%.1f %s", value / Math.pow(unit, exp), prefix);
    }

    /** Starts the profile's first connection off the main thread, replacing a running one. */
    public static synchronized void startTunnel(VpnProfile profile) {
        if (current != null) current.close();
        Connection remote = profile.mConnections[0];
        current = new Tunnel(profile.getUUIDString(), remote.mServerName, Integer.parseInt(remote.mServerPort.trim()), remote.mUseUdp);
        current.start();
    }

    /** Closes the running connection and reports it as not connected. */
    private static synchronized boolean stopTunnel() {
        if (current == null) return false;
        current.close();
        current = null;
        if (VpnStatus.level() != ConnectionStatus.LEVEL_NOTCONNECTED)
            VpnStatus.updateStateString("NOPROCESS", "tunnel stopped", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        return true;
    }

    static final class Tunnel extends Thread {
        final String uuid, host;
        final int port;
        final boolean udp;
        volatile boolean closed;
        Closeable socket;

        Tunnel(String uuid, String host, int port, boolean udp) {
            super("openvpn " + host + ":" + port);
            this.uuid = uuid;
            this.host = host;
            this.port = port;
            this.udp = udp;
        }

        void close() {
            closed = true;
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            String where = host + ":" + port + (udp ? "/udp" : "/tcp");
            synchronized (OpenVPNService.class) {
                if (closed) return;
                VpnStatus.setConnectedVPNProfile(uuid);
                VpnStatus.updateStateString("WAIT", where, 0, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            }
            long in = 0, out = 0;
            try {
                if (udp) {
                    DatagramSocket s = new DatagramSocket();
                    socket = s;
                    s.setSoTimeout(TIMEOUT_MS);
                    s.connect(new InetSocketAddress(host, port));
                    byte[] hello = uuid.getBytes(StandardCharsets.UTF_8);
                    s.send(new DatagramPacket(hello, hello.length));
                    out += hello.length;
                    DatagramPacket reply = new DatagramPacket(new byte[2048], 2048);
                    s.receive(reply);
                    in += reply.getLength();
                } else {
                    Socket s = new Socket();
                    socket = s;
                    s.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
                }
            } catch (IOException e) {
                synchronized (OpenVPNService.class) {
                    close();
                    if (current == this) {
                        current = null;
                        VpnStatus.updateStateString("NOPROCESS", where + " " + e.getMessage(), 0, ConnectionStatus.LEVEL_NOTCONNECTED);
                    }
                }
                return;
            }
            synchronized (OpenVPNService.class) {
                if (closed) return;
                VpnStatus.updateStateString("CONNECTED", where, 0, ConnectionStatus.LEVEL_CONNECTED);
            }
            // The counts stay at the probe's bytes, so after the first report every diff is zero;
            // the engine reports real traffic.
            while (!closed) {
                VpnStatus.updateByteCount(in, out);
                try {
                    Thread.sleep(2000); // the byte-count interval: OpenVpnConnection halves each diff for a rate per second
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
