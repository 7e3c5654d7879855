/*
 * Sets a presenter on a RegisterSecurityPinFragment by assigning its field directly.
 */
package app.injectors;

import com.garmevex.dictate.rules.presenter.settings.RegisterSecurityPinPresenter;
import com.garmevex.dictate.ui.fragment.settings.RegisterSecurityPinFragment;

/**
 * Injector for {@link RegisterSecurityPinFragment} injection members.
 */
public final class RegisterSecurityPinFragmentInjector
{
    /**
     * No null check is made, and a later call replaces the earlier value.
     */
    public static void injectSecurityPinPresenter(final RegisterSecurityPinFragment fragment, final RegisterSecurityPinPresenter presenter)
    {
        fragment.registerSecurityPinPresenter = presenter;
    }
}
