package app.vpn.client.core.ui.servers;

import app.vpn.event.EventBus;
import app.vpn.event.EventBusErrors;

import com.dradatro.app.anyvpn.ui.servers.ServerListFragment;

/**
 * Forwards every event it receives to the fragment's update method unchanged; errors go to
 * EventBusErrors.onError.
 */
public final class ServerListSubscriber implements EventBus.Subscriber {
  private final ServerListFragment fragment;

  public ServerListSubscriber(ServerListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onError(Throwable error) {
    EventBusErrors.onError(this, error);
  }

  @Override
  public final void accept(Object p1) {
    fragment.update(p1);
  }
}
