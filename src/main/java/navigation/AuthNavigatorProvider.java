package navigation;

import app.navigation.AuthNavigatorImpl;
import dagger.internal.Factory;

public final class AuthNavigatorProvider implements Factory<AuthNavigatorImpl> {
  @Override
  public AuthNavigatorImpl get() {
    return new AuthNavigatorImpl();
  }

  public static AuthNavigatorProvider create() {
    // Every caller gets the same factory. It is created the first time InstanceHolder is used.
    return InstanceHolder.INSTANCE;
  }

  public static AuthNavigatorImpl newInstance() {
    return new AuthNavigatorImpl();
  }

  private static final class InstanceHolder {
    private static final AuthNavigatorProvider INSTANCE = new AuthNavigatorProvider();
  }
}
