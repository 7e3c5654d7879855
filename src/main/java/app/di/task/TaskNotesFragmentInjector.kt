/*
 * Declares one inject method that takes a TaskNotesFragment to receive its dependencies.
 */
package app.di.task

import com.garmevex.dictate.ui.fragment.task.TaskNotesFragment

interface TaskNotesFragmentInjector {
    fun inject(fragment: TaskNotesFragment)
}
