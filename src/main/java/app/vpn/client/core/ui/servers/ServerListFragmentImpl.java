/*
 * Sets the inherited server list page to one span per row and a preload count of five.
 */
package app.vpn.client.core.ui.servers;

import com.dradatro.app.anyvpn.ui.servers.ServerListFragment;

/**
 * Servers list page
 *
 * @see ServerListFragment
 */
public class ServerListFragmentImpl extends ServerListFragment {

  @Override
  public int getSpanCount() {
    return 1;
  }

  @Override
  public int getPreloadCount() {
    return 5;
  }
}
