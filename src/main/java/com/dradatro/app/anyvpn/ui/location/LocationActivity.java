package com.dradatro.app.anyvpn.ui.location;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.wazirllc.canadavpnpro.R;

/**
 * The location screen opened from What is my IP; it shows its title.
 */
public class LocationActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_location);
    }
}
