/*
 * Hands out RememberSubjectsPresenterImpl objects, which need no dependencies; get and newInstance
 * each build a new one per call.
 */
package com.garmevex.dictate.rules.presenter.recorder;

import dagger.internal.Factory;

public final class RememberSubjectsPresenterImpl_Factory implements Factory<RememberSubjectsPresenterImpl> {
  @Override
  public RememberSubjectsPresenterImpl get() {
    return new RememberSubjectsPresenterImpl();
  }

  public static RememberSubjectsPresenterImpl_Factory create() {
    // All callers share one stateless factory, which is created on first use when the JVM
    // initializes InstanceHolder.
    return InstanceHolder.INSTANCE;
  }

  public static RememberSubjectsPresenterImpl newInstance() {
    return new RememberSubjectsPresenterImpl();
  }

  private static final class InstanceHolder {
    private static final RememberSubjectsPresenterImpl_Factory INSTANCE = new RememberSubjectsPresenterImpl_Factory();
  }
}
