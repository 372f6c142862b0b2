package com.dradatro.app.anyvpn.ui.questions;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.wazirllc.canadavpnpro.R;

/**
 * The FAQ screen; it shows its title.
 */
public class FAQActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_faq);
    }
}
