package navigation;

import app.navigation.TaskAttachmentNavigatorImpl;
import dagger.internal.Factory;

/**
 * Provides a new TaskAttachmentNavigatorImpl on each get(); the navigator takes no dependencies.
 */
public final class TaskAttachmentsRouterProvider implements Factory<TaskAttachmentNavigatorImpl> {
    private static final TaskAttachmentsRouterProvider INSTANCE = new TaskAttachmentsRouterProvider();

    public static TaskAttachmentsRouterProvider provideRouter() {
        return INSTANCE;
    }

    @Override
    public TaskAttachmentNavigatorImpl get() {
        return new TaskAttachmentNavigatorImpl();
    }
}
