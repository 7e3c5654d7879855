/*
 * Hands a TaskNotesFragment its presenter through setTaskNotesPresenter, passing the value
 * unchanged with no null check.
 */
package directions;

import com.garmevex.dictate.rules.presenter.task.TaskNotesPresenter;
import com.garmevex.dictate.ui.fragment.task.TaskNotesFragment;

/**
 * Writes the injected members of TaskNotesFragment.
 */
public final class TaskNotesFragmentMembers {
    public static void injectPresenter(TaskNotesFragment instance, TaskNotesPresenter value) {
        instance.setTaskNotesPresenter(value);
    }
}
