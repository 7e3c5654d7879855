package app.dictate.inject;

import com.garmevex.dictate.rules.presenter.ftl.SignatureExamplePresenter;
import com.garmevex.dictate.ui.fragment.ftl.SignatureExampleFragment;

public final class SignatureExampleFragmentInjector {
    /**
     * Only stores the presenter. A null argument is stored as is.
     */
    public static void injectPresenter(SignatureExampleFragment instance, SignatureExamplePresenter presenter) {
        instance.signatureExamplePresenter = presenter;
    }
}
