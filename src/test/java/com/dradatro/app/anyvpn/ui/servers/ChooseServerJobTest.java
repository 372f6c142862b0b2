/*
 * Tests choosing a server: the home row opens ServerListTabActivity for a result, and its rows
 * return the chosen server's id as the result code. Feeding that result back into MainActivity
 * either reconnects, when connected and the id differs, or only stores the choice. home and
 * vpnTraffic are public and reused by other test classes. vpnTraffic decides whether a reconnect
 * happened by looking at the stub server's request log after a saved size. otherServer picks a
 * target whose ports answer, so a reconnect can succeed.
 */
package com.dradatro.app.anyvpn.ui.servers;

import static com.dradatro.app.anyvpn.HostApplication.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dradatro.app.anyvpn.HostApplication;
import com.dradatro.app.anyvpn.ui.home.MainActivity;
import com.wazirllc.canadavpnpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

import app.vpn.client.core.ui.servers.ServerListFragmentImpl;
import app.vpn.client.core.ui.servers.adapter.ServerAdapter;
import app.vpn.client.core.ui.servers.model.ServerItem;
import app.vpn.connection.NodeManager;
import app.vpn.connection.VpnManager;
import app.vpn.model2.VpnServer;
import com.chad.library.adapter.base.BaseViewHolder;
import stubserver.BackendServer;

/** Choosing a server from the home screen: the list's tabs and rows, the result, what ConnectFragment does with it. */
@RunWith(RobolectricTestRunner.class)
public class ChooseServerJobTest {

    /** Splash, then the home screen, auto-connected. */
    public static MainActivity home() {
        MainActivity main = HostApplication.startMain().get();
        // Allows 30 s because the first connection follows the splash.
        assertTrue("auto-connects", waitFor(VpnManager.INSTANCE::isConnected, 30000));
        return main;
    }

    /** What the VPN engine sent to ip ("TCP" connections, "UDP" datagrams) since received() had `since` entries. */
    public static boolean vpnTraffic(String method, String ip, int since) {
        List<BackendServer.Received> all = BackendServer.received();
        // since must not exceed the log size. method.contains(r.method) lets "TCP UDP" match
        // either kind.
        return all.subList(since, all.size()).stream().anyMatch(r -> r.host.equals(ip) && method.contains(r.method));
    }

    /** A server other than the current one whose ports all answer (stubs/server/open-ports.txt). */
    private static VpnServer otherServer() {
        int current = NodeManager.instance.getCurrentNode().id;
        // Only these two IPs qualify. findFirst().get() throws if the current server is the only
        // one among them.
        return NodeManager.instance.nodes.stream().filter(s -> s.id != current)
                .filter(s -> s.getIp().equals("127.0.0.2") || s.getIp().equals("127.0.0.5")).findFirst().get();
    }

