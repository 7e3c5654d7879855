/*
 * Writes the given presenter straight into the dialog's documentTypePresenter field with no check,
 * so a null presenter is stored as it is.
 */
package ui.schedule;

import com.garmevex.dictate.ui.dialog.DocumentTypeDialog;
import com.garmevex.dictate.rules.presenter.settings.DocumentTypePresenter;

/**
 * Fills the injected fields of {@link DocumentTypeDialog}.
 */
public final class DocumentTypeDialogMembersInjector {

    public static void injectPresenter(final DocumentTypeDialog instance, final DocumentTypePresenter presenter) {
        instance.documentTypePresenter = presenter;
    }
}
