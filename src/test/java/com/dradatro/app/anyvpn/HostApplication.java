/*
 * Acts as Robolectric's Application and sets up what the device provides before handing over to
 * the app's own VpnApplication.onCreate. Everything is prepared before super.onCreate so the app's
 * start already sees it. Tests share its two static helpers. waitFor pumps the main looper while
 * background work finishes. startMain walks from the splash to MainActivity and empties the
 * started-activity records.
 */
package com.dradatro.app.anyvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.blinkt.openvpn.core.OpenVPNService;
import com.dradatro.app.anyvpn.ui.SplashActivity;
import com.dradatro.app.anyvpn.ui.home.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.ikev2.android.logic.VpnStateService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.vpn.connection.VpnManager;
import stubserver.BackendServer;

/**
 * The host side of a phone, for Robolectric: what Android does around the app before its Application runs.
 * Starts the backend stand-in, gives the process its package name (VpnManager.startup compares the two) and
 * the package a signing certificate (SplashActivity logs its hash),
 * grants the VPN permission, lets the two VPN services be bound and sets up Picasso's content provider.
 */
public class HostApplication extends VpnApplication {

    @Override
    public void onCreate() {
        try {
            // Started first so requests made during super.onCreate reach it. The checked
            // IOException is rethrown unchecked because onCreate cannot declare it.
            BackendServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        VpnManager.currentProcessName = getPackageName();
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature(getPackageName().getBytes())};
        // A null prepare result means VpnService.prepare reports no consent is needed, so
        // connecting asks nothing.
        ShadowVpnService.setPrepareResult(null);
        bind(OpenVPNService.class);
        bind(VpnStateService.class);
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        super.onCreate();
    }

    private void bind(Class<? extends Service> type) {
        // A real service instance is created, and its onBind binder is registered for this intent,
        // so bindService connects to it instead of failing.
        Intent intent = new Intent(this, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(this, type),
                service.onBind(intent));
    }

    /**
     * The way a user reaches the home screen: SplashActivity, then the MainActivity it opens. Waits for the start's
     * message, which MainActivity shows at once, and takes what MainActivity opened off the started list.
     */
    public static ActivityController<MainActivity> startMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the start sets retryDelay to 0 and its message fetch's answer sets the next delay
        if (!waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null && VpnManager.INSTANCE.retryDelay != 0L,
                20000)) {
            throw new AssertionError("the splash opens MainActivity and the start's message fetch is answered");
        }
        // MainActivity is built from the intent the splash started, as the platform would launch
        // it.
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // Robolectric records each start in two lists (plain and for-result): empty both together
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            shadowOf(main.get()).getNextStartedActivityForResult();
        }
        return main;
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        // The deadline is in wall time, and each round sleeps 20 ms, so a 20000 ms timeout checks
        // the condition at most about 1000 times.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked after idling, so results posted in this round count.
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }
}
