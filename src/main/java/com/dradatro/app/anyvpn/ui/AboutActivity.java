/*
 * Shows the about screen; it only sets the title from a string resource and loads no layout or
 * data.
 */
package com.dradatro.app.anyvpn.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.wazirllc.canadavpnpro.R;

/**
 * The about screen; it shows its title.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_about);
    }
}
