/*
 * Shows a message passed in the intent, with the title extra as the screen title and the info
 * extra as body text in the shared text layout.
 */
package com.dradatro.app.anyvpn.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wazirllc.canadavpnpro.R;

/**
 * Shows a pending message: its title extra as the screen title and its info extra as the text.
 */
public class MsgNotifyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        // Without a title extra, the generic message title from resources is used.
        setTitle(title != null ? title : getString(R.string.title_message));
        setContentView(R.layout.screen_text_activity);
        ((TextView) findViewById(R.id.screen_text)).setText(getIntent().getStringExtra("info"));
    }
}
