/*
 * Four static setters each write one dependency straight into a SettingsFragment field. They share
 * no state, can be called in any order, and each call replaces that field's earlier value.
 */
package app.injectors;

import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenter;
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenter;
import com.garmevex.dictate.rules.presenter.settings.SettingsPresenter;
import com.garmevex.dictate.ui.fragment.settings.SettingsFragment;

import app.navigation.FtlNavigator;

/**
 * Injector for {@link SettingsFragment} injection members.
 */
public final class SettingsFragmentMembersInjector
{
    /**
     * A null presenter is stored as is, with no check.
     */
    public static void injectContactMailPresenter(final SettingsFragment fragment, final ContactMailPresenter contactMailPresenter)
    {
        fragment.contactMailPresenter = contactMailPresenter;
    }

    public static void injectSettingsPresenter(final SettingsFragment fragment, final SettingsPresenter settingsPresenter)
    {
        fragment.settingsPresenter = settingsPresenter;
    }

    /**
     * The given FtlNavigator goes into the fragment's settingsRouter field.
     */
    public static void injectSettingsAnalytics(final SettingsFragment fragment, final FtlNavigator settingsRouter)
    {
        fragment.settingsRouter  = settingsRouter;
    }

    public static void injectSignaturePresenter(final SettingsFragment fragment, final SignaturePresenter signaturePresenter)
    {
        fragment.signaturePresenter = signaturePresenter;
    }
}
