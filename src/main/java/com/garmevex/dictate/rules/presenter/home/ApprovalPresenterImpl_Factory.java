/*
 * Supplies ApprovalPresenterImpl, which takes no dependencies, so the factory holds no providers
 * and create() always returns one shared factory.
 */
package com.garmevex.dictate.rules.presenter.home;

import dagger.internal.Factory;

public final class ApprovalPresenterImpl_Factory implements Factory<ApprovalPresenterImpl> {
  @Override
  public ApprovalPresenterImpl get() {
    return newInstance();
  }

  public static ApprovalPresenterImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ApprovalPresenterImpl newInstance() {
    return new ApprovalPresenterImpl();
  }

  /**
   * The holder class delays creating that shared factory until create() first reads INSTANCE, but
   * get() still builds a new presenter on each call.
   */
  private static final class InstanceHolder {
    private static final ApprovalPresenterImpl_Factory INSTANCE = new ApprovalPresenterImpl_Factory();
  }
}
