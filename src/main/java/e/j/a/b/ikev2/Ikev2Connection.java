/*
 * Drives an IKEv2 connection through a bound VpnStateService and reports state and traffic to a
 * presenter view. setCallback must run before connect: it supplies the activity and restores the
 * port to try. connect picks the current server and registers this as the only traffic listener.
 * prepareProfile then builds a connect bundle that onActivityResult hands to the service once VPN
 * permission is confirmed. The service reports back through stateChanged, which records a working
 * server and port or retries on the next unused IKE port, and posts view updates to the main
 * thread.
 */
package e.j.a.b.ikev2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.blinkt.openvpn.core.OpenVPNService;
import com.blinkt.openvpn.core.VpnStatus;
import com.wazirllc.canadavpnpro.R;

import app.vpn.base.SpeedCallback;
import app.vpn.connection.NodeManager;
import app.vpn.connection.TrafficMonitor;
import app.vpn.control.VpnController;
import app.vpn.model2.CommonUtils;
import app.vpn.model2.VpnServer;
import app.vpn.presenter.ConnectPresenter;
import app.vpn.presenter.ConnectPresenterBase;
import app.vpn.presenter.ConnectView;
import app.vpn.util.AppPreferences;

import org.ikev2.android.data.VpnProfile;
import org.ikev2.android.data.VpnType;
import org.ikev2.android.logic.TrustedCertificateManager;
import org.ikev2.android.logic.VpnStateService;
import org.ikev2.android.logic.VpnStateService.ErrorState;
import org.ikev2.android.logic.VpnStateService.LocalBinder;
import org.ikev2.android.logic.VpnStateService.State;

public class Ikev2Connection implements VpnController, VpnStateService.VpnStateListener, VpnStatus.ByteCountListener {
    public Context context;
    public ConnectPresenterBase view;
    /**
     * Null until onServiceConnected runs, and again after onServiceDisconnected; isConnected
     * treats null as not connected.
     */
    public VpnStateService service;
    /**
     * state is 1 after CONNECTED and 0 after DISCONNECTING; previousState holds the value state
     * had before its latest change, and getStatus returns it.
     */
    public int previousState = 0;
    public int state = 0;
    public Handler handler = new Handler(Looper.getMainLooper());
    
    /**
     * True while the permission dialog is open; prepareProfile then only replaces pendingBundle,
     * and onActivityResult clears the flag and connects with the latest bundle.
     */
    public boolean permissionPending;
    public Bundle pendingBundle;
    
    public VpnProfile profile;
    public VpnServer server;
    /**
     * Port for the next attempt, restored in setCallback and advanced by stateChanged after a
     * failure; an empty value ends the retries.
     */
    public String port;

