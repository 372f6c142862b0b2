/*
 * Home-screen connect panel that mirrors the VPN state on a ConnectButton, shows the current
 * server's flag, and opens the server list and the per-app proxy screen. Those two screens are
 * started with request codes 256 and 257. Their results come back through onActivityResult, which
 * MainActivity forwards here. A newly picked server is either stored in NodeManager or, while
 * connected, handed to the presenter. Connect-button clicks pass a VpnManager permission check
 * before the presenter is asked to toggle, and the state, config and message callbacks are passed
 * on to the ConnectViews helpers.
 */
package com.dradatro.app.anyvpn.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.dradatro.app.anyvpn.ui.dialog.SingleRoundDialog;
import com.dradatro.app.anyvpn.ui.proxyapps.AppsManagerActivity;
import com.dradatro.app.anyvpn.ui.servers.ServerListTabActivity;
import com.dradatro.app.anyvpn.ui.views.ConnectButton;
import com.squareup.picasso.Picasso;
import com.wazirllc.canadavpnpro.R;

import app.router.api.nav.core.ActivityRouter;
import app.router.api.nav.core.RouterHost;
import app.vpn.model2.VpnServer;
import app.vpn.connection.NodeManager;
import app.vpn.connection.VpnManager;
import app.vpn.model.UserInfo;
import app.vpn.presenter.ConnectPresenterBase;
import app.vpn.presenter.ConnectViewBase;
import app.vpn.presenter.ConnectViews;
import app.vpn.client.core.ui.dialog.DialogListener;
import app.vpn.base.BaseMvpFragment;
import app.vpn.base.BasePresenter;
import app.vpn.client.core.util.ActivityRoute;

public class ConnectFragment extends BaseMvpFragment<ConnectViewBase, ConnectPresenterBase<ConnectViewBase>>
        implements ConnectViewBase, View.OnClickListener {

    @BindView(R.id.connectButton)
    public ConnectButton connectButton;
    @BindView(R.id.server_region_layout)
    public LinearLayout serverRegionLayout;
    @BindView(R.id.proxy_app_layout)
    public LinearLayout proxyAppLayout;
    @BindView(R.id.iv_country_flag)
    public ImageView ivCountryFlag;

    /**
     * Loads the node's icon URI into the flag view with Picasso, showing ic_default_server until
     * the image arrives; a null node leaves the current flag as it is.
     */
    public final void updateCountryFlag(VpnServer node) {
        if (node == null) {
            return;
        }

        String iconUri = node.getIcon();
        Picasso.get().load(iconUri).placeholder(R.drawable.ic_default_server).into(ivCountryFlag, null);
    }

    /**
     * Maps the numeric connection state onto the button: 0 disconnected, 1 connected, 2
     * connecting, 3 disconnecting; any other value, such as the 20 that MainActivity intercepts,
     * changes nothing.
     */
    public void updateConnectState(int state) {
        if (state == 1) {
            connectButton.showConnected();
        } else if (state == 0) {
            connectButton.showDisconnected();
        } else if (state == 2) {
            connectButton.showConnecting();
        } else if (state == 3) {
            connectButton.showDisconnecting();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 256 is the request code the server-region route in onViewClicked uses.
        if (requestCode == 256) {
            // the result code carries the id of the chosen server
            if (resultCode == 0) {
                // 0 equals Activity.RESULT_CANCELED, so backing out of the list leaves the server
                // unchanged.
                return;
            }
            VpnServer oldNode = NodeManager.instance.getCurrentNode();
            VpnServer newNode = NodeManager.instance.findNodeById(resultCode);
            // Picking the server already in use does nothing; otherwise the flag changes at once,
            // e.g. current id 3 and picked id 5 shows server 5's icon before any reconnect.
            if (oldNode.id == newNode.id) {
                return;
            }
            updateCountryFlag(newNode);
            boolean connected = getPresenter().isConnected();
            // When disconnected, the choice is only stored as the current node for the next
            // connect; when connected, the presenter receives the new node to act on.
            if (!connected) {
                NodeManager.instance.setCurrentNode(newNode);
            } else {
                getPresenter().onRequest(newNode);
            }
        } else if (requestCode == 257 && resultCode == Activity.RESULT_OK
                && getPresenter().isConnected()) {
            // 257 is the apps-manager request code; an OK result while connected reaches the
            // presenter as a request with a null node.
            getPresenter().onRequest(null);
        }
    }

    /**
     * The clicked view is never read, which lets MainActivity call this with null to start a
     * connection on launch.
     */
    @Override
    public void onClick(View v) {
        // Without VPN permission and with no active connection, the dialog from onDisconnected is
        // shown instead of toggling.
        if (!VpnManager.INSTANCE.permitted && !VpnManager.INSTANCE.isConnected()) {
            onDisconnected();
            return;
        }
        // Before a new connection starts, any route stored in ActivityRouter is cleared; a
        // disconnect leaves it in place.
        if (!VpnManager.INSTANCE.isConnected()) {
            ActivityRouter.instance.setRoute(null);
        }
        getPresenter().toggle();
    }

    /**
     * Each layout opens its screen for a result, using the request code that onActivityResult
     * checks; if ActivityRouter has a host, the route goes through it, otherwise it starts
     * directly.
     */
    @OnClick({R.id.proxy_app_layout, R.id.server_region_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
        case R.id.server_region_layout: {
            RouterHost.Route route = new ActivityRoute(getActivity(),
                    ServerListTabActivity.class, 256);
            RouterHost host = ActivityRouter.instance.host;
            if (host != null) {
                host.route(route);
            } else {
                route.start();
            }
            break;
        }
        case R.id.proxy_app_layout: {
            RouterHost.Route route = new ActivityRoute(getActivity(),
                    AppsManagerActivity.class, 257);
            RouterHost host = ActivityRouter.instance.host;
            if (host != null) {
                host.route(route);
            } else {
                route.start();
            }
            break;
        }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_connect;
    }

    @Override
    public void onReady() {
        connectButton.setOnClickListener(this);
        VpnServer node = NodeManager.instance.getCurrentNode();
        updateCountryFlag(node);
    }

    /**
     * Returns null when the bound presenter is not a ConnectPresenterBase.
     */
    @Override
    public ConnectPresenterBase getPresenter() {
        BasePresenter presenter = super.getMvpPresenter();
        if (presenter instanceof ConnectPresenterBase) {
            return (ConnectPresenterBase) presenter;
        }
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    /**
     * Shows the in_china dialog; confirming closes the hosting activity, while cancelling only
     * closes the dialog.
     */
    @Override
    public void onDisconnected() {
        SingleRoundDialog dialog = SingleRoundDialog.showDialog(getActivity(), R.string.in_china);
        dialog.listener = new DialogListener.Callback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                getActivity().finish();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        };
        dialog.show();
    }

    @Override
    public void onStateChanged(int state) {
        ConnectViews.showState(this, state);
    }

    @Override
    public void onConfigLoaded(UserInfo info) {
        ConnectViews.showConfig(this, info);
    }

    @Override
    public void showMessage(String notice, String content) {
        ConnectViews.showText(this, notice, content);
    }
}
