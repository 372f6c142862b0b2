/*
 * Text view used as the connect button: each show method records a state number and sets the
 * matching text and background colour together, so state and look stay in step.
 */
package com.dradatro.app.anyvpn.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wazirllc.canadavpnpro.R;

/**
 * The connect button. Its text and colour show the state: 0 idle, 1 connected, 2 connecting,
 * 3 disconnecting.
 */
public class ConnectButton extends TextView {
    /**
     * Public so callers can read the phase; within this class only show writes it.
     */
    public int state;

    public ConnectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // A new button starts in state 0 with the idle look.
        showDisconnected();
    }

    public void showDisconnected() {
        show(0, R.string.connect_state_idle, R.color.connect_idle);
    }

    public void showConnected() {
        show(1, R.string.connect_state_connected, R.color.connect_connected);
    }

    public void showConnecting() {
        show(2, R.string.connect_state_connecting, R.color.connect_connecting);
    }

    public void showDisconnecting() {
        show(3, R.string.connect_state_disconnecting, R.color.connect_disconnecting);
    }

    private void show(int state, int textRes, int colorRes) {
        this.state = state;
        setText(textRes);
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }
}
