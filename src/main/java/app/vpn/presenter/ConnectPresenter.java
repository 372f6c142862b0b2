/*
 * Drives the connect button. toggle asks the shared VpnManager to connect or disconnect, and the
 * manager reports back through onStateChanged, which updates flags, may open the connection report
 * screen and forwards the state to the view. attach must run first, because it sets vpnManager and
 * registers this presenter as the callback. A single-thread scheduler reloads config every 300
 * seconds, starting after one second, until detach. Picking a server while connected disconnects
 * first, then reconnects on the next disconnected report.
 */
package app.vpn.presenter;

import android.app.Activity;
import android.content.Intent;

import com.dradatro.app.anyvpn.ui.ConnectReportActivity;

import app.vpn.base.SpeedCallback;
import app.vpn.connection.NodeManager;
import app.vpn.connection.VpnManager;
import app.vpn.util.HttpClient;
import app.vpn.model.AppSettings;
import app.vpn.model.UserInfo;
import app.vpn.model2.VpnServer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ConnectPresenter
        extends ConnectPresenterBase<ConnectView> {
    public ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(
            1
    );
    public VpnManager vpnManager;
    public Activity activity;
    public boolean connected;
    public boolean reconnectPending;
    /**
     * Set by toggle to 2 after asking to connect and to 3 after asking to disconnect, then passed
     * to the view.
     */
    public int state;
    /**
     * The attached view; the VPN connections hand their speed updates to it.
     */
    public SpeedCallback speedCallback;

    public ConnectPresenter(Activity activity) {
        this.activity = activity;
        // Reloads the config every 300 seconds
        this.scheduler.scheduleAtFixedRate(() -> {
            Disposable disposable = HttpClient.post("configInfo", new AppSettings(), UserInfo.class).observeOn(
                    AndroidSchedulers.mainThread()
            ).subscribe(info -> {
                        // A limit of 5 is stored as 5 × 1024 × 1024 = 5,242,880. A zero or
                        // negative limit leaves the stored cap as it was.
                        if (info.vpnLimit > 0L) {
                            // megabytes to bytes
                            HttpClient.putValue("app.vpn.limit.cap", info.vpnLimit * 1024L
                                    * 1024L);
                        }

                        if (view != null)
                            view.onConfigLoaded(info);

                    },
                    Throwable::printStackTrace
            );
            // Each reload's subscription is kept in the base presenter's disposables.
            disposables.add(disposable);
        }, 1L, 300L, TimeUnit.SECONDS);
    }

    @Override
    public void toggle() {
        vpnManager.setCallback(this);
        // The flag is cleared before acting, so the reconnect that onStateChanged starts through
        // toggle runs once and later disconnects report normally.
        reconnectPending = false;

        if (!connected) {
            // Without VPN permission, the view is told it is disconnected and no state change is
            // reported.
            if (!vpnManager.permitted) {
                if (view != null)
                    view.onDisconnected();

                return;
            }
            vpnManager.connect();
            state = 2;
        } else {
            vpnManager.disconnect();
            state = 3;
        }

        if (view != null)
            view.onStateChanged(state);

    }

    @Override
    public void onStateChanged(int state) {
        if (state == 1) {
            connected = true;

            if ((view != null) && (HttpClient.getValue("firt_used_time", 0L) == 0L)) {
                HttpClient.putValue("firt_used_time", System.currentTimeMillis());
            }

            // The report screen opens on connect only when getStatus is 0, and on disconnect only
            // when it is 1.
            if (vpnManager.getStatus() == 0) {
                Intent intent = new Intent(activity, ConnectReportActivity.class);
                intent.putExtra("isConnected", true);
                activity.startActivity(intent);
            }

            // This assigns the parameter, which shadows the field, so the view below receives the
            // value the manager reported.
            state = 1;
        } else if (state == 0) {
            connected = false;

            // A server switch from onRequest is waiting: toggle connects to the newly set node
            // instead of reporting the disconnect.
            if (reconnectPending) {
                toggle();

                return;
            }

            if (vpnManager.getStatus() == 1) {
                Intent intent = new Intent(activity, ConnectReportActivity.class);
                intent.putExtra("isConnected", false);
                activity.startActivity(intent);
            }

            state = 0;
        }

        if (view != null) {
            view.onStateChanged(state);
        }

    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onRequest(VpnServer server) {
        NodeManager.instance.setCurrentNode(server);

        if (vpnManager.isConnected()) {
            vpnManager.disconnect();
            reconnectPending = true;
        } else {
            toggle();
        }

    }

    @Override
    public void attach(ConnectView view) {
        if (!(view instanceof SpeedCallback)) {
            return;
        }

        // A second attach is ignored while a view is attached, so the first view keeps receiving
        // callbacks.
        if (this.view != null) {
            return;
        }

        super.attach(view);
        speedCallback = view;
        vpnManager = VpnManager.INSTANCE;
        vpnManager.setCallback(this);
        // Seeded from the manager so the first toggle goes the right way when the VPN is already
        // up.
        connected = vpnManager.isConnected();
    }

    @Override
    public void onVisibilityChanged(boolean flag) {
        super.onVisibilityChanged(flag);

        if (vpnManager != null) {
            vpnManager.prepare();
        }

    }

    @Override
    public void detach() {
        // the periodic config reload ends with the activity that detaches this presenter
        scheduler.shutdownNow();
        super.detach();
    }

    @Override
    public boolean isConnected() {
        // This asks the manager rather than the connected flag, and fails if called before attach
        // sets vpnManager.
        return vpnManager.isConnected();
    }
}
