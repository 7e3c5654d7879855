/*
 * Sets a RecorderTaskAttachmentDialog's recorderTaskAttachmentsPresenter field to the presenter
 * passed in; a second call replaces the first, and null is stored unchecked.
 */
package ui.schedule;

import com.garmevex.dictate.rules.presenter.recorder.RecorderTaskAttachmentsPresenter;
import com.garmevex.dictate.ui.dialog.RecorderTaskAttachmentDialog;

public final class RecorderTaskAttachmentDialogMembersInjector {
    public static void injectPresenter(RecorderTaskAttachmentDialog instance, RecorderTaskAttachmentsPresenter presenter) {
        instance.recorderTaskAttachmentsPresenter = presenter;
    }
}
