/*
 * Injects an MfaPresenter into an MfaFragment by writing its presenter field directly, with no
 * null check.
 */
package app.navigation2;

import com.garmevex.dictate.rules.presenter.auth.MfaPresenter;
import com.garmevex.dictate.ui.fragment.auth.MfaFragment;

public final class MfaFragmentBinder {

    public static void setMfaPresenter(MfaFragment mfaFragment, MfaPresenter mfaPresenter) {
        mfaFragment.presenter = mfaPresenter;
    }
}
