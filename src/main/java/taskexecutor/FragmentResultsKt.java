/*
 * A Dagger factory for MainThreadPoster: create always returns one shared factory, while each
 * get() builds a new poster.
 */
package taskexecutor;

import dagger.internal.Factory;

public final class FragmentResultsKt implements Factory<MainThreadPoster> {
  @Override
  public MainThreadPoster get() {
    return new MainThreadPoster();
  }

  public static FragmentResultsKt create() {
    return InstanceHolder.INSTANCE;
  }

  private static final class InstanceHolder {
    private static final FragmentResultsKt INSTANCE = new FragmentResultsKt();
  }
}
