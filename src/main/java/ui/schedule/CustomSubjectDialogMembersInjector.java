package ui.schedule;

import com.garmevex.dictate.ui.dialog.CustomSubjectDialog;
import com.garmevex.dictate.rules.presenter.recorder.RememberSubjectsPresenter;

/**
 * Fills the injected fields of {@link CustomSubjectDialog}.
 */
public final class CustomSubjectDialogMembersInjector {

    public static void injectPresenter(final CustomSubjectDialog instance, final RememberSubjectsPresenter presenter) {
        instance.rememberSubjectsPresenter = presenter;
    }
}
