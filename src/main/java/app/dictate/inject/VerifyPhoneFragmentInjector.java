package app.dictate.inject;

import com.garmevex.dictate.rules.presenter.ftl.VerifyPhonePresenter;
import com.garmevex.dictate.ui.fragment.ftl.VerifyPhoneFragment;

import app.navigation.CountryCodeNavigator;

import app.flags.CountryFlags;

public final class VerifyPhoneFragmentInjector {
    /**
     * Sets countryRepository. Each injector method only stores its argument on the fragment's
     * field, and null is stored as is.
     */
    public static void injectFlowController(VerifyPhoneFragment instance, CountryFlags countryRepository) {
        instance.countryRepository = countryRepository;
    }

    public static void injectPresenter(VerifyPhoneFragment instance, VerifyPhonePresenter presenter) {
        instance.verifyPhonePresenter = presenter;
    }

    public static void injectUserRepository(VerifyPhoneFragment instance, CountryCodeNavigator verifyPhoneRouter) {
        instance.verifyPhoneRouter = verifyPhoneRouter;
    }
}
