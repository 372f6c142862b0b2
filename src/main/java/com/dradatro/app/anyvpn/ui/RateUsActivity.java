/*
 * Decides when the rating prompt is due and opens it: shouldShowRate checks two stored values, and
 * show marks the prompt as shown before starting the screen.
 */
package com.dradatro.app.anyvpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.wazirllc.canadavpnpro.R;

import app.vpn.util.HttpClient;

/**
 * The rate prompt. It is due once the VPN has been used (firt_used_time is set on the first
 * connection) and is shown only once.
 */
public class RateUsActivity extends AppCompatActivity {

    public static boolean shouldShowRate() {
        // True only when firt_used_time holds a non-zero time and app.rate.shown is still 0.
        return HttpClient.getValue("firt_used_time", 0L) != 0L
                && HttpClient.getValue("app.rate.shown", 0) == 0;
    }

    public static void show(Activity activity, int type) {
        // Written before the screen starts, so shouldShowRate returns false from then on.
        HttpClient.putValue("app.rate.shown", 1);
        activity.startActivity(new Intent(activity, RateUsActivity.class).putExtra("type", type));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_rate_us);
    }
}
