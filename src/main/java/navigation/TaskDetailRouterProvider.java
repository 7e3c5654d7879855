package navigation;

import app.navigation.TaskDocumentNavigator;
import dagger.internal.Factory;

/**
 * Provides a new TaskDocumentNavigator on each get(); the navigator takes no dependencies.
 */
public final class TaskDetailRouterProvider implements Factory<TaskDocumentNavigator> {
    private static final TaskDetailRouterProvider INSTANCE = new TaskDetailRouterProvider();

    public static TaskDetailRouterProvider provideRouter() {
        return INSTANCE;
    }

    @Override
    public TaskDocumentNavigator get() {
        return new TaskDocumentNavigator();
    }
}
