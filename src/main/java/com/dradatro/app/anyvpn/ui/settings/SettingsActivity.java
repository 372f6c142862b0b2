/*
 * Settings screen that only sets its title from a string resource; no layout or preference is
 * loaded in this code.
 */
package com.dradatro.app.anyvpn.ui.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.wazirllc.canadavpnpro.R;

/**
 * The settings screen; it shows its title.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_settings);
    }
}
