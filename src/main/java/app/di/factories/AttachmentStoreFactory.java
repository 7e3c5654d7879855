/*
 * Binds the TaskAttachmentNavigator interface to whatever the module returns for a
 * TaskAttachmentNavigatorImpl. The factory holds no state beyond its module and provider.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.navigation.TaskAttachmentNavigator;
import app.navigation.TaskAttachmentNavigatorImpl;

/**
 * Provides TaskAttachmentNavigator through TaskAttachmentsModule.provideTaskAttachmentsRouter; get() caches nothing, so each call asks implProvider again.
 */
public final class AttachmentStoreFactory implements Factory<TaskAttachmentNavigator> {

    /**
     * Fixed at construction; each get() reuses this same module instance.
     */
    private final TaskAttachmentsModule module;
    private final Provider<TaskAttachmentNavigatorImpl> implProvider;

    public AttachmentStoreFactory(TaskAttachmentsModule module, Provider<TaskAttachmentNavigatorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static AttachmentStoreFactory create(TaskAttachmentsModule module, Provider<TaskAttachmentNavigatorImpl> implProvider) {
        return new AttachmentStoreFactory(module, implProvider);
    }

    public static TaskAttachmentNavigator provide(TaskAttachmentsModule module, TaskAttachmentNavigatorImpl impl) {
        // checkNotNullFromProvides throws NullPointerException when the module method returns
        // null, so get() never hands out null.
        return Preconditions.checkNotNullFromProvides(module.provideTaskAttachmentsRouter(impl));
    }

    @Override
    public TaskAttachmentNavigator get() {
        // The impl is fetched first and then passed through the module; any scoping comes from
        // implProvider, not from here.
        return provide(module, implProvider.get());
    }
}
