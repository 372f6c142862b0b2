package app.vpn.client.core.ui.servers;

import io.reactivex.functions.Consumer;

/**
 * Same as NoOpErrorConsumer: drops the error it is handed.
 */
public final class NoOpErrorLogger implements Consumer {
  public static final NoOpErrorLogger INSTANCE = new NoOpErrorLogger();

  private NoOpErrorLogger() {}

  @Override
  public final void accept(Object error) {
  }
}
