/*
 * Reports the outcome of a connect or disconnect: it reads the boolean isConnected extra and fills
 * the shared text layout with the connected or disconnected message.
 */
package com.dradatro.app.anyvpn.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wazirllc.canadavpnpro.R;

/**
 * Opened after the VPN connects or disconnects; shows which of the two the isConnected extra says.
 */
public class ConnectReportActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_connect_report);
        setContentView(R.layout.screen_text_activity);
        // A missing extra reads as false, so the disconnected message is shown.
        boolean connected = getIntent().getBooleanExtra("isConnected", false);
        ((TextView) findViewById(R.id.screen_text))
                .setText(connected ? R.string.report_connected : R.string.report_disconnected);
    }
}
