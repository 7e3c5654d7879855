/*
 * Sets QueueFragment's presenter field directly; the private constructor leaves only the static
 * method.
 */
package approval;

import app.approval.QueueFragment;
import com.garmevex.dictate.rules.presenter.home.QueuePresenter;

/**
 * Writes QueueFragment's injected field.
 */
public final class QueueFragmentInjector {
    private QueueFragmentInjector() {
    }

    public static void injectPresenter(QueueFragment instance, QueuePresenter presenter) {
        instance.presenter = presenter;
    }
}
