/*
 * Shared ThreadFactory whose private constructor leaves INSTANCE as the only instance; it gives
 * each new thread the name UpdateListenerExecutor.
 */
package app.assetpack.internal;

import java.util.concurrent.ThreadFactory;

public final class UpdateListenerThreadFactory implements ThreadFactory {
  public static final UpdateListenerThreadFactory INSTANCE = new UpdateListenerThreadFactory();

  private UpdateListenerThreadFactory() {}

  @Override
  public Thread newThread(Runnable r) {
    return new Thread(r, "UpdateListenerExecutor");
  }
}
