/*
 * Supplies RecorderNavigatorImpl instances through Dagger's Factory interface.
 */
package app.navigation;

import dagger.internal.Factory;

/**
 * Makes a new RecorderNavigatorImpl on every get().
 */
public final class RouterFactory implements Factory<RecorderNavigatorImpl> {

    /**
     * create() always returns this one stateless factory, but get() builds a fresh navigator each
     * time.
     */
    private static final RouterFactory INSTANCE = new RouterFactory();

    public static RouterFactory create() {
        return INSTANCE;
    }

    public static RecorderNavigatorImpl newInstance() {
        return new RecorderNavigatorImpl();
    }

    @Override
    public RecorderNavigatorImpl get() {
        return newInstance();
    }
}
