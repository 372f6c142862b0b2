// Stand-in for the OpenVPN engine's status hub (com.blinkt.openvpn.core.VpnStatus): state, log and byte-count listeners.
package com.blinkt.openvpn.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    /** Gets every log entry. */
    public interface LogListener {
        void newLog(LogItem logItem);
    }

    /** Gets every state change and the UUID of the profile being started. */
    public interface StateListener {
        void updateState(String state, String logmessage, int resid, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    /** Gets totals since the start and the change since the previous count. */
    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static String lastConnectedVPNUUID;

    private static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteListeners = new CopyOnWriteArrayList<>();
    private static volatile ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long lastIn, lastOut;

    public static void addLogListener(LogListener listener) {
        if (!logListeners.contains(listener)) logListeners.add(listener);
    }

    public static void addStateListener(StateListener listener) {
        // A new listener is not told the current state here; the engine's hub replays the last
        // state to it when it is added.
        if (!stateListeners.contains(listener)) stateListeners.add(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        if (!byteListeners.contains(listener)) byteListeners.add(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteListeners.remove(listener);
    }

    /** True while a tunnel is up. */
    public static boolean isVPNActive() {
        return level == ConnectionStatus.LEVEL_CONNECTED;
    }

    static ConnectionStatus level() {
        return level;
    }

    /** UUID of the profile the engine runs or ran last. */
    public static String getLastConnectedVPNProfile() {
        return lastConnectedVPNUUID;
    }

    public static void updateStateString(String state, String msg) {
        // Only CONNECTED maps to a connected level here; the engine maps each known state name to
        // its own level, such as WAIT to a connecting one.
        updateStateString(state, msg, 0, "CONNECTED".equals(state) ? ConnectionStatus.LEVEL_CONNECTED : ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    public static void updateStateString(String state, String msg, int resid, ConnectionStatus newLevel) {
        level = newLevel;
        log(new LogItem(state + (msg == null || msg.isEmpty() ? "" : ": " + msg)));
        for (StateListener listener : stateListeners) listener.updateState(state, msg, resid, newLevel);
    }

    static void setConnectedVPNProfile(String uuid) {
        lastConnectedVPNUUID = uuid;
        lastIn = 0;
        lastOut = 0;
        for (StateListener listener : stateListeners) listener.setConnectedVPN(uuid);
    }

    /** Error with a message from the resources. */
    public static void logError(int resid) {
        log(new LogItem(resid));
    }

    public static void logException(String context, Exception e) {
        log(new LogItem(context + ": " + e));
    }

    static void updateByteCount(long in, long out) {
        long diffIn = in - lastIn, diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        for (ByteCountListener listener : byteListeners) listener.updateByteCount(in, out, diffIn, diffOut);
    }

    private static void log(LogItem item) {
        for (LogListener listener : logListeners) listener.newLog(item);
    }
}
