package navigation;

import dagger.internal.Factory;

import app.navigation.MainNavigator;

/**
 * Makes a new MainNavigator on each get(); the component scopes it.
 */
public final class NavigatorModule implements Factory<MainNavigator> {

    private static final NavigatorModule INSTANCE = new NavigatorModule();

    public static NavigatorModule create() {
        return INSTANCE;
    }

    public static MainNavigator newInstance() {
        return new MainNavigator();
    }

    @Override
    public MainNavigator get() {
        return newInstance();
    }
}
