/*
 * Declares one inject method that takes a SubjectDialog to receive its dependencies.
 */
package app.di.task

import com.garmevex.dictate.ui.dialog.SubjectDialog

interface SubjectDialogInjector {
    fun inject(fragment: SubjectDialog)
}
