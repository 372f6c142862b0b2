// Stand-in for the strongSwan engine's state service (org.ikev2.android.logic.VpnStateService): probes the gateway over UDP.
package org.ikev2.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.ikev2.android.data.VpnProfile;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStateService extends Service {

    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    public enum ErrorState {
        NO_ERROR,
        /** The gateway did not answer. */
        UNREACHABLE,
        UNREACHABLE2
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    static final int TIMEOUT_MS = 3000;

    private final IBinder binder = new LocalBinder();
    private final List<VpnStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private State state = State.DISABLED;
    private ErrorState errorState = ErrorState.NO_ERROR;
    /** Counts connect and disconnect calls, so that a finished probe of an older attempt changes nothing. */
    private int attempt;
    private DatagramSocket socket;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerListener(VpnStateListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public State getState() {
        return state;
    }

    public ErrorState getErrorState() {
        return errorState;
    }

    /** Connects the profile named by the "_uuid" entry: one IKE datagram to its gateway and port, connected on a reply. */
    public void connect(Bundle profileInfo, boolean fromScratch) {
        VpnProfile profile = VpnProfile.find(profileInfo.getString("_uuid"));
        closeSocket();
        final int current = ++attempt;
        setState(State.CONNECTING, ErrorState.NO_ERROR);
        if (profile == null || profile.getGateway() == null || profile.getPort() == null) {
            fail(current);
            return;
        }
        final String host = profile.getGateway();
        final int port = profile.getPort();
        new Thread(() -> {
            try {
                DatagramSocket s = new DatagramSocket();
                synchronized (this) {
                    if (current != attempt) {
                        s.close();
                        return;
                    }
                    socket = s;
                }
                s.setSoTimeout(TIMEOUT_MS);
                s.connect(new InetSocketAddress(host, port));
                byte[] hello = profileInfo.getString("_uuid").getBytes(StandardCharsets.UTF_8);
                s.send(new DatagramPacket(hello, hello.length));
                s.receive(new DatagramPacket(new byte[2048], 2048));
                handler.post(() -> {
                    if (current == attempt) setState(State.CONNECTED, ErrorState.NO_ERROR);
                });
            } catch (IOException e) {
                handler.post(() -> fail(current));
            }
        }, "ikev2 " + host + ":" + port).start();
    }

    public void disconnect() {
        disconnect(ErrorState.NO_ERROR);
    }

    /** Ends the connection with the given error state: DISCONNECTING, then DISABLED. */
    public void disconnect(ErrorState error) {
        closeSocket();
        int current = ++attempt;
        setState(State.DISCONNECTING, error);
        if (current == attempt) setState(State.DISABLED, error);
    }

    private void fail(int current) {
        if (current != attempt) return;
        closeSocket();
        setState(State.DISCONNECTING, ErrorState.UNREACHABLE);
        if (current == attempt) setState(State.DISABLED, ErrorState.UNREACHABLE);
    }

    private synchronized void closeSocket() {
        if (socket != null) socket.close();
        socket = null;
    }

    private void setState(State newState, ErrorState newError) {
        state = newState;
        errorState = newError;
        for (VpnStateListener listener : listeners) listener.stateChanged();
    }
}
