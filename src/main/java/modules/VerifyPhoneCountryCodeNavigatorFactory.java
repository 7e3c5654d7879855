/*
 * Supplies a CountryCodeNavigator straight from VerifyPhoneModule.provideCountryCodeNavigator,
 * which builds a new CountryCodeNavigatorImpl on each call. Unlike the bind factories it needs no
 * Provider, because the module method takes no inputs.
 */
package modules;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import app.navigation.CountryCodeNavigator;

public final class VerifyPhoneCountryCodeNavigatorFactory implements Factory<CountryCodeNavigator> {

    private final VerifyPhoneModule module;

    public VerifyPhoneCountryCodeNavigatorFactory(VerifyPhoneModule module) {
        this.module = module;
    }

    public static VerifyPhoneCountryCodeNavigatorFactory create(VerifyPhoneModule module) {
        return new VerifyPhoneCountryCodeNavigatorFactory(module);
    }

    public static CountryCodeNavigator provideCountryCodeNavigator(VerifyPhoneModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideCountryCodeNavigator());
    }

    @Override
    public CountryCodeNavigator get() {
        // Each get() yields a separate navigator.
        return provideCountryCodeNavigator(module);
    }
}
