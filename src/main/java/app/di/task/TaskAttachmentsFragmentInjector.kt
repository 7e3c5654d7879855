/*
 * Declares one inject method that takes a TaskAttachmentsFragment to receive its dependencies.
 */
package app.di.task

import com.garmevex.dictate.ui.fragment.task.TaskAttachmentsFragment

interface TaskAttachmentsFragmentInjector {
    fun inject(fragment: TaskAttachmentsFragment)
}
