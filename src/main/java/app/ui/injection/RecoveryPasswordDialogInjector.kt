/*
 * Lets an implementing component inject a RecoveryPasswordDialog through one inject call.
 */
package app.ui.injection

import com.garmevex.dictate.ui.dialog.RecoveryPasswordDialog

interface RecoveryPasswordDialogInjector {
    fun inject(dialog: RecoveryPasswordDialog)
}
