/*
 * Hands a TaskEditorFragment its presenter by assigning the fragment's presenter field directly
 * rather than through a setter.
 */
package directions;

import com.garmevex.dictate.rules.presenter.task.TaskEditorPresenter;
import com.garmevex.dictate.ui.fragment.task.TaskEditorFragment;

/**
 * Writes the injected members of TaskEditorFragment.
 */
public final class TaskEditorFragmentMembers {
    public static void injectPresenter(TaskEditorFragment instance, TaskEditorPresenter value) {
        instance.presenter = value;
    }
}
