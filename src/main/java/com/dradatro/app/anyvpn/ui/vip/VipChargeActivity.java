/*
 * Subscription screen that sets its title from a string resource; this class holds no layout,
 * product list or purchase code.
 */
package com.dradatro.app.anyvpn.ui.vip;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.wazirllc.canadavpnpro.R;

/**
 * The subscription screen: it opens and buys nothing; it shows its title.
 */
public class VipChargeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_vip);
    }
}
