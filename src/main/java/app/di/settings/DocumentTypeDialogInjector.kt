/*
 * Contract with one inject entry point that takes a DocumentTypeDialog.
 */
package app.di.settings

import com.garmevex.dictate.ui.dialog.DocumentTypeDialog

interface DocumentTypeDialogInjector {
    fun inject(dialog: DocumentTypeDialog)
}
