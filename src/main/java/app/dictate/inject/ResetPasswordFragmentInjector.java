package app.dictate.inject;

import com.garmevex.dictate.rules.presenter.ftl.ResetPasswordPresenter;
import com.garmevex.dictate.ui.fragment.ftl.ResetPasswordFragment;

public final class ResetPasswordFragmentInjector {
    /**
     * Only stores the presenter. A null argument is stored as is.
     */
    public static void injectPresenter(ResetPasswordFragment instance, ResetPasswordPresenter presenter) {
        instance.resetPasswordPresenter = presenter;
    }
}
