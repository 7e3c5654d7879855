/*
 * Dagger factory that supplies the AppDatabase held by AppModule. get delegates to the static
 * provide, which asks the module again on each call.
 */
package app.di2;

import database.AppDatabase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A creational pattern used to create database instances.
 */
public final class AppProvidesFactory implements Factory<AppDatabase> {

    private final AppModule appModule;

    public AppProvidesFactory(AppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public AppDatabase get() {
        return provide(appModule);
    }

    public static AppDatabase provide(final AppModule appModule) {
        // checkNotNullFromProvides throws if the module returns null, so a null database is never
        // injected.
        return Preconditions.checkNotNullFromProvides(appModule.getDatabase());
    }
}
