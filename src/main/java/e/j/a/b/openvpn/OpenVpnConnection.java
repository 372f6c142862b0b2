/*
 * Runs an OpenVPN connection by rewriting the first stored profile with the current server's
 * address, port and transport, then launching it once VPN permission is granted. attach loads that
 * profile and registers for byte counts. setCallback binds the presenter, reports an already
 * active tunnel and restores the last working port. connect applies the profile and binds
 * OpenVPNService so that disconnect can stop it. updateState retries on the next unused port of
 * the same transport when an attempt fails before the server replies, records the server and port
 * on success, and posts view updates to the main thread.
 */
package e.j.a.b.openvpn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.blinkt.openvpn.VpnProfile;
import com.blinkt.openvpn.core.Connection;
import com.blinkt.openvpn.core.ConnectionStatus;
import com.blinkt.openvpn.core.IOpenVPNServiceInternal;
import com.blinkt.openvpn.core.LogItem;
import com.blinkt.openvpn.core.OpenVPNService;
import com.blinkt.openvpn.core.Preferences;
import com.blinkt.openvpn.core.ProfileManager;
import com.blinkt.openvpn.core.VPNLaunchHelper;
import com.blinkt.openvpn.core.VpnStatus;
import com.wazirllc.canadavpnpro.R;

import app.vpn.base.SpeedCallback;
import app.vpn.connection.NodeManager;
import app.vpn.control.VpnController;
import app.vpn.model2.VpnServer;
import app.vpn.presenter.ConnectPresenter;
import app.vpn.presenter.ConnectPresenterBase;
import app.vpn.presenter.ConnectView;
import app.vpn.util.AppPreferences;

import java.io.IOException;
import java.util.Collection;

public class OpenVpnConnection implements VpnController, VpnStatus.LogListener, VpnStatus.ByteCountListener, VpnStatus.StateListener {

    public Context context;
    /**
     * Time in tenths of a second, set on the first byte count that arrives while a view is
     * attached.
     */
    public long lastTick;

    public ConnectPresenterBase view;
    /**
     * True once the server has replied or the tunnel has connected; a NOTCONNECTED report retries
     * on another port only while this is false.
     */
    public boolean connected;
    /**
     * Transport for the next attempt; applyProfile writes it into the profile, and it is refreshed
     * from the profile's first connection after each successful connect.
     */
    public boolean useUdp;
    public boolean tunReady = false;
    public int previousState = 0;
    /**
     * 1 after LEVEL_CONNECTED or after setCallback finds an active tunnel, 0 after
     * LEVEL_NOTCONNECTED; getStatus returns previousState, the value before the latest change.
     */
    public int state = 0;

    public String port;
    public Handler handler;
    public IOpenVPNServiceInternal service;
    public VpnServer server;
    public VpnProfile profile;

    public OpenVpnConnection() {
        handler = new Handler(Looper.getMainLooper());
        VpnStatus.addLogListener(this);
        VpnStatus.addStateListener(this);
    }

    @Override
    public void attach(Context context) {
        this.context = context;

        VpnStatus.removeByteCountListener(this);
        VpnStatus.addByteCountListener(this);

        getProfileManager();
        loadProfile();
    }

    @Override
    public int getStatus() {
        return previousState;
    }

    public final void registerListener() {
        VpnStatus.removeByteCountListener(this);
        VpnStatus.addByteCountListener(this);
    }

