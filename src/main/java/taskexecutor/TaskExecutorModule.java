/*
 * A Dagger factory for ThreadExecutor: every create call returns the same factory, made on first
 * use by InstanceHolder, and each get() constructs a new executor.
 */
package taskexecutor;

import dagger.internal.Factory;

public final class TaskExecutorModule implements Factory<ThreadExecutor> {
  @Override
  public ThreadExecutor get() {
    return new ThreadExecutor();
  }

  public static TaskExecutorModule create() {
    return InstanceHolder.INSTANCE;
  }

  private static final class InstanceHolder {
    private static final TaskExecutorModule INSTANCE = new TaskExecutorModule();
  }
}
