/*
 * Radio group of connect modes. The constructor adds one button per label in mode order and checks
 * the stored mode. It then listens for changes, saving the new mode under
 * CommonUtils.KEY_CONNECT_MODE and telling the optional listener.
 */
package com.dradatro.app.anyvpn.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wazirllc.canadavpnpro.R;

import app.vpn.model2.CommonUtils;
import app.vpn.util.HttpClient;

/**
 * Offers the connect modes auto (0), UDP (1), TCP (2) and IKEv2 (3) and stores the choice that
 * CommonUtils.preferredMode reads.
 */
public class ConnectModeView extends RadioGroup {

    public interface OnModeSelectionListener {
        default void onModeSelected(int mode) {
        }
    }

    public OnModeSelectionListener listener;

    public ConnectModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int[] labels = {R.string.connect_mode_auto, R.string.connect_mode_udp,
                R.string.connect_mode_tcp, R.string.connect_mode_ikev2};
        int current = CommonUtils.preferredMode(0);
        for (int mode = 0; mode < labels.length; mode++) {
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setText(labels[mode]);
            addView(button);
            // Checked before the change listener is set, so showing the stored mode writes nothing
            // back.
            if (mode == current) {
                check(button.getId());
            }
        }
        setOnCheckedChangeListener((group, checkedId) -> {
            // Buttons were added in mode order and are the only children, so the child index is
            // the mode number; for example, the third button gives 2.
            int mode = indexOfChild(findViewById(checkedId));
            HttpClient.putValue(CommonUtils.KEY_CONNECT_MODE, mode);
            if (listener != null) {
                listener.onModeSelected(mode);
            }
        });
    }

    public void setOnModeSelection(OnModeSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Turns every button on or off without changing which mode is checked.
     */
    public void setAllEnable(boolean enable) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enable);
        }
    }
}
