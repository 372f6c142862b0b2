package app.vpn.client.core.ui.servers;

import f.b.p.e_2;

/**
 * Same as NoOpErrorConsumer: casts the argument to Throwable, then discards it.
 */
public final class NoOpErrorLogger implements e_2 {
  public static final NoOpErrorLogger INSTANCE = new NoOpErrorLogger();

  private NoOpErrorLogger() {}

  @Override
  public final void accept(Object p1) {
    Throwable error = (Throwable) p1;
  }
}
