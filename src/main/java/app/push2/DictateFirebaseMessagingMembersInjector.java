/*
 * Sets the service's presenter field from outside the service. The service can therefore be
 * created first and have this dependency filled in afterwards.
 */
package app.push2;

import com.garmevex.dictate.rules.presenter.settings.FirebaseInstanceIdPresenter;
import com.garmevex.dictate.service.pushNotification.DictateFirebaseMessagingService;

/**
 * Fills the injected field of {@link DictateFirebaseMessagingService}.
 */
public final class DictateFirebaseMessagingMembersInjector {

    public static void injectPresenter(final DictateFirebaseMessagingService instance,
                                       final FirebaseInstanceIdPresenter presenter) {
        // A null argument is stored as given.
        instance.firebaseInstanceIdPresenter = presenter;
    }
}
