package app.vpn.client.core.ui.connect;

import app.vpn.presenter.ConnectView;

/**
 * View of the contact card; it adds nothing to ConnectView.
 */
public interface ContactUsView extends ConnectView {
}
