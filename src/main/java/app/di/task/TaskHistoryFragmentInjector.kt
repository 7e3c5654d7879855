/*
 * Declares one inject method that takes a TaskHistoryFragment to receive its dependencies.
 */
package app.di.task

import com.garmevex.dictate.ui.fragment.task.TaskHistoryFragment

interface TaskHistoryFragmentInjector {
    fun inject(fragment: TaskHistoryFragment)
}
