/*
 * Hands a TaskHistoryFragment its presenter through setTaskHistoryPresenter, passing the value
 * unchanged with no null check.
 */
package directions;

import com.garmevex.dictate.rules.presenter.task.TaskHistoryPresenter;
import com.garmevex.dictate.ui.fragment.task.TaskHistoryFragment;

/**
 * Writes the injected members of TaskHistoryFragment.
 */
public final class TaskHistoryFragmentMembers {
    public static void injectPresenter(TaskHistoryFragment instance, TaskHistoryPresenter value) {
        instance.setTaskHistoryPresenter(value);
    }
}
