/*
 * Declares one inject method that takes a TaskEditorFragment to receive its dependencies.
 */
package app.di.task

import com.garmevex.dictate.ui.fragment.task.TaskEditorFragment

interface TaskEditorFragmentInjector {
    fun inject(fragment: TaskEditorFragment)
}
