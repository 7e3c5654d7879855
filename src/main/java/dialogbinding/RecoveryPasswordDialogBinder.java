/*
 * Writes a RecoveryPasswordDialog's presenter straight into the dialog's field from outside it.
 */
package dialogbinding;

import com.garmevex.dictate.rules.presenter.auth.RecoveryPasswordPresenter;
import com.garmevex.dictate.ui.dialog.RecoveryPasswordDialog;

public final class RecoveryPasswordDialogBinder {

    /**
     * The value is stored unchanged, null included.
     */
    public static void setRecoveryPasswordPresenter(RecoveryPasswordDialog dialog, RecoveryPasswordPresenter recoveryPasswordPresenter) {
        dialog.recoveryPasswordPresenter = recoveryPasswordPresenter;
    }
}
