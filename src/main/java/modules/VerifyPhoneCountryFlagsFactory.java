/*
 * Supplies CountryFlags from VerifyPhoneModule.provideCountryFlags. That method constructs a new
 * instance on each call and takes no inputs, so no Provider is needed.
 */
package modules;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import app.flags.CountryFlags;

public final class VerifyPhoneCountryFlagsFactory implements Factory<CountryFlags> {

    private final VerifyPhoneModule module;

    public VerifyPhoneCountryFlagsFactory(VerifyPhoneModule module) {
        this.module = module;
    }

    public static VerifyPhoneCountryFlagsFactory create(VerifyPhoneModule module) {
        return new VerifyPhoneCountryFlagsFactory(module);
    }

    public static CountryFlags provideCountryFlags(VerifyPhoneModule module) {
        // The null check throws a NullPointerException if the module ever returns null.
        return Preconditions.checkNotNullFromProvides(module.provideCountryFlags());
    }

    @Override
    public CountryFlags get() {
        return provideCountryFlags(module);
    }
}
