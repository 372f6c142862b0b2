/*
 * Tests the per-app proxy list and the connect-mode radio buttons, reusing ChooseServerJobTest's
 * home and vpnTraffic helpers. installApps registers three packages with Robolectric's package
 * manager, and box finds a row's switch by its visible label. A proxy or mode change is confirmed
 * by the VPN coming back up and by the stub server logging new TCP or UDP traffic to the node's IP
 * after a saved log size. This ties every test to the shared request log and to NodeManager's
 * current node.
 */
package com.dradatro.app.anyvpn.ui.proxyapps;

import static com.dradatro.app.anyvpn.HostApplication.waitFor;
import static com.dradatro.app.anyvpn.ui.servers.ChooseServerJobTest.home;
import static com.dradatro.app.anyvpn.ui.servers.ChooseServerJobTest.vpnTraffic;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.app.anyvpn.ui.home.MainActivity;
import com.dradatro.app.anyvpn.ui.views.ConnectModeView;
import com.wazirllc.canadavpnpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.vpn.connection.NodeManager;
import app.vpn.connection.VpnManager;
import app.vpn.model2.CommonUtils;
import app.vpn.proxy.AppEntry;
import app.vpn.proxy.AppListLoader;
import app.vpn.util.HttpClient;
import stubserver.BackendServer;

/** Per-app proxy (AppsManagerActivity) and the connect mode picker on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ProxyAndModeJobTest {

    /** Installs Browser and Mail with icons and one app without. */
    private static void installApps() {
        // The third app has an empty label and gets no icon, so it should not appear in the list.
        String[][] apps = {{"org.example.browser", "Browser"}, {"org.example.mail", "Mail"}, {"org.example.service", ""}};
        for (String[] app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.nonLocalizedLabel = app[1];
            // An icon of 0 marks the app as having none.
            info.applicationInfo.icon = app[1].isEmpty() ? 0 : android.R.drawable.ic_menu_view;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /**
     * Only laid-out rows are searched; the method returns null when no row carries the label.
     */
    private static CheckBox box(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_app_name)).getText().toString().equals(label))
                return row.findViewById(R.id.switch_proxy);
        }
        return null;
    }

    @Test
    public void proxyAppChangeWhileConnectedRestartsConnection() {
        installApps();
        MainActivity main = home();
        main.findViewById(R.id.proxy_app_layout).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The home screen must start the list for a result with this request code, which the
        // result delivered later reuses.
        assertEquals(257, started.requestCode);
        AppsManagerActivity apps = Robolectric.buildActivity(AppsManagerActivity.class, started.intent).setup().get();
        RecyclerView list = apps.findViewById(R.id.app_list);
        // Two rows, not three, shows the iconless service is left out; the app's own package is
        // left out too.
        assertTrue(waitFor(() -> list.getChildCount() == 2, 10000));
        // With nothing saved, every listed app starts checked.
        assertTrue("nothing saved: all checked", box(list, "Browser").isChecked() && box(list, "Mail").isChecked());
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.iv_app_icon)).getDrawable());
        ((View) box(list, "Browser").getParent()).performClick();
        assertTrue(waitFor(() -> !box(list, "Browser").isChecked() && box(list, "Mail").isChecked(), 5000));
        apps.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());
        // The back key saves the selection, leaving only the mail app.
        assertEquals(Collections.singleton("org.example.mail"), CommonUtils.getSelectedPackages());

        // The IP and log size are taken before the result arrives, so vpnTraffic counts only
        // traffic sent after the restart.
        String ip = NodeManager.instance.getCurrentNode().getIp();
        int since = BackendServer.received().size();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        // "TCP UDP" accepts traffic of either kind to the same node as proof of the reconnect.
        assertTrue("restarts", waitFor(() -> VpnManager.INSTANCE.isConnected() && vpnTraffic("TCP UDP", ip, since), 20000));
    }

    @Test
    public void appListLeavesOutOwnAndIconlessAppsAndProxyAllSelectsAll() throws Exception {
        installApps();
        AppsManagerActivity apps = Robolectric.buildActivity(AppsManagerActivity.class).setup().get();
        // Giving the app's own package an icon shows it is excluded for being itself, not for
        // lacking an icon.
        shadowOf(apps.getPackageManager()).getInternalMutablePackageInfo(apps.getPackageName()).applicationInfo.icon =
                android.R.drawable.ic_menu_view;
        // Saves the mail app as the only selected package.
        HttpClient.putValue(CommonUtils.KEY_SELECTED_PACKAGES, Collections.singleton("org.example.mail"));
        for (boolean proxyAll : new boolean[]{true, false}) {
            apps.proxyAll = proxyAll;
            Map<String, Boolean> shown = new TreeMap<>();
            // Runs the loader directly and synchronously, with no list view involved.
            for (AppEntry app : (List<AppEntry>) new AppListLoader(apps).call()) shown.put(app.label, app.selected);
            // TreeMap sorts by label, which makes the string stable. Browser follows proxyAll,
            // Mail stays selected because it was saved, and the own and iconless apps never
            // appear.
            assertEquals("{Browser=" + proxyAll + ", Mail=true}", shown.toString());
        }
    }

    @Test
    public void chosenModeIsUsedByTheNextConnectAndLockedMeanwhile() {
        MainActivity main = home();
        // The third child of the mode view is the TCP option.
        RadioButton tcp = (RadioButton) ((ConnectModeView) main.findViewById(R.id.connectModeView)).getChildAt(2);
        tcp.performClick();
        // After the click, the stored preferred mode reads 2.
        assertEquals(2, CommonUtils.preferredMode(0));
        String ip = NodeManager.instance.getCurrentNode().getIp();
        View button = main.findViewById(R.id.connectButton);
        button.performClick();
        // The buttons lock on the click itself, before the disconnect finishes.
        assertFalse("locked while disconnecting", tcp.isEnabled());
        assertTrue(waitFor(() -> !VpnManager.INSTANCE.isConnected() && tcp.isEnabled(), 10000));
        int since = BackendServer.received().size();
        button.performClick();
        assertFalse("locked while connecting", tcp.isEnabled());
        assertTrue(waitFor(() -> VpnManager.INSTANCE.isConnected() && tcp.isEnabled(), 20000));
        // TCP is seen and UDP is not, so the reconnect used only the chosen mode.
        assertTrue(vpnTraffic("TCP", ip, since) && !vpnTraffic("UDP", ip, since));
    }
}
