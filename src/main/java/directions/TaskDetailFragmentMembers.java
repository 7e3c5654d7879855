/*
 * Hands a TaskDetailFragment its presenter and navigator through the fragment's setters, with one
 * static helper per member.
 */
package directions;

import app.navigation.TaskDetailNavigator;
import com.garmevex.dictate.rules.presenter.task.TaskDetailPresenter;
import com.garmevex.dictate.ui.fragment.task.TaskDetailFragment;

/**
 * Writes the injected members of TaskDetailFragment.
 */
public final class TaskDetailFragmentMembers {
    /**
     * The value goes to the setter unchanged, with no null check.
     */
    public static void injectPresenter(TaskDetailFragment instance, TaskDetailPresenter value) {
        instance.setTaskDetailPresenter(value);
    }

    public static void injectNavigator(TaskDetailFragment instance, TaskDetailNavigator value) {
        instance.setTaskDetailRouter(value);
    }
}
