/*
 * Shared ThreadFactory whose private constructor leaves INSTANCE as the only instance; it names
 * each new thread AssetPackBackgroundExecutor.
 */
package app.assetpack.internal;

import java.util.concurrent.ThreadFactory;

public final class AssetPackThreadFactory implements ThreadFactory {
  public static final AssetPackThreadFactory INSTANCE = new AssetPackThreadFactory();

  private AssetPackThreadFactory() {}

  @Override
  public Thread newThread(Runnable r) {
    return new Thread(r, "AssetPackBackgroundExecutor");
  }
}
