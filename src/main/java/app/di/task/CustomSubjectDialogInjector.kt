/*
 * Declares one inject method that takes a CustomSubjectDialog to receive its dependencies.
 */
package app.di.task

import com.garmevex.dictate.ui.dialog.CustomSubjectDialog

interface CustomSubjectDialogInjector {
    fun inject(fragment: CustomSubjectDialog)
}
