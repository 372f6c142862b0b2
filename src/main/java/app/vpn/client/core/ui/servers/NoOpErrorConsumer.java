/*
 * A shared singleton used as the onError consumer of DefaultServerListPresenter's measuring pass.
 */
package app.vpn.client.core.ui.servers;

import io.reactivex.functions.Consumer;

/**
 * Drops the error it is handed.
 */
public final class NoOpErrorConsumer implements Consumer {
  public static final NoOpErrorConsumer INSTANCE = new NoOpErrorConsumer();

  private NoOpErrorConsumer() {}

  @Override
  public final void accept(Object error) {
  }
}
