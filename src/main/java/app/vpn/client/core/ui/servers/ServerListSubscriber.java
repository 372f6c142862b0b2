package app.vpn.client.core.ui.servers;

import app.vpn.client.core.util.event.EventBus;
import app.vpn.client.core.util.event.Subscribers;

import com.dradatro.app.anyvpn.ui.servers.ServerListFragment;

/**
 * Forwards every event it receives to the fragment's update method unchanged; errors go to
 * Subscribers.onError.
 */
public final class ServerListSubscriber implements EventBus.Subscriber {
  private final ServerListFragment fragment;

  public ServerListSubscriber(ServerListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onError(Throwable error) {
    Subscribers.onError(this, error);
  }

  @Override
  public final void accept(Object p1) {
    fragment.update(p1);
  }
}
