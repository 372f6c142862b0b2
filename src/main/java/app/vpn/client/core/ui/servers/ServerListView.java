/*
 * Server list view contract adding nothing beyond SpeedCallback.
 */
package app.vpn.client.core.ui.servers;

import app.vpn.base.SpeedCallback;

public interface ServerListView extends SpeedCallback {}
