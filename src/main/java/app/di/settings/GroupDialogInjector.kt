/*
 * Contract with one inject entry point that takes a GroupDialog.
 */
package app.di.settings

import com.garmevex.dictate.ui.dialog.GroupDialog

interface GroupDialogInjector {
    fun inject(dialog: GroupDialog)
}
