/*
 * Base for presenters that load the servers of a given type.
 */
package app.vpn.client.core.ui.servers;

import app.vpn.base.BasePresenter;

public abstract class ServerListPresenter<V extends ServerListView> extends BasePresenter<V> {

  public abstract void loadServers(int type);
}
