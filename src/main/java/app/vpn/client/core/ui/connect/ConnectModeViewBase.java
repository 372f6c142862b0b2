package app.vpn.client.core.ui.connect;

import app.vpn.presenter.ConnectView;

/**
 * View of the connect mode picker; it adds nothing to ConnectView.
 */
public interface ConnectModeViewBase extends ConnectView {
}
