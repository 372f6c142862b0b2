package app.vpn.client.core.ui.servers;

import io.reactivex.functions.Consumer;

/**
 * Casts the argument to Throwable and drops it; a non-Throwable argument fails the cast.
 */
public final class NoOpErrorConsumer implements Consumer {
  public static final NoOpErrorConsumer INSTANCE = new NoOpErrorConsumer();

  private NoOpErrorConsumer() {}

  @Override
  public final void accept(Object p1) {
    Throwable error = (Throwable) p1;
  }
}
