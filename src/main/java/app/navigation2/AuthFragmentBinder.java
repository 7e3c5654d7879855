/*
 * Static setters inject a presenter or navigator into an AuthFragment by writing straight to one
 * of its fields, one dependency per method. No method checks for null or for an earlier value.
 * Calls may therefore run in any order, and a later call replaces the earlier reference.
 */
package app.navigation2;

import app.navigation.AuthNavigator;
import com.garmevex.dictate.rules.presenter.auth.AuthPresenter;
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenter;
import com.garmevex.dictate.rules.presenter.ftl.SignatureExamplePresenter;
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenter;
import com.garmevex.dictate.ui.fragment.auth.AuthFragment;

public final class AuthFragmentBinder {

    public static void setAuthPresenter(AuthFragment authFragment, AuthPresenter authPresenter) {
        authFragment.authPresenter = authPresenter;
    }

    /**
     * Despite its name, this stores the navigator in the fragment's authRouter field.
     */
    public static void setAuthState(AuthFragment authFragment, AuthNavigator authNavigator) {
        authFragment.authRouter = authNavigator;
    }

    public static void setContactMailPresenter(AuthFragment authFragment, ContactMailPresenter contactMailPresenter) {
        authFragment.contactMailPresenter = contactMailPresenter;
    }

    public static void setSignatureExamplePresenter(AuthFragment authFragment, SignatureExamplePresenter signatureExamplePresenter) {
        authFragment.signatureExamplePresenter = signatureExamplePresenter;
    }

    public static void setSignaturePresenter(AuthFragment authFragment, SignaturePresenter signaturePresenter) {
        authFragment.signaturePresenter = signaturePresenter;
    }
}
