package app.navigation;

import dagger.internal.Factory;

/**
 * Creates the settings screen's FtlNavigatorImpl; each get() makes a new one, which the fragment
 * binds to itself through setFragment.
 */
public final class NavigationModule implements Factory<FtlNavigatorImpl> {

    public static NavigationModule create() {
        return new NavigationModule();
    }

    public static FtlNavigatorImpl newInstance() {
        return new FtlNavigatorImpl();
    }

    @Override
    public FtlNavigatorImpl get() {
        return newInstance();
    }
}
