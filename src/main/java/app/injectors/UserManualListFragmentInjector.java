package app.injectors;

import com.garmevex.dictate.rules.presenter.settings.UserManualPresenter;
import com.garmevex.dictate.ui.fragment.settings.UserManualListFragment;

/**
 * Injector for {@link UserManualListFragment} injection members.
 */
public final class UserManualListFragmentInjector
{
    /**
     * Assigns the fragment's public userModulePresenter field directly; a null presenter is stored
     * unchecked.
     */
    public static void injectUserManualPresenter(final UserManualListFragment fragment, final UserManualPresenter userManualPresenter)
    {
        fragment.userModulePresenter = userManualPresenter;
    }
}
