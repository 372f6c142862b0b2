/*
 * Robolectric tests of the connection flow. They drive MainActivity's connect button and
 * VpnManager's choice of connection, and they check the daily data limit, port fallback and server
 * switching. Assertions cover button states, started activities, stored values and requests seen
 * by BackendServer. Each test starts and ends disconnected, and backend requests count only from
 * when the test instance was made.
 */
package app.vpn.connection;

import static com.dradatro.app.anyvpn.HostApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.blinkt.openvpn.core.VpnStatus;
import com.dradatro.app.anyvpn.data.LocalData2;
import com.dradatro.app.anyvpn.ui.ConnectReportActivity;
import com.dradatro.app.anyvpn.ui.SplashActivity;
import com.dradatro.app.anyvpn.ui.home.MainActivity;
import com.dradatro.app.anyvpn.ui.views.ConnectButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.vpn.event.EventBus;
import app.vpn.model2.AppConfig;
import app.vpn.model2.CommonUtils;
import app.vpn.model2.VpnServer;
import app.vpn.util.AppPreferences;
import app.vpn.util.HttpClient;
import e.j.a.b.openvpn.OpenVpnConnection;
import io.reactivex.disposables.Disposable;
import stubserver.BackendServer;

/** Connect and disconnect from MainActivity's button, through the stand-in engines and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so this marks where the current test's backend requests
     * begin.
     */
    private final int from = BackendServer.received().size();

    @Before
    @After
    public void disconnected() {
        // Runs before and after every test; waitFor polls the condition for up to 10 seconds, and
        // a failure to disconnect fails the test.
        if (VpnManager.INSTANCE.isConnected()) VpnManager.INSTANCE.disconnect();
        assertTrue(waitFor(() -> !VpnManager.INSTANCE.isConnected(), 10000));
    }

    @Test
    public void buttonConnectsAndDisconnects() {
        // A non-null prepare result means the app must ask for the VPN permission with this
        // intent.
        ShadowVpnService.setPrepareResult(new Intent("prepare"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // SplashActivity moves on to MainActivity; the intent it starts is then used to build
        // MainActivity as the app would.
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        ConnectButton button = main.connectFragment.connectButton;
        ShadowActivity.IntentForResult permission = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("the start connects and asks for the VPN permission", "prepare", permission.intent.getAction());
        // From here on prepare returns null, so later connects need no permission; the RESULT_OK
        // reply lets the pending connect go on to state 1.
        ShadowVpnService.setPrepareResult(null);
        main.onActivityResult(permission.requestCode, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> button.state == 1, 20000));
        assertReport(main, true);

        // The monitor's listeners are removed while the byte counts are pushed into the active
        // connection and queued main-thread work runs, then they are restored; the download label
        // must still read as a kbit/s figure.
        List<VpnStatus.ByteCountListener> sampled = new ArrayList<>(TrafficMonitor.instance.listeners);
        TrafficMonitor.instance.listeners.clear();
        ((VpnStatus.ByteCountListener) VpnManager.INSTANCE.activeConnection).updateByteCount(0, 0, 4096, 2048);
        shadowOf(Looper.getMainLooper()).idle();
        TrafficMonitor.instance.listeners.addAll(sampled);
        assertTrue(main.networkSpeedFragment.tvSpeedDownload.getText().toString().matches("↓[0-9.]+ kbit/s"));

        // A click while connected shows state 3 at once and 0 once the tunnel is down. The next
        // click shows 2 at once, then 1, with no new permission request.
        button.performClick();
        assertEquals(3, button.state);
        assertTrue(waitFor(() -> button.state == 0, 10000));
        assertFalse(VpnManager.INSTANCE.isConnected());
        assertReport(main, false);
        button.performClick();
        assertEquals(2, button.state);
        assertTrue(waitFor(() -> button.state == 1 && VpnManager.INSTANCE.isConnected(), 20000));
    }

    @Test
    public void aRefusedPermissionIsNotAskedAgain() {
        ShadowVpnService.setPrepareResult(new Intent("prepare"));
        // Mode 2 is TCP in ConnectModeView's order; MainActivity connects as it starts, so the
        // permission request is awaited among its started activities.
        MainActivity main = main(2, "127.0.0.2", "");
        ShadowActivity.IntentForResult[] permission = new ShadowActivity.IntentForResult[1];
        assertTrue(waitFor(() -> (permission[0] = asked(main)) != null, 20000));
        main.onActivityResult(permission[0].requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(waitFor(() -> main.connectFragment.connectButton.state == 0, 10000));
        // asked drains the remaining started activities and must find no further prepare intent.
        assertNull("no other port is tried", asked(main));
    }

    /** The VPN permission request among the started activities, taking them off the list. */
    private static ShadowActivity.IntentForResult asked(Activity activity) {
        // Reads started activities one by one; any that is not the permission request is dropped
        // from the queue.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if ("prepare".equals(i.intent.getAction())) return i;
        }
        return null;
    }

    private static void assertReport(MainActivity main, boolean connected) {
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ConnectReportActivity.class.getName(), report.getComponent().getClassName());
        // The default is the opposite of the expected value, so a report without the extra fails.
        assertEquals(connected, report.getBooleanExtra("isConnected", !connected));
    }

    @Test
    public void choosesTheConnectionByPreferredMode() throws Exception {
        VpnManager vm = VpnManager.INSTANCE;
        vm.attach(app);
        // Kept so the end of the test can check that choosing did not replace this connection
        // object.
        OpenVpnConnection openVpn = (OpenVpnConnection) vm.connections[0];
        String[] expected = {"ike", "udp", "tcp", "ike"};
        // Modes 1 to 3 force UDP, TCP and IKE whatever the network; expected[0] is not used by
        // this loop.
        for (int mode = 1; mode <= 3; mode++) {
            HttpClient.putValue(CommonUtils.KEY_CONNECT_MODE, mode);
            assertEquals(expected[mode], kind(vm.chooseVpnType(app)));
        }

        HttpClient.putValue(CommonUtils.KEY_CONNECT_MODE, 0);
        // Waits up to 10 seconds for the app to create its location file before the file is
        // overwritten with a chosen area code; the wait's result is not checked.
        waitFor(() -> app.getFileStreamPath("localdata2").exists(), 10000);
        LocalData2 area = new LocalData2();
        area.areaCode = "(1)";
        CommonUtils.writeFile(app.openFileOutput("localdata2", 0), area, false);
        // In auto mode an area code of "(1)" picks IKE; with "(86)" the choice falls to the
        // network type.
        assertEquals("listed region", "ike", kind(vm.chooseVpnType(app)));
        area.areaCode = "(86)";
        CommonUtils.writeFile(app.openFileOutput("localdata2", 0), area, false);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        network(cm, ConnectivityManager.TYPE_WIFI);
        assertEquals("wifi", "udp", kind(vm.chooseVpnType(app)));
        network(cm, ConnectivityManager.TYPE_MOBILE);
        assertEquals("slow mobile", "tcp", kind(vm.chooseVpnType(app)));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("no network", "ike", kind(vm.chooseVpnType(app)));

        network(cm, ConnectivityManager.TYPE_WIFI);
        // A config listing country TR, together with a tr_TR default locale, makes auto mode pick
        // IKE even on Wi-Fi; the locale is restored in finally so later tests keep the original.
        CommonUtils.writeFile(vm.appContext.openFileOutput("vpn_cfg", 0),
                CommonUtils.parseJson("{\"countries\": [\"TR\"]}", AppConfig.class), true);
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("listed country", "ike", kind(vm.chooseVpnType(app)));
        } finally {
            Locale.setDefault(locale);
        }
        assertSame(openVpn, vm.connections[0]);
    }

    private static String kind(Object connection) {
        // Maps a connection to "udp" or "tcp" by its useUdp flag; anything that is not an
        // OpenVpnConnection counts as "ike".
        return connection instanceof OpenVpnConnection ? ((OpenVpnConnection) connection).useUdp ? "udp" : "tcp" : "ike";
    }

    private static void network(ConnectivityManager cm, int type) {
        // Sets a connected, available active network of the given type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void dailyLimitCountsFromEachDaysFirstUse() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // The cap is 100 bytes, and the first use is 1 ms before today's midnight, so it belongs
        // to yesterday.
        HttpClient.putLong("app.vpn.limit.cap", 100L);
        HttpClient.putLong("app.first.used.time", midnight.getTimeInMillis() - 1);
        HttpClient.putLong("app.today.rx.data", 0L);
        ShadowTrafficStats.setTotalRxBytes(1000);
        // The stale day is reset: today's stored value becomes the current total of 1000, and
        // later totals are measured from it.
        assertTrue("yesterday's use does not count", VpnManager.INSTANCE.isWithinDailyLimit());
        assertEquals(1000L, HttpClient.getLong("app.today.rx.data", 0L));
        // 1099 − 1000 = 99 is under the cap of 100; 1100 − 1000 = 100 reaches it, so the check
        // fails.
        ShadowTrafficStats.setTotalRxBytes(1099);
        assertTrue(VpnManager.INSTANCE.isWithinDailyLimit());
        ShadowTrafficStats.setTotalRxBytes(1100);
        assertFalse(VpnManager.INSTANCE.isWithinDailyLimit());
        // A first use exactly at midnight counts as today, so the base of 1000 is kept and 1100 is
        // still at the cap.
        HttpClient.putLong("app.first.used.time", midnight.getTimeInMillis());
        assertFalse("midnight is today", VpnManager.INSTANCE.isWithinDailyLimit());
    }

    /** MainActivity with the config loaded, the given connect mode and server; it connects as it starts. */
    private MainActivity main(int mode, String ip, String storedPort) {
        // Waits for the vpn_cfg file and for the wanted server to be listed, then lets a further
        // 200 ms pass.
        assertTrue(waitFor(() -> app.getFileStreamPath("vpn_cfg").exists() && node(ip) != null, 20000));
        waitFor(() -> false, 200);
        // The server id, stored port string and connect mode are stored, the server is made
        // current and VpnManager is attached before MainActivity is built, so its first connect
        // uses them.
        AppPreferences.put("server_id", node(ip).id);
        AppPreferences.put("port", storedPort);
        HttpClient.putValue(CommonUtils.KEY_CONNECT_MODE, mode);
        NodeManager.instance.setCurrentNode(node(ip));
        VpnManager.INSTANCE.attach(app);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static VpnServer node(String ip) {
        // Linear search by IP; returns null when NodeManager has no such server.
        for (VpnServer server : NodeManager.instance.nodes) if (server.ip.equals(ip)) return server;
        return null;
    }

    private boolean received(String what) {
        List<BackendServer.Received> all = BackendServer.received();
        // Searches only requests made since this instance was created, matching on the start of
        // their text.
        return all.subList(from, all.size()).stream().anyMatch(r -> r.toString().startsWith(what));
    }

    @Test
    public void closedPortsFallBackAndAreReported() {
        // A stored port of "false_1194" with mode 2 makes the first server connect over TCP on
        // 1194.
        MainActivity main = main(2, "127.0.0.2", "false_1194");
        ConnectButton button = main.connectFragment.connectButton;
        assertTrue("the stored port", waitFor(() -> button.state == 1 && received("TCP 127.0.0.2:1194"), 20000));
        button.performClick();
        assertTrue(waitFor(() -> button.state == 0, 10000));

        NodeManager.instance.setCurrentNode(node("127.0.0.3"));
        button.performClick();
        // On the next server the first TCP port fails: it is renamed "443_invalid" in the node's
        // port list, 8443 is used instead, and the stored port becomes "false_8443".
        assertTrue("next TCP port", waitFor(() -> button.state == 1 && received("TCP 127.0.0.3:8443"), 20000));
        assertEquals("443_invalid", node("127.0.0.3").tcpPorts[0]);
        assertEquals("false_8443", AppPreferences.get("port", ""));
        button.performClick();
        assertTrue(waitFor(() -> button.state == 0, 10000));

        NodeManager.instance.setCurrentNode(node("127.0.0.4"));
        button.performClick();
        // When no port of the third server works, the button goes back to idle and a report
        // listing ports 443 and 993 is posted.
        assertTrue("none left", waitFor(() -> button.state == 0 && received("POST vpn.example/s/send"), 20000));
        assertTrue(received("POST vpn.example/s/send {\"pkg\":\"com.wazirllc.canadavpnpro\",\"sdk\":35,\"lang\":\"en\","
                + "\"serverIp\":\"127.0.0.4\",\"ver\":1,\"ports\":[\"443\",\"993\"]"));
    }

    @Test
    public void switchingServerWhileConnectedReconnectsAfterZero() {
        MainActivity main = main(2, "127.0.0.2", "");
        assertTrue(waitFor(() -> main.connectFragment.connectButton.state == 1, 20000));
        List<Object> states = new ArrayList<>();
        // Subscribed only after the first connect, so just the switch's states are recorded.
        Disposable subscription = EventBus.instance.addEventListener("vpn_state", states::add);
        try {
            // Request code 256, with the new server's id as the result code, the same way
            // ServerListFragment returns a choice.
            main.onActivityResult(256, node("127.0.0.5").id, null);
            assertTrue(waitFor(() -> main.connectFragment.connectButton.state == 1 && received("TCP 127.0.0.5:443"),
                    20000));
            assertEquals("0 is not shown: it starts the new connection", List.of(2, 1), states);
        } finally {
            // Removed even when an assertion fails, so the listener does not record states in
            // later tests.
            EventBus.instance.removeCallbacks(subscription);
        }
    }
}
