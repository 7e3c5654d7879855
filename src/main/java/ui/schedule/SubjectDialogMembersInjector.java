/*
 * Assigns the given SubjectPresenter to the dialog's subjectPresenter field as a plain field
 * write, so a later call overwrites the earlier presenter.
 */
package ui.schedule;

import com.garmevex.dictate.ui.dialog.SubjectDialog;
import com.garmevex.dictate.rules.presenter.recorder.SubjectPresenter;

/**
 * Fills the injected fields of {@link SubjectDialog}.
 */
public final class SubjectDialogMembersInjector {

    public static void injectPresenter(final SubjectDialog instance, final SubjectPresenter presenter) {
        instance.subjectPresenter = presenter;
    }
}