    @Test
    public void chooseServerWhileConnectedReconnectsToIt() {
        MainActivity main = home();
        VpnServer current = NodeManager.instance.getCurrentNode();
        VpnServer target = otherServer();
        main.findViewById(R.id.server_region_layout).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The request code must match the one used when the result is delivered back to main
        // below.
        assertEquals(256, started.requestCode);
        ServerListTabActivity tabs = Robolectric.buildActivity(ServerListTabActivity.class, started.intent).setup().get();
        // The first child of the tab layout holds the tab views, one per tab.
        assertEquals(4, ((ViewGroup) ((ViewGroup) tabs.findViewById(R.id.server_tabs)).getChildAt(0)).getChildCount());
        ((ViewPager) tabs.findViewById(R.id.server_pager)).setCurrentItem(3);
        ServerListFragmentImpl all = (ServerListFragmentImpl) tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getInt("type") == 5).findFirst().get();
        // Every node must be rendered as a row, so the loop below sees them all.
        assertTrue(waitFor(() -> all.recyclerView.getChildCount() == NodeManager.instance.nodes.size(), 10000));
        View chosen = null;
        for (int i = 0; i < all.recyclerView.getChildCount(); i++) {
            View row = all.recyclerView.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.item_country_name)).getText().toString();
            // Only the current server's row is checked.
            assertEquals(name.equals(current.getName()), ((RadioButton) row.findViewById(R.id.item_radio_button)).isChecked());
            if (name.equals(target.getName())) chosen = row;
        }
        chosen.performClick();
        assertTrue(tabs.isFinishing());
        // The result code is the server id itself, not RESULT_OK.
        assertEquals(target.id, shadowOf(tabs).getResultCode());

        int since = BackendServer.received().size();
        shadowOf(main).receiveResult(started.intent, shadowOf(tabs).getResultCode(), null);
        // The current node changes as soon as the result is handled, before any reconnect.
        assertEquals(target.id, NodeManager.instance.getCurrentNode().id);
        assertTrue("reconnects to it", waitFor(() -> VpnManager.INSTANCE.isConnected()
                && vpnTraffic("TCP UDP", target.getIp(), since), 20000));
    }

    @Test
    public void backAndSameServerChangeNothingAndDisconnectedChoiceIsOnlyStored() {
        MainActivity main = home();
        VpnServer current = NodeManager.instance.getCurrentNode();
        int since = BackendServer.received().size();
        main.findViewById(R.id.server_region_layout).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ServerListTabActivity tabs = Robolectric.buildActivity(ServerListTabActivity.class, started.intent).setup().get();
        tabs.onBackPressed();
        // Back leaves the result code at 0, RESULT_CANCELED.
        assertEquals(0, shadowOf(tabs).getResultCode());
        shadowOf(main).receiveResult(started.intent, 0, null);
        // Both 0 and the current id must leave the connection alone.
        shadowOf(main).receiveResult(started.intent, current.id, null);
        // A 1.5 s pause gives a wrongly started reconnect time to reach the server log.
        waitFor(() -> false, 1500);
        assertEquals(current.id, NodeManager.instance.getCurrentNode().id);
        assertTrue("not restarted", VpnManager.INSTANCE.isConnected() && !vpnTraffic("TCP UDP", current.getIp(), since));

        main.findViewById(R.id.connectButton).performClick();
        assertTrue(waitFor(() -> !VpnManager.INSTANCE.isConnected(), 10000));
        VpnServer target = otherServer();
        // The flag drawable is kept so the next check can see that the home row redrew for the new
        // server.
        Drawable flag = ((ImageView) main.findViewById(R.id.iv_country_flag)).getDrawable();
        int since2 = BackendServer.received().size();
        shadowOf(main).receiveResult(started.intent, target.id, null);
        waitFor(() -> false, 1500);
        assertEquals(target.id, NodeManager.instance.getCurrentNode().id);
        assertNotSame(flag, ((ImageView) main.findViewById(R.id.iv_country_flag)).getDrawable());
        // While disconnected, a new choice is only stored: nothing connects and no traffic reaches
        // the target.
        assertFalse(VpnManager.INSTANCE.isConnected() || vpnTraffic("TCP UDP", target.getIp(), since2));
    }

    @Test
    public void rowShowsLoadAndPingColourBands() {
        // The adapter is used on its own, with no list or data, to bind single rows.
        ServerAdapter adapter = new ServerAdapter(null, false);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Each pair is a ping and its expected colour. Both sides of each boundary are tested:
        // 0–200 best, 201–400 good, 401 and above bad.
        long[][] bands = {{0, R.color.color_best}, {200, R.color.color_best}, {201, R.color.color_good},
                {400, R.color.color_good}, {401, R.color.color_bad}, {1000, R.color.color_bad}};
        for (long[] band : bands) {
            ServerItem item = new ServerItem();
            item.load = 35;
            item.ping = band[0];
            BaseViewHolder row = adapter.onCreateViewHolder(parent, item.getItemType());
            adapter.convert(row, item);
            TextView ping = row.getView(R.id.item_ping_time);
            assertEquals(String.valueOf(band[0]), ping.getText().toString());
            // The expected colour is resolved from the same resources, so the comparison does not
            // depend on the colour's actual value.
            assertEquals("ping " + band[0], parent.getResources().getColor((int) band[1]), ping.getCurrentTextColor());
            // A load of 35 is shown as "35%".
            assertEquals("35%", ((TextView) row.getView(R.id.item_server_load)).getText().toString());
        }
    }
}
