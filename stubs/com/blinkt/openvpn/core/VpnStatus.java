// Stand-in for the OpenVPN engine's status hub (com.blinkt.openvpn.core.VpnStatus): state, log and byte-count listeners.
package com.blinkt.openvpn.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    /** Gets every log entry. */
    public interface c_2 {
        void a(LogItem logItem);
    }

    /** Gets every state change and the UUID of the profile being started. */
    public interface b_2 {
        void a(String state, String logmessage, int resid, ConnectionStatus level);

        void a(String uuid);
    }

    /** Gets totals since the start and the change since the previous count. */
    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    /** UUID of the profile the engine runs or ran last. */
    public static String i;

    private static final List<c_2> logListeners = new CopyOnWriteArrayList<>();
    private static final List<b_2> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteListeners = new CopyOnWriteArrayList<>();
    private static volatile ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long lastIn, lastOut;

    public static void a(c_2 listener) {
        if (!logListeners.contains(listener)) logListeners.add(listener);
    }

    public static void a(b_2 listener) {
        if (!stateListeners.contains(listener)) stateListeners.add(listener);
    }

    public static void a(ByteCountListener listener) {
        if (!byteListeners.contains(listener)) byteListeners.add(listener);
    }

    public static void b(ByteCountListener listener) {
        byteListeners.remove(listener);
    }

    /** True while a tunnel is up. */
    public static boolean c() {
        return level == ConnectionStatus.LEVEL_CONNECTED;
    }

    static ConnectionStatus level() {
        return level;
    }

    public static void a(String state, String msg) {
        a(state, msg, 0, "CONNECTED".equals(state) ? ConnectionStatus.LEVEL_CONNECTED : ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    public static void a(String state, String msg, int resid, ConnectionStatus newLevel) {
        level = newLevel;
        log(new LogItem(state + (msg == null || msg.isEmpty() ? "" : ": " + msg)));
        for (b_2 listener : stateListeners) listener.a(state, msg, resid, newLevel);
    }

    static void setConnectedVpn(String uuid) {
        i = uuid;
        lastIn = 0;
        lastOut = 0;
        for (b_2 listener : stateListeners) listener.a(uuid);
    }

    /** Error with a message from the resources. */
    public static void a(int resid) {
        log(new LogItem(resid));
    }

    public static void a(String context, Exception e) {
        log(new LogItem(context + ": " + e));
    }

    static void updateByteCount(long in, long out) {
        long diffIn = in - lastIn, diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        for (ByteCountListener listener : byteListeners) listener.updateByteCount(in, out, diffIn, diffOut);
    }

    private static void log(LogItem item) {
        for (c_2 listener : logListeners) listener.a(item);
    }
}
