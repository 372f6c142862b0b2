/*
 * Tests the home screen's speed, IP, connection-test and contact cards on a MainActivity opened
 * through startMain. The stub backend reads its data from the directory named by the backend.dir
 * property. Tests needing other replies copy that data to a temp directory with serve and restart
 * the server there. reset runs before and after every test: it idles the main looper, disconnects,
 * restores the permission flag and, when needed, moves the server back to DATA. traffic raises
 * Robolectric's byte counters that TrafficMonitor samples, and next drains queued activity intents
 * until it finds a match.
 */
package com.dradatro.app.anyvpn.ui.home;

import static com.dradatro.app.anyvpn.HostApplication.startMain;
import static com.dradatro.app.anyvpn.HostApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dradatro.app.anyvpn.ui.location.LocationActivity;
import com.wazirllc.canadavpnpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.vpn.connection.TrafficMonitor;
import app.vpn.connection.VpnManager;
import app.vpn.event.EventBus;
import stubserver.BackendServer;

/** The home screen's cards (speed, what is my IP, test connection, contact us), reached through the splash. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsJobTest {
    /**
     * Read once at class load, so it stays the baseline directory even after restart has changed
     * the property.
     */
    private static final String DATA = System.getProperty("backend.dir", "stubs/server");

    @Before
    @After
    public void reset() throws IOException {
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife's click debouncer enable clicks again
        if (VpnManager.INSTANCE.isConnected()) VpnManager.INSTANCE.disconnect();
        // The China case clears this flag; putting it back keeps the tests independent of order.
        VpnManager.INSTANCE.permitted = true;
        // The server is only restarted when a test left the property pointing at a temp copy.
        if (!DATA.equals(System.getProperty("backend.dir"))) restart(DATA);
    }

    @Test
    public void speedShowsTrafficWhileConnectedAndAfterDisconnect() {
        MainActivity main = startMain().get();
        TextView up = main.findViewById(R.id.tvSpeedUpload), down = main.findViewById(R.id.tvSpeedDownload);
        assertTrue("connects", waitFor(VpnManager.INSTANCE::isConnected, 20000));
        // The expected texts are the added bytes times eight in decimal units: 1,000,000 B gives
        // 8.0 Mbit/s and 2,000 B gives 16.0 kbit/s.
        traffic(1000000, 2000);
        // The current text is the failure message, so a wrong format shows what was displayed.
        assertTrue(down.getText() + "", waitFor(() -> down.getText().toString().equals("↓8.0 Mbit/s"), 5000));
        assertEquals("↑16.0 kbit/s", up.getText().toString());

        main.findViewById(R.id.connectButton).performClick();
        assertTrue("disconnects", waitFor(() -> !VpnManager.INSTANCE.isConnected(), 10000));
        // Adding traffic before the card is listening again would let the sample go unseen, so the
        // test waits for registration first.
        assertTrue("state 0 registers the card", waitFor(() -> TrafficMonitor.instance.listeners.contains(main.networkSpeedFragment), 10000));
        traffic(3000, 100);
        assertTrue(down.getText() + "", waitFor(() -> down.getText().toString().equals("↓24.0 kbit/s"), 5000));
        // 100 B is 800 bits, which is below 1 kbit, so it shows as plain bits without a decimal.
        assertEquals("↑800 bit/s", up.getText().toString());
    }

    @Test
    public void whatIsMyIpShowsCountryAndOpensLocation() {
        MainActivity main = startMain().get();
        TextView title = main.findViewById(R.id.tv_location_title);
        assertTrue(waitFor(() -> title.getText().toString().equals("Your location: Canada"), 20000));
        main.findViewById(R.id.ipInfoLayout).performClick();
        next(main, LocationActivity.class.getName());
    }

    /** vpn_state 0 and 1 look the IP up again: unknown country and failure keep the title, CN clears the permission. */
    @Test
    public void whatIsMyIpUnknownCountryFailureAndChina() throws IOException {
        MainActivity main = startMain().get();
        TextView title = main.findViewById(R.id.tv_location_title);
        assertTrue(waitFor(() -> title.getText().toString().equals("Your location: Canada"), 20000));
        // Both replies must change nothing: one names country ZZ for the loopback prefix, and the
        // empty list matches nothing.
        for (String reply : new String[]{"[{\"net\":\"127.\",\"country\":\"ZZ\"}]", "[]"}) {
            serve(reply);
            EventBus.instance.post("vpn_state", 0);
            // Checks the request log's text for the lookup's host and path, proving a new lookup
            // really happened before the title is judged.
            assertTrue(waitFor(() -> BackendServer.received().toString().contains("vpn.example/ipinfo"), 10000));
            // A further 500 ms lets a late title change appear before the equality check.
            waitFor(() -> false, 500);
            assertEquals("Your location: Canada", title.getText().toString());
            assertTrue(VpnManager.INSTANCE.permitted);
        }
        // The CN reply both renames the title and clears permitted; reset restores the flag
        // afterwards.
        serve("[{\"net\":\"127.\",\"country\":\"CN\"}]");
        EventBus.instance.post("vpn_state", 1);
        assertTrue(waitFor(() -> title.getText().toString().equals("Your location: China"), 10000));
        assertFalse(VpnManager.INSTANCE.permitted);
    }

    @Test
    public void testConnectionTimesTheGetAndShowsFailure() throws IOException {
        MainActivity main = startMain().get();
        TextView title = main.findViewById(R.id.tv_check_title);
        View spinner = main.findViewById(R.id.progressBar), button = main.findViewById(R.id.tv_check_btn);
        main.findViewById(R.id.btn_layout).performClick();
        // The spinner swap happens on the click itself, before the GET completes.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        // Requires a whole number of milliseconds after the label.
        assertTrue(waitFor(() -> title.getText().toString().matches("Connection available: \\d+ ms"), 20000));
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());

        serve(null); // no pages: the GET gets a 404
        // The title is a second trigger for the same test.
        title.performClick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertTrue(waitFor(() -> title.getText().toString().startsWith("Connection test failed: "), 20000));
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void contactUsButtonAndDrawerItemSendEmail() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.tv_feedback_btn).performClick();
        // The drawer item does the same thing as the button, so two mail intents must be queued.
        main.navView.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        // Each round consumes one intent, so the loop checks both starts.
        for (int i = 0; i < 2; i++) {
            Intent email = next(main.getApplication(), Intent.ACTION_SENDTO);
            assertEquals("mailto:feedback@vpn-app.example", email.getDataString());
            assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Android: "));
        }
    }

    /** Adds to the device's byte counters, which TrafficMonitor samples. */
    private static void traffic(int rx, int tx) {
        // A negative reading (TrafficStats reports -1 when unsupported) is clamped to 0, so the
        // first call starts from zero. The counters are cumulative, and each call adds on top of
        // the previous total.
        ShadowTrafficStats.setTotalRxBytes((int) Math.max(0, TrafficStats.getTotalRxBytes()) + rx);
        ShadowTrafficStats.setTotalTxBytes((int) Math.max(0, TrafficStats.getTotalTxBytes()) + tx);
    }

    /** The next started activity's intent that names what (an action or a class), skipping others. */
    private static Intent next(ContextWrapper from, String what) {
        // Intents before the match are discarded, while those after it stay queued for the next
        // call.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            // && binds tighter than ||, so this matches on the action, or on the component's class
            // name when a component is set.
            if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("not started: " + what);
    }

    /** Restarts the backend on a copy of its data files (no pages), locations.json replaced unless null. */
    private static void serve(String locations) throws IOException {
        // Each call makes a new temp directory, and nothing here deletes it.
        Path dir = Files.createTempDirectory("backend");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(DATA))) {
            // Only regular files are copied, so subdirectories are left behind; that is what makes
            // the GET in the connection test answer 404.
            for (Path f : files) if (Files.isRegularFile(f)) Files.copy(f, dir.resolve(f.getFileName()));
        }
        // Overwrites the copied locations.json with the given reply.
        if (locations != null) Files.writeString(dir.resolve("locations.json"), locations);
        restart(dir.toString());
    }

    private static void restart(String dir) throws IOException {
        // The property is set between stop and start so that the server comes back up reading the
        // new directory.
        BackendServer.stop();
        System.setProperty("backend.dir", dir);
        BackendServer.start();
    }
}
