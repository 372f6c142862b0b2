/*
 * Exit screen that sets its title from a string resource and nothing else; no layout, data or
 * result is set here.
 */
package com.dradatro.app.anyvpn.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.wazirllc.canadavpnpro.R;

/**
 * Shown when the home screen is left with the back key; it shows its title.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_exit);
    }
}
