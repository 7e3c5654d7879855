/*
 * Wires a TaskAttachmentUploadService with its presenter. The builder gathers a
 * TaskAttachmentUploadModule and an AppComponent; the private constructor runs initialize, which
 * chains providers: three adapters read the task runner, main-thread executor and HTTP client
 * manager from the AppComponent, TaskAttachmentUploadInteractorImpl_Factory combines them, the
 * module turns that into the TaskAttachmentUploadInteractor, and that interactor feeds the
 * presenter factory. inject sets the presenter on the service; since interactor and presenter are
 * cached per component, every service injected through one component shares the same presenter and
 * interactor.
 */
package app.di.task;

import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentUploadInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentUploadInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.task.TaskAttachmentUploadPresenter;
import com.garmevex.dictate.rules.presenter.task.TaskAttachmentUploadPresenterImpl;
import com.garmevex.dictate.rules.presenter.task.TaskAttachmentUploadPresenterImpl_Factory;
import com.garmevex.dictate.service.taskAttachment.TaskAttachmentUploadService;
import app.di.factories.TaskAttachmentUploadInteractorFactory;
import app.di.factories.TaskAttachmentUploadModule;
import app.di.factories.TaskAttachmentUploadPresenterFactory;
import javax.inject.Provider;
import injection.AppComponent;
import attachmentupload.TaskAttachmentUploadServiceMembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class TaskAttachmentUploadComponent implements TaskAttachmentUploadServiceInjector {
    private Provider<InteractorRunner> interactorRunnerProvider;
    private Provider<OkHttpClientManager> okHttpClientManagerProvider;
    private Provider<TaskAttachmentUploadInteractor> taskAttachmentUploadInteractorProvider;
    private Provider<TaskAttachmentUploadInteractorImpl> taskAttachmentUploadInteractorImpl;
    private Provider<TaskAttachmentUploadPresenter> taskAttachmentUploadPresenterProvider;
    private Provider<TaskAttachmentUploadPresenterImpl> taskAttachmentUploadPresenterImpl;
    private Provider<TaskPoster> taskPosterProvider;
    private final TaskAttachmentUploadComponent self = this;

    public static TaskAttachmentUploadComponentBuilder builder() {
        return new TaskAttachmentUploadComponentBuilder();
    }

    /**
     * Fields are assigned in dependency order because each provider is passed by value into the
     * next factory; a provider assigned after its consumer would reach that factory as null, and
     * the failure would only show on the first injection.
     */
    private void initialize(TaskAttachmentUploadModule taskAttachmentUploadModule, AppComponent appComponent) {
        this.interactorRunnerProvider = new ApiServiceProvider(appComponent);
        this.taskPosterProvider = new SessionApiProvider(appComponent);
        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponent);
        this.taskAttachmentUploadInteractorImpl = TaskAttachmentUploadInteractorImpl_Factory.create(this.interactorRunnerProvider, this.taskPosterProvider, this.okHttpClientManagerProvider);
        // DoubleCheck makes the interactor the module builds lazy and single for this component:
        // the first get asks the module, later gets return the same object.
        this.taskAttachmentUploadInteractorProvider = DoubleCheck.provider(TaskAttachmentUploadInteractorFactory.create(taskAttachmentUploadModule, this.taskAttachmentUploadInteractorImpl));
        this.taskAttachmentUploadPresenterImpl = TaskAttachmentUploadPresenterImpl_Factory.create(this.taskAttachmentUploadInteractorProvider);
        // Cached the same way; because it is built on the cached interactor provider, the
        // presenter uses the one interactor of this component.
        this.taskAttachmentUploadPresenterProvider = DoubleCheck.provider(TaskAttachmentUploadPresenterFactory.create(taskAttachmentUploadModule, this.taskAttachmentUploadPresenterImpl));
    }

    /**
     * initialize only creates providers, so the first call here is where the AppComponent is first
     * queried and the interactor and presenter are actually built; later services receive the same
     * presenter.
     */
    private TaskAttachmentUploadService injectTaskAttachmentUploadService(TaskAttachmentUploadService taskAttachmentUploadService) {
        TaskAttachmentUploadServiceMembersInjector.injectPresenter(taskAttachmentUploadService, this.taskAttachmentUploadPresenterProvider.get());
        return taskAttachmentUploadService;
    }

    @Override // app.di.task.TaskAttachmentUploadServiceInjector
    public void inject(TaskAttachmentUploadService taskAttachmentUploadService) {
        injectTaskAttachmentUploadService(taskAttachmentUploadService);
    }

    private TaskAttachmentUploadComponent(TaskAttachmentUploadModule taskAttachmentUploadModule, AppComponent appComponent) {
        initialize(taskAttachmentUploadModule, appComponent);
    }

    public static final class TaskAttachmentUploadComponentBuilder {
        private AppComponent appComponent;
        private TaskAttachmentUploadModule taskAttachmentUploadModule;

        private TaskAttachmentUploadComponentBuilder() {
        }

        /**
         * checkNotNull throws on a null module at once rather than at build; a second call
         * replaces the first.
         */
        public TaskAttachmentUploadComponentBuilder taskAttachmentUploadModule(TaskAttachmentUploadModule taskAttachmentUploadModule) {
            this.taskAttachmentUploadModule = Preconditions.checkNotNull(taskAttachmentUploadModule);
            return this;
        }

        public TaskAttachmentUploadComponentBuilder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * An unset module becomes a new default TaskAttachmentUploadModule, but the AppComponent
         * has no default, so checkBuilderRequirement throws IllegalStateException when
         * appComponent was never called.
         */
        public TaskAttachmentUploadServiceInjector build() {
            if (this.taskAttachmentUploadModule == null) {
                this.taskAttachmentUploadModule = new TaskAttachmentUploadModule();
            }
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new TaskAttachmentUploadComponent(this.taskAttachmentUploadModule, this.appComponent);
        }
    }

    /**
     * Turns getTaskRunner into a Provider, calling it on every get rather than once; a null return
     * becomes a NullPointerException from checkNotNullFromComponent.
     */
    private static final class ApiServiceProvider implements Provider<InteractorRunner> {
        private final AppComponent appComponent;

        ApiServiceProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override // providers.Provider
        public InteractorRunner get() {
            return Preconditions.checkNotNullFromComponent(this.appComponent.getTaskRunner());
        }
    }

    /**
     * Provides the HTTP client manager from getHttpClientManager on each get, with the same null
     * check.
     */
    private static final class OkHttpClientManagerProvider implements Provider<OkHttpClientManager> {
        private final AppComponent appComponent;

        OkHttpClientManagerProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override // providers.Provider
        public OkHttpClientManager get() {
            return Preconditions.checkNotNullFromComponent(this.appComponent.getHttpClientManager());
        }
    }

    /**
     * Provides the TaskPoster by calling getMainThreadExecutor on each get, with the same null
     * check.
     */
    private static final class SessionApiProvider implements Provider<TaskPoster> {
        private final AppComponent appComponent;

        SessionApiProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override // providers.Provider
        public TaskPoster get() {
            return Preconditions.checkNotNullFromComponent(this.appComponent.getMainThreadExecutor());
        }
    }
}
