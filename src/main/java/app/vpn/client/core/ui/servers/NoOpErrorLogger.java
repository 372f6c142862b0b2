package app.vpn.client.core.ui.servers;

import io.reactivex.functions.Consumer;

/**
 * Same as NoOpErrorConsumer: casts the argument to Throwable, then discards it.
 */
public final class NoOpErrorLogger implements Consumer {
  public static final NoOpErrorLogger INSTANCE = new NoOpErrorLogger();

  private NoOpErrorLogger() {}

  @Override
  public final void accept(Object p1) {
    Throwable error = (Throwable) p1;
  }
}
