/*
 * Prepares the app at launch and then leaves for the main screen. onCreate stores the current
 * version code, registers screen indices and starts shared services. A block posted to the mask
 * view runs after layout and checks for a connected wifi or mobile network. With no such network,
 * it shows a toast and finishes three seconds later. Otherwise it starts the config fetch with a
 * ServerListCallback and slides the mask view off screen. openMainAfterDelay and the no-network
 * finish both post on one handler, which onDestroy clears, so leaving the screen early cancels
 * whatever is still pending.
 */
package com.dradatro.app.anyvpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.blinkt.openvpn.core.ICSOpenVPNApplication;
import com.dradatro.app.anyvpn.core.InstallReferrerReceiver;
import com.dradatro.app.anyvpn.core.LocationSingleton;
import com.dradatro.app.anyvpn.ui.home.MainActivity;
import com.dradatro.app.anyvpn.ui.proxyapps.AppsManagerActivity;
import com.dradatro.app.anyvpn.ui.questions.FAQActivity;
import com.dradatro.app.anyvpn.ui.servers.ServerListTabActivity;
import com.dradatro.app.anyvpn.ui.settings.SettingsActivity;
import com.wazirllc.canadavpnpro.R;

import app.screens.ScreenManager;
import app.screens.ScreenRegistry;
import e.j.a.b.analytics.FirebaseLogger;
import app.vpn.connection.TrafficMonitor;
import app.vpn.connection.VpnManager;
import app.vpn.ui.ServerListCallback;
import app.vpn.ui.SplashAnimationListener;
import app.vpn.util.HttpClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SplashActivity extends Activity {

    /**
     * Overlay found in onCreate; its measured width sets how far the slide animation moves it.
     */
    public View maskView;
    /**
     * Created in onCreate and shared by the delayed finish and the delayed start of MainActivity,
     * so onDestroy can cancel both at once.
     */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // Reads the stored code, defaulting to 0 when none is saved, and writes the current code
        // only when they differ, so a first run or an upgrade updates it.
        final int versionCode = HttpClient.getValue("app.ver.code", 0);
        final int currentCode = HttpClient.getVersionCode();
        if (versionCode != currentCode) HttpClient.putValue("app.ver.code", currentCode);
        // Indices are keyed by simple class name: MainActivity and ExitActivity get -1, the other
        // screens 1 to 7.
        ScreenRegistry.indices.put(MainActivity.class.getSimpleName(), -1);
        ScreenRegistry.indices.put(ExitActivity.class.getSimpleName(), -1);
        ScreenRegistry.indices.put(AppsManagerActivity.class.getSimpleName(), 1);
        ScreenRegistry.indices.put(FAQActivity.class.getSimpleName(), 2);
        ScreenRegistry.indices.put(ServerListTabActivity.class.getSimpleName(), 3);
        ScreenRegistry.indices.put(SettingsActivity.class.getSimpleName(), 4);
        ScreenRegistry.indices.put(ConnectReportActivity.class.getSimpleName(), 5);
        ScreenRegistry.indices.put(RateUsActivity.class.getSimpleName(), 6);
        ScreenRegistry.indices.put(AboutActivity.class.getSimpleName(), 7);
        ScreenManager.instance.init(getApplicationContext());
        TrafficMonitor.instance.startMonitoring();
        FirebaseLogger.getInstance().logScreen(this, "enter");
        // Any Throwable while setting the layout flags, including a null content view, is
        // swallowed, so the flags are optional.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                View decorView = findViewById(android.R.id.content);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } catch (Throwable ignore) {
            }
        }
        setContentView(R.layout.splash_activity);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // One background color is applied to both the navigation bar and the status bar, only
            // on Lollipop and later.
            final int color = getResources().getColor(R.color.common_bg);
            getWindow().setNavigationBarColor(color);
            getWindow().setStatusBarColor(color);
        }
        maskView = findViewById(R.id.maskView);
        final LocationSingleton singleton = LocationSingleton.INSTANCE;
        singleton.loadLocationSite();
        // post defers this block until the view is attached and laid out. Without it,
        // getMeasuredWidth could return 0 and the slide would move only 100 px.
        maskView.post(() -> {
            // Set before any other call in this block that goes through HttpClient.appContext.
            HttpClient.appContext = getApplicationContext();
            final String PACKAGE_NAME = getPackageName();
            // Logs the SHA hash of each signing certificate
            try {
                // Logs each signing certificate's digest as Base64, which ends in a line break
                // with DEFAULT. A missing package or digest algorithm skips the logging without
                // stopping the launch.
                PackageInfo info = HttpClient.appContext.getPackageManager().getPackageInfo(PACKAGE_NAME, PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    final String key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                    Log.d("KeyHash:", key);
                }
            } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
                /* ignore */
            }
            // Stays false unless every check below passes; any exception also leaves it false.
            boolean connected = false;
            try {
                ConnectivityManager connectivityMgr = (ConnectivityManager) HttpClient.appContext.getSystemService(CONNECTIVITY_SERVICE);
                if (connectivityMgr != null) {
                    NetworkInfo activeNetwork = connectivityMgr.getActiveNetworkInfo();
                    final boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                    // Needs a connected active network plus a connected wifi or mobile network.
                    // For example, a device connected only by ethernet still counts as not
                    // connected.
                    if (isConnected) {
                        // a phone without the wifi or the mobile radio has no NetworkInfo for it
                        NetworkInfo wifi = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo mobile = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        connected = (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)
                                || (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED);
                    }
                }
            } catch (Exception ignored) {
            }
            // Ends the splash three seconds after the toast; if the screen is destroyed first,
            // onDestroy removes the pending finish.
            if (!connected) {
                Toast.makeText(this, "Error: Please open network!", Toast.LENGTH_LONG).show();
                handler.postDelayed(() -> finish(), 3000L);
                return;
            }
            // Reached only with a connected network, so the referrer check, VPN attach and config
            // fetch never run offline.
            InstallReferrerReceiver.checkInstallReferrer(getApplicationContext());
            VpnManager.INSTANCE.attach(getApplicationContext());
            VpnManager.INSTANCE.fetchConfig(getApplicationContext(), new ServerListCallback(this));
            // Slides the mask view out to the right
            final int width = maskView.getMeasuredWidth();
            // Moves from x 0 to width + 100; for a 1080 px view that is 1180 px over 3000 ms,
            // speeding up, so the view ends fully past the right edge.
            TranslateAnimation animation = new TranslateAnimation(0.0F, width + 100, 0.0F, 0.0F);
            animation.setDuration(3000);
            animation.setRepeatCount(0);
            animation.setInterpolator(new AccelerateInterpolator());
            // The listener gets this activity, so it can act when the slide ends.
            animation.setAnimationListener(new SplashAnimationListener(this));
            maskView.startAnimation(animation);
        });
    }

    @Override
    public void onDestroy() {
        // a screen left before its delayed start of MainActivity starts nothing
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Logs the exit after super.onDestroy, once pending handler work is already removed.
        FirebaseLogger.getInstance().logScreen(this, "exit");
    }

    /**
     * Posts on the shared handler. After delayMillis, it hands the start of MainActivity and the
     * setting of the launched flag to ScreenManager.execute, then finishes right away, whenever
     * execute runs that block.
     */
    public void openMainAfterDelay(long delayMillis) {
        handler.postDelayed(() -> {
            ScreenManager.instance.execute(() -> {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                ICSOpenVPNApplication.launched = true;
            });
            finish();
        }, delayMillis);
    }
}
