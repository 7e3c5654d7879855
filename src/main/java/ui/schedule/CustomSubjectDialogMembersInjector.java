/*
 * Gives a CustomSubjectDialog its RememberSubjectsPresenter by assigning the
 * rememberSubjectsPresenter field directly, without checks.
 */
package ui.schedule;

import com.garmevex.dictate.rules.presenter.recorder.RememberSubjectsPresenter;
import com.garmevex.dictate.ui.dialog.CustomSubjectDialog;

public final class CustomSubjectDialogMembersInjector {
    public static void injectPresenter(CustomSubjectDialog instance, RememberSubjectsPresenter presenter) {
        instance.rememberSubjectsPresenter = presenter;
    }
}
