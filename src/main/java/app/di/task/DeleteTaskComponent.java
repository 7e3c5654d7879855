/*
 * Wires a DeleteTaskService with its presenter. The builder gathers a DeleteTaskModule and an
 * AppComponent, and the private constructor runs initialize, which chains providers: three
 * adapters read the task runner, main-thread executor and HTTP client manager from the
 * AppComponent, the interactor factory combines them, the module turns that into the
 * DeleteTaskInteractor, and that interactor feeds the presenter. inject sets the presenter on the
 * service, and since interactor and presenter are cached per component, every service injected
 * through one component shares them.
 */
package app.di.task;

import app.di.factories.DeleteTaskInteractorFactory;
import app.di.factories.DeleteTaskModule;
import app.di.factories.DeleteTaskPresenterFactory;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.task.DeleteTaskPresenter;
import com.garmevex.dictate.rules.presenter.task.DeleteTaskPresenterImpl;
import com.garmevex.dictate.rules.presenter.task.DeleteTaskPresenterImpl_Factory;
import com.garmevex.dictate.service.recorderUpload.DeleteTaskService;
import javax.inject.Provider;
import injection.AppComponent;
import recorderupload.DeleteTaskServiceMembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class DeleteTaskComponent implements DeleteTaskServiceInjector {
    private Provider<InteractorRunner> interactorRunnerProvider;
    private Provider<DeleteTaskInteractorImpl> deleteTaskInteractorImpl;
    private Provider<DeleteTaskInteractor> deleteTaskInteractorProvider;
    private Provider<DeleteTaskPresenter> deleteTaskPresenterProvider;
    private Provider<DeleteTaskPresenterImpl> deleteTaskPresenterImpl;
    private Provider<OkHttpClientManager> okHttpClientManagerProvider;
    private Provider<TaskPoster> taskPosterProvider;
    private final DeleteTaskComponent self = this;

    public static DeleteTaskComponentBuilder builder() {
        return new DeleteTaskComponentBuilder();
    }

    /**
     * Fields are assigned in dependency order because each provider is passed by value into the
     * next factory; a provider assigned after its consumer would reach that factory as null.
     */
    private void initialize(DeleteTaskModule deleteTaskModule, AppComponent appComponent) {
        this.interactorRunnerProvider = new ApiServiceProvider(appComponent);
        this.taskPosterProvider = new SessionApiProvider(appComponent);
        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponent);
        this.deleteTaskInteractorImpl = DeleteTaskInteractorImpl_Factory.create(this.interactorRunnerProvider, this.taskPosterProvider, this.okHttpClientManagerProvider);
        // DoubleCheck makes the module-built interactor lazy and single for this component: the
        // first get builds it and later gets return that same object.
        this.deleteTaskInteractorProvider = DoubleCheck.provider(DeleteTaskInteractorFactory.create(deleteTaskModule, this.deleteTaskInteractorImpl));
        this.deleteTaskPresenterImpl = DeleteTaskPresenterImpl_Factory.create(this.deleteTaskInteractorProvider);
        // Cached the same way, and built on the cached interactor provider, so the presenter holds
        // the one interactor of this component.
        this.deleteTaskPresenterProvider = DoubleCheck.provider(DeleteTaskPresenterFactory.create(deleteTaskModule, this.deleteTaskPresenterImpl));
    }

    /**
     * initialize only creates providers, so the first call here is where the AppComponent is
     * queried and the interactor and presenter are actually built.
     */
    private DeleteTaskService injectDeleteTaskService(DeleteTaskService deleteTaskService) {
        DeleteTaskServiceMembersInjector.injectPresenter(deleteTaskService, this.deleteTaskPresenterProvider.get());
        return deleteTaskService;
    }

    @Override // app.di.task.DeleteTaskServiceInjector
    public void inject(DeleteTaskService deleteTaskService) {
        injectDeleteTaskService(deleteTaskService);
    }

    private DeleteTaskComponent(DeleteTaskModule deleteTaskModule, AppComponent appComponent) {
        initialize(deleteTaskModule, appComponent);
    }

    public static final class DeleteTaskComponentBuilder {
        private AppComponent appComponent;
        private DeleteTaskModule deleteTaskModule;

        private DeleteTaskComponentBuilder() {
        }

        /**
         * checkNotNull throws on a null module at once rather than at build; a second call
         * replaces the first.
         */
        public DeleteTaskComponentBuilder deleteTaskModule(DeleteTaskModule deleteTaskModule) {
            this.deleteTaskModule = Preconditions.checkNotNull(deleteTaskModule);
            return this;
        }

        public DeleteTaskComponentBuilder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * An unset module becomes a new default DeleteTaskModule, but the AppComponent has no
         * default, so checkBuilderRequirement throws IllegalStateException when appComponent was
         * never called.
         */
        public DeleteTaskServiceInjector build() {
            if (this.deleteTaskModule == null) {
                this.deleteTaskModule = new DeleteTaskModule();
            }
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new DeleteTaskComponent(this.deleteTaskModule, this.appComponent);
        }
    }

    /**
     * Turns getTaskRunner into a Provider, calling it on every get; a null return becomes a
     * NullPointerException from checkNotNullFromComponent.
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
}
