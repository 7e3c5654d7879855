/*
 * Declares one inject method that takes a TaskDetailFragment to receive its dependencies.
 */
package app.di.task

import com.garmevex.dictate.ui.fragment.task.TaskDetailFragment

interface TaskDetailFragmentInjector {
    fun inject(fragment: TaskDetailFragment)
}
