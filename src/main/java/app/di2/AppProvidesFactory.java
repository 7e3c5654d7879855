package app.di2;

import database.AppDatabase;
import p9.b_2;
import p9.c_2;

/**
 * A creational pattern used to create database instances.
 */
public final class AppProvidesFactory implements b_2<AppDatabase> {

    /**
     * Static, so the database can be obtained from a module without a factory instance.
     */
    public static AppDatabase provide(final AppModule appModule) {
        return c_2.d(appModule.getDatabase());
    }
}