    public Ikev2Connection(Context context) {
        // Loads the certificate store on the thread pool and binds VpnStateService; the binding
        // completes later in serviceConnection, so service is null until then.
        new CertLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (service == null) context.bindService(new Intent(context, VpnStateService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void attach(Context context) {
        this.context = context;
        profile = CommonUtils.defaultProfile;
        if (isConnected()) registerListener();
    }

    @Override
    public int getStatus() {
        return previousState;
    }

    public final void registerListener() {
        // Stopping and clearing the monitor first leaves this instance as its only listener, so
        // repeated calls never add duplicates.
        TrafficMonitor.instance.onStop();
        TrafficMonitor.instance.listeners.clear();
        TrafficMonitor.instance.listeners.add(this);
    }

    @Override
    public void connect() {
        Log.w("VPN22", "IKE VPN");
        TrafficMonitor.instance.resetBaseline();
        server = NodeManager.instance.getCurrentNode();
        registerListener();
        prepareProfile();
    }

    public final Activity getActivity(){
        // Needs view to be a ConnectPresenter; with a null view this throws, so callers check view
        // first or run after setCallback.
        return ((ConnectPresenter) view).activity;
    }

    @Override
    public void disconnect() {
        service.disconnect();
        TrafficMonitor.instance.onStop();
    }

    public final void prepareProfile() {
        VpnProfile profile = this.profile;
        if (profile != null) {
            Bundle args = new Bundle();
            profile.setName(server.getName());
            args.putString("_uuid", profile.getUUID().toString());
            args.putString("username", profile.getUsername());
            args.putString("password", profile.getPassword());
            args.putBoolean("REQUIRES_PASSWORD", profile.getVpnType().has(VpnType.VpnTypeFeature.USER_PASS));
            args.putString("PROFILE_NAME", profile.getName());
            // setGateway runs before parseInt, so a null or non-numeric port keeps the new gateway
            // with the profile's previous port, and the exception is only printed.
            try {
                profile.setGateway(server.getIp());
                profile.setPort(Integer.parseInt(port));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (permissionPending) {
                /* a permission request is already pending, keep the profile for its result */
                pendingBundle = args;
                return;
            }

            // prepare returns null when permission is already granted and a consent Intent
            // otherwise; an IllegalStateException gets the lockdown toast and a
            // NullPointerException the no-support toast.
            Intent prepare = null;
            try {
                prepare = VpnService.prepare(context);
            } catch (IllegalStateException e) {
                Toast.makeText(context, R.string.vpn_not_supported_during_lockdown, Toast.LENGTH_LONG).show();
                return;
            } catch (NullPointerException e) {
                Toast.makeText(context, R.string.vpn_not_supported, Toast.LENGTH_LONG).show();
                return;
            }
            pendingBundle = args;
            if (prepare != null) {
                try {
                    // Set before launching so a second connect during the dialog only swaps the
                    // bundle; it is reset if no activity can handle the intent.
                    permissionPending = true;
                    getActivity().startActivityForResult(prepare, 0);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, R.string.vpn_not_supported, Toast.LENGTH_LONG).show();
                    permissionPending = false;
                }
            } else {
                /* user did already grant permission */
                onActivityResult(0, Activity.RESULT_OK, null);
            }
        }
    }

    @Override
    public boolean isConnected() {
        if (service == null) return false;
        if (service.getErrorState() != ErrorState.NO_ERROR) return false;
        return service.getState() == State.CONNECTED || service.getState() == State.CONNECTING;
    }

    @Override
    public void stateChanged() {
        boolean notifyView = false;
        // Only CONNECTED and DISCONNECTING change state; any other state still posts, but nothing
        // reaches the view because notifyView stays false.
        State s = service.getState();
        if (s == State.CONNECTED) {
            // Records the connect time and remembers this server and port, so setCallback can
            // reuse the port for the same server.
            AppPreferences.put("app.vpn.start.time", SystemClock.elapsedRealtime());
            previousState = state;
            state = 1;
            notifyView = true;

            AppPreferences.put("server1_id", server.getId());
            AppPreferences.put("ike_port", port);
        } else if (s == State.DISCONNECTING) {
            previousState = state;
            state = 0;
            notifyView = true;

            ErrorState e = service.getErrorState();
            // UNREACHABLE2 is the error passed to service.disconnect below; a DISCONNECTING report
            // carrying it returns here before the post, so the view is not notified for it.
            if (e == ErrorState.UNREACHABLE2)  return;
            else if (e != ErrorState.NO_ERROR && server != null) {
                // Any other error moves on to the next unused IKE port; a non-empty result retries
                // silently, while an empty one stops the attempts and lets the view see state 0.
                port = server.getUnusedPort(port, VpnServer.T_IKE);
                if (!TextUtils.isEmpty(port)) {
                    notifyView = false;
                    service.disconnect(ErrorState.UNREACHABLE2);
                    prepareProfile();
                } else {
                    service.disconnect(ErrorState.UNREACHABLE2);
                    NodeManager.instance.checkInvalidPorts(server);
                }
            }
        }

        // Copied into locals because the lambda runs later on the main thread; view is read inside
        // it because prepare may have cleared it by then.
        int state = this.state;
        boolean finalNotifyView = notifyView;
        handler.post(() ->{
            ConnectPresenterBase current = view;
            if (current != null && finalNotifyView) current.onStateChanged(state);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            permissionPending = false;
            if (resultCode == Activity.RESULT_OK && pendingBundle != null) {
                if (service != null) service.connect(pendingBundle, true);
                return;
            }
            Toast.makeText(context, R.string.vpn_not_supported_no_permission, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setCallback(ConnectPresenterBase view) {
        this.view = view;
        this.context = ((ConnectPresenter) view).activity;
        server = NodeManager.instance.getCurrentNode();
        if (server != null) {
            // Example: saved server1_id 7 with ike_port "4500" and current server 7 gives "4500";
            // current server 9, or an empty saved port, gives the first unused IKE port.
            String defPort = server.getUnusedPort("", VpnServer.T_IKE);

            // previous server
            if (AppPreferences.get("server1_id", 0) != server.getId()) {
                port = defPort;
            } else {
                port = AppPreferences.get("ike_port", defPort);
                if (TextUtils.isEmpty(port)) port = defPort;
            }
        }
    }

    @Override
    public void prepare() {
        view = null;
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((LocalBinder) binder).getService();
            service.registerListener(Ikev2Connection.this);
            if (view != null) {
                Intent intent = getActivity().getIntent();
                // An activity launched with the DISCONNECT action tears the tunnel down before the
                // state is reported.
                if (intent != null && "org.ikev2.android.action.DISCONNECT".equals(intent.getAction())) disconnect();
                stateChanged();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

    };

    @Override
    public void updateByteCount(long inBps, long outBps, long inDiff, long outDiff) {

        // Formats the per-interval differences inDiff and outDiff with the speed_info template and
        // posts them; nothing is done while no view is attached.
        if (view != null) {
            final Resources res = getActivity().getResources();
            final String template = context.getString(R.string.speed_info);
            final String inText = String.format(template, OpenVPNService.humanReadableByteCount(inDiff, true, res));
            final String outText = String.format(template, OpenVPNService.humanReadableByteCount(outDiff, true, res));

            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    ConnectPresenterBase current = view;
                    if (current != null) {
                        SpeedCallback callback = ((ConnectPresenter) current).speedCallback;
                        if (callback != null) ((ConnectView) callback).showMessage(inText, outText);
                    }
                }
            };
            handler.post(task);
        }
    }

    public class CertLoadTask extends AsyncTask<Void, Void, TrustedCertificateManager> {
        @Override
        public TrustedCertificateManager doInBackground(Void... params) {
            return TrustedCertificateManager.getInstance().load();
        }
    }

}
