/*
 * Stores the given presenter in the dialog's groupPresenter field without a check, so the dialog
 * reads whatever the caller passed, null included.
 */
package ui.schedule;

import com.garmevex.dictate.ui.dialog.GroupDialog;
import com.garmevex.dictate.rules.presenter.settings.GroupPresenter;

/**
 * Fills the injected fields of {@link GroupDialog}.
 */
public final class GroupDialogMembersInjector {

    public static void injectPresenter(final GroupDialog instance, final GroupPresenter presenter) {
        instance.groupPresenter = presenter;
    }
}
