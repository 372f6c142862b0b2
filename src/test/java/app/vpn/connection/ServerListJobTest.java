/*
 * Drives the app's start under Robolectric against BackendServer, which records every request so
 * the tests can count them by host and path. Each test polls with waitFor, which runs the main
 * looper while background fetches post their results back to it. The tests then check the
 * VpnManager and NodeManager singletons and the files and SharedPreferences they write. Those
 * singletons outlive a single test, so reset puts back the attached context, clears the proxy
 * properties one test sets, and disconnects. The next test then starts from a known state.
 */
package app.vpn.connection;

import static com.dradatro.app.anyvpn.HostApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.dradatro.app.anyvpn.ui.MsgNotifyActivity;
import com.dradatro.app.anyvpn.ui.SplashActivity;
import com.dradatro.app.anyvpn.ui.home.MainActivity;
import com.wazirllc.canadavpnpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import app.vpn.model2.CommonUtils;
import app.vpn.model2.VpnServer;
import stubserver.BackendServer;

/** Loading the server list and the messages from the backend stand-in, and the rules the lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServerListJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, so reset can restore whatever context the start
     * attached after configUrlDownFallsBackToServerList sets it to null.
     */
    private final Context attached = VpnManager.INSTANCE.appContext;

    @After
    public void reset() {
        VpnManager.INSTANCE.appContext = attached;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Disconnecting last keeps a connection made by the app's start from carrying into later
        // tests that check isConnected.
        VpnManager.INSTANCE.disconnect();
    }

    /**
     * The host and path are joined with no separator before matching, so host vpn.example and path
     * /api/msg match the argument vpn.example/api/msg.
     */
    private static long count(String hostPath) {
        return BackendServer.received().stream().filter(r -> (r.host + r.path).equals(hostPath)).count();
    }

    @Test
    public void startShowsTheFirstUnreadMessage() {
        VpnManager vm = VpnManager.INSTANCE;
        // Clearing the message first means the wait below only passes once a fetch has set it
        // again.
        vm.lastMessage = null;
        assertTrue("the start fetches messages", waitFor(() -> vm.lastMessage != null, 20000));
        assertEquals(1, vm.lastMessage.msgs.get(0).id);
        long asked = count("vpn.example/api/msg");
        // Advancing the looper clock by 30 minutes fires the re-armed message timer without real
        // waiting; the request count must then rise above the snapshot taken just before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertTrue("re-armed after 30 min", waitFor(() -> count("vpn.example/api/msg") > asked, 20000));
        assertTrue(waitFor(() -> vm.lastMessage != null, 20000));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        // MainActivity is built from the exact intent the splash started, so it is created as the
        // splash would open it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        Intent shown;
        do shown = shadowOf(main).getNextStartedActivity(); // the connect report may come first
        while (shown != null && !shown.getComponent().getClassName().equals(MsgNotifyActivity.class.getName()));
        assertNotNull("message shown", shown);
        // Showing the message consumes it and lastMessage returns to null, so the same message is
        // not shown twice.
        assertNull(vm.lastMessage);
        MsgNotifyActivity msg = Robolectric.buildActivity(MsgNotifyActivity.class, shown).setup().get();
        assertEquals("Welcome", msg.getTitle().toString());
        assertEquals("Thanks for installing. Tap the button to connect.",
                ((TextView) msg.findViewById(R.id.screen_text)).getText().toString());
    }

    @Test
    public void configUrlDownFallsBackToServerList() throws Exception {
        // The test waits for the start's own config request and the vpn_cfg file it writes, then
        // deletes the file, so the later exists check passes only on a new write.
        assertTrue(waitFor(() -> count("www.config.example/vpn.php") > 0, 20000));
        File cfg = app.getFileStreamPath("vpn_cfg");
        assertTrue(waitFor(cfg::exists, 20000));
        cfg.delete();
        // Snapshot of server-list requests so far; exactly one more must follow, which proves the
        // fallback fetched once.
        long fallbacks = count("raw.githubusercontent.com/example-owner/vpn_res/master/servers_info");
        System.setProperty("http.proxyHost", "127.0.0.1"); // http goes nowhere: the config URL fails, https still works
        System.setProperty("http.proxyPort", "9");
        // With no context attached, fetchConfig has to work from the Application passed in.
        VpnManager.INSTANCE.appContext = null; // at the start, before SplashActivity attaches it
        VpnManager.INSTANCE.fetchConfig(app, null);
        // The fallback writes the status and location URLs into the app_vpn2 preferences, which
        // the asserts below read back.
        SharedPreferences prefs = app.getSharedPreferences("app_vpn2", Context.MODE_PRIVATE);
        assertTrue("fallback stored the config", waitFor(() -> cfg.exists() && prefs.contains("git.client.local"), 20000));
        assertEquals(fallbacks + 1, count("raw.githubusercontent.com/example-owner/vpn_res/master/servers_info"));
        assertEquals("http://collector.example:8858/collect", prefs.getString("git.client.status", null));
        assertEquals("http://geo.example:9091/util/ip2loc", prefs.getString("git.client.local", null));

        NodeManager second = new NodeManager(); // a second start reads vpn_cfg
        second.init(app);
        assertEquals(4, second.listNodes(5).size());
        assertEquals(Arrays.asList("443", "1194"), Arrays.asList(second.findNodeById("127.0.0.2".hashCode()).tcpPorts));

        // decrypt must throw on both inputs rather than return a value.
        assertThrows(Exception.class, () -> CommonUtils.decrypt("CHANGEME", "AAAA"));
        assertThrows(Exception.class, () -> CommonUtils.decrypt("CHANGEME", "not base64 at all!"));
    }

    @Test
    public void listNodesTypesAndRecentIds() {
        SharedPreferences prefs = app.getSharedPreferences("vpapp", Context.MODE_PRIVATE);
        // ping_time is written when the ping pass ends, and the recom id set is read after it.
        assertTrue("ping pass done", waitFor(() -> prefs.contains("ping_time"), 30000));
        NodeManager nm = NodeManager.instance;
        // Type 2 lists the recommended nodes, and every stored recom id must be among them. Type 0
        // is that list's first node alone, and type 5 holds the same nodes as nm.nodes with order
        // ignored.
        List<VpnServer> recommended = nm.listNodes(2);
        assertTrue(recommended.stream().map(s -> String.valueOf(s.id)).collect(Collectors.toSet())
                .containsAll(prefs.getStringSet("recom", null)));
        assertEquals(recommended.subList(0, 1), nm.listNodes(0));
        assertEquals(new HashSet<>(nm.nodes), new HashSet<>(nm.listNodes(5)));

        // Selecting node 1 and then node 2 makes type 1 return exactly node 1. Selecting node 1
        // twice more makes it return nodes 1 and 2, compared as a set.
        nm.setCurrentNode(recommended.get(1));
        nm.setCurrentNode(recommended.get(2));
        assertEquals(Arrays.asList(recommended.get(1)), nm.listNodes(1));
        nm.setCurrentNode(recommended.get(1));
        nm.setCurrentNode(recommended.get(1));
        assertEquals(new HashSet<>(recommended.subList(1, 3)), new HashSet<>(nm.listNodes(1)));
    }
}