    @Override
    public void connect() {
        Log.w("VPN22", "Open VPN");

        // Without a stored profile the failure goes through updateState with no server set, so the
        // view is notified of state 0 instead of retrying on a port.
        VpnProfile profile = loadProfile();
        if (profile == null) {
            server = null;
            updateState("VPN Profile is Not Exist!", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            return;
        }
        registerListener();
        server = NodeManager.instance.getCurrentNode();
        applyProfile(profile);
        // The binding serves only stopVPN in disconnect; applyProfile launches the connection
        // itself.
        if (service == null) {
            Intent intent = new Intent(context, OpenVPNService.class);
            intent.setAction("com.blinkt.openvpn.START_SERVICE");
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public final ProfileManager getProfileManager() {
        return ProfileManager.getInstance(context);
    }

    @Override
    public void newLog(LogItem logItem) {
    }

    @Override
    public void setConnectedVPN(String uuid) {

    }

    @Override
    public void disconnect() {
        // Acts only when the VPN is active and the engine last connected this profile. profile must
        // already be loaded, as attach does.
        if (VpnStatus.isVPNActive() && profile.getUUIDString().equals(VpnStatus.getLastConnectedVPNProfile())) {
            VpnStatus.removeByteCountListener(this);
            try {
                VpnStatus.updateStateString("DISCONNECTED", "open vpn disconnected!");
                SharedPreferences prefs = Preferences.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefsedit = prefs.edit();
                prefsedit.putString("lastConnectedProfile", null);
                prefsedit.apply();

                if(service != null) service.stopVPN(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public final VpnProfile loadProfile() {
        // Takes the first profile in the collection's iteration order and caches it in profile;
        // returns null and leaves the field unchanged when there are none.
        Collection<VpnProfile> profiles  = getProfileManager().getProfiles();
        if (profiles.isEmpty()) return null;
        else {
            profile = (VpnProfile) profiles.toArray()[0];
            return profile;
        }
    }

    public final void runSuCommand(String command) {
        try
        {
            // Runs the command as root through su; only exit status 0 sets tunReady, and failures
            // are logged, not thrown.
            Process process = new ProcessBuilder("su","-c",command).start();

            if (process.waitFor() == 0)
                tunReady = true;
        }
        catch (InterruptedException | IOException e)
        {
            VpnStatus.logException("SU command", e);
        }
    }

    @Override
    public boolean isConnected() {
        return VpnStatus.isVPNActive();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 70 is the request code applyProfile uses for the permission dialog and for its
		// already-granted shortcut.
		if (requestCode == 70) {
            if (resultCode == Activity.RESULT_OK) {
                // The last-use time is stamped before saving, and the temporary profile is
                // launched without being saved.
                profile.mLastUsed = System.currentTimeMillis();
                // Save the profile usage
                if (profile != ProfileManager.tmpprofile) ProfileManager.saveProfile(context, profile, false, false);
                VPNLaunchHelper.startOpenVpn(profile, context);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // user declined the VPN permission: no server makes the state handler notify
                // the view instead of asking again on another port
                server = null;
                VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", R.string.state_user_vpn_permission_cancelled, ConnectionStatus.LEVEL_NOTCONNECTED);
            }
        }
    }

    @Override
    public void updateState(String state, String logmessage, final int resid, final ConnectionStatus level) {
        boolean notifyView = false;
        if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
            previousState = this.state;
            this.state = 0;
            // Retries only when a server is set and it has not replied yet. For example, if UDP
            // port "443" fails, port becomes the next unused UDP port and applyProfile relaunches
            // without notifying the view.
            if (!connected && server != null) {
                if (useUdp) {
                    port = server.getUnusedUdpPort(port);
                } else {
                    port = server.getUnusedTcpPort(port);
                }
                if (!TextUtils.isEmpty(port)) {
                    applyProfile(profile);
                } else {
                    // With no port left, the server goes to NodeManager.checkInvalidPorts and the
                    // view is notified of state 0.
                    NodeManager.instance.checkInvalidPorts(server);
                    notifyView = true;
                }
            } else {
                notifyView = true;
            }
        } else if(level == ConnectionStatus.LEVEL_CONNECTED){
            AppPreferences.put("app.vpn.start.time", SystemClock.elapsedRealtime());
            previousState = this.state;
            this.state = 1;
            connected = true;
            notifyView = true;

            // Saves the port with its transport: UDP port "443" is stored as "true_443", and
            // setCallback splits it again.
            AppPreferences.put("server_id", server.getId());
            AppPreferences.put("port", (useUdp ? "true_" : "false_") + port);

            // useUdp is refreshed only after the port was saved, so the saved prefix is the
            // transport this connection used.
            VpnProfile profile = loadProfile();
            useUdp = profile.mConnections[0].mUseUdp;
        } else if(level == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET){
            // The connected flag separates failures before any server reply, which are retried,
            // from drops after a reply, which are reported.
            connected = false;
        } else if (level == ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED) {
            connected = true;
        }

        // Copied for the lambda; view is read on the main thread because prepare may have cleared
        // it by then.
        int currentState = this.state;
        boolean finalNotifyView = notifyView;
        handler.post(() -> {
            ConnectPresenterBase current = view;
            if ( finalNotifyView && current != null) current.onStateChanged(currentState);
        });
    }

    public final void applyProfile(VpnProfile profile){
        // Applies the current server to the profile and saves it; if the cached profile passes its
        // check, asks for VPN permission or launches directly.
        profile.mVersion = 1;
        try {
            if (server != null) {
                Connection[] mConnections = profile.mConnections;
                int len = mConnections.length;
                Connection ovpn = mConnections[0];
                if (len > 1) {
                    // keep only the first connection
                    profile.mConnections = new Connection[]{ovpn};
                }
                ovpn.mServerName = server.getIp();
                ovpn.mServerPort = port;
                ovpn.mUseUdp = useUdp;
            }
            // Saved even when no server is set; any exception here is printed and the permission
            // step still runs.
            getProfileManager().saveProfile(context, profile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The check runs on the cached field, which is the same profile that connect and
        // updateState pass in.
        if (this.profile.checkProfile(context) == R.string.no_error_found) {
            Intent intent = VpnService.prepare(context);
            SharedPreferences prefs = Preferences.getDefaultSharedPreferences(context);

            boolean useCm9Fix = prefs.getBoolean("useCM9Fix", false);
            boolean loadTunModule = prefs.getBoolean("loadTunModule", false);

            // Optional root steps read from preferences: load the tun module, then change /dev/tun
            // ownership unless an earlier su command succeeded.
            if (loadTunModule) runSuCommand("insmod /system/lib/modules/tun.ko");
            if (useCm9Fix && !tunReady) runSuCommand("chown system /dev/tun");

            if (intent != null) {
                // context must be an Activity for startActivityForResult; setCallback sets it to
                // the presenter's activity.
                VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission, ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
                try {
                    ((Activity)context).startActivityForResult(intent, 70);
                } catch (ActivityNotFoundException ane) {
                    VpnStatus.logError(R.string.no_vpn_support_image);
                }
            }
            else {
                onActivityResult(70, Activity.RESULT_OK, null);
            }
        }
    }

    @Override
    public void setCallback(ConnectPresenterBase view) {
        this.view = view;
        this.context = ((ConnectPresenter) view).activity;

        // An already active tunnel is reported to the view at once, and byte counts are
        // re-registered without doubling.
        if (VpnStatus.isVPNActive()) {
            state = 1;
            previousState = 1;
            view.onStateChanged(state);

            VpnStatus.removeByteCountListener(this);
            VpnStatus.addByteCountListener(this);
        }

        server = NodeManager.instance.getCurrentNode();

        if (server != null) {
            String defPort = server.getUnusedPort("", useUdp ? VpnServer.T_UDP : VpnServer.T_TCP);
            // saved port belongs to the previously connected server
            if(AppPreferences.get("server_id", 0) != server.getId()) {
                port = defPort;
            } else {
                String port = AppPreferences.get("port", defPort);
                if(port.equals(defPort)) {
                    this.port = defPort;
                } else {
                    String[] portArr = port.split("_");
                    if(portArr.length == 1) this.port = defPort;
                    else {
                        if(portArr[0].equals("true")) {
                            if(useUdp) this.port = portArr[1];
                            else this.port = defPort;
                        } else {
                            if(!useUdp) this.port = portArr[1];
                            else this.port = defPort;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void prepare() {
        this.view = null;
    }

    @Override
    public void updateByteCount(long down, long up, long downDiff, long upDiff) {
        if (view != null) {
            if (lastTick == 0) lastTick = System.currentTimeMillis()/100L;

            final long now = System.currentTimeMillis()/100L;
            final Resources res = ((ConnectPresenter) view).activity.getResources();
            final String template = context.getString(R.string.speed_info);
            // Both per-interval differences are halved before formatting, so a downDiff of 2048 is
            // shown as 1024 bytes' worth in the speed_info template.
            final String inText = String.format(template, OpenVPNService.humanReadableByteCount(downDiff/2L, true, res));
            final String outText = String.format(template, OpenVPNService.humanReadableByteCount(upDiff/2L, true, res));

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

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            OpenVpnConnection.this.service = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            OpenVpnConnection.this.service = null;
        }

    };
}
