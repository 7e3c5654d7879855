package app.di;

import app.approval.QueueFragment;
import approval.QueueFragmentInjector;

import com.garmevex.dictate.rules.domain.interactor.task.RejectTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.RejectTaskInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.RejectTaskInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.home.QueuePresenter;
import com.garmevex.dictate.rules.presenter.home.QueuePresenterImpl;
import com.garmevex.dictate.rules.presenter.home.QueuePresenterImpl_Factory;

import core.AppComponent;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

import app.injection.ApiModule;
import app.injection.QueuePresenterFactory;
import app.injection.RejectTaskInteractorFactory;
import injection.UpdateTaskInteractorFactory;
import app.injection.UpdateTaskPriorityFactory;

/**
 * Builds the queue presenter and its three task interactors from one AppComponent and hands the
 * presenter to QueueFragment. Only the presenter is injected. The interactors reach the fragment
 * through it.
 */
public final class QueueComponent implements RecordCallback {

    private ab.a_2<InteractorRunner> serviceProvider;

    private ab.a_2<TaskPoster> configProvider;

    private ab.a_2<OkHttpClientManager> okHttpClientManagerProvider;

    private ab.a_2<UpdateTaskInteractorImpl> updateTaskInteractorImplProvider;

    private ab.a_2<UpdateTaskInteractor> updateTaskInteractorProvider;

    private ab.a_2<UpdateTaskPriorityInteractorImpl> updateTaskPriorityInteractorImplProvider;

    private ab.a_2<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider;

    private ab.a_2<RejectTaskInteractorImpl> rejectTaskInteractorImplProvider;

    private ab.a_2<RejectTaskInteractor> rejectTaskInteractorProvider;

    private ab.a_2<QueuePresenterImpl> queuePresenterImplProvider;

    private ab.a_2<QueuePresenter> queuePresenterProvider;

    private final QueueComponent queueComponent = this;

    /**
     * Both arguments are used only while initialize runs. No field keeps them after construction.
     */
    private QueueComponent(
            ApiModule apiModuleParam,
            AppComponent appComponentParam) {
        initialize(
                apiModuleParam,
                appComponentParam);
    }

    public static QueueComponentBuilder builder() {
        return new QueueComponentBuilder();
    }

    /**
     * Order matters here as well. Each provider must be assigned before a later factory reads its
     * field, or that factory receives null.
     */
    @SuppressWarnings("unchecked")
    private void initialize(
            final ApiModule apiModuleParam,
            final AppComponent appComponentParam) {
        this.serviceProvider = new ServiceProvider(appComponentParam);
        this.configProvider = new ConfigProvider(appComponentParam);
        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);
        this.updateTaskInteractorImplProvider =
                UpdateTaskInteractorImpl_Factory.create(
                        serviceProvider, configProvider, okHttpClientManagerProvider);
        this.updateTaskInteractorProvider =
                p9.a_2.a(UpdateTaskInteractorFactory.a(apiModuleParam, updateTaskInteractorImplProvider));
        this.updateTaskPriorityInteractorImplProvider =
                UpdateTaskPriorityInteractorImpl_Factory.create(
                        serviceProvider, configProvider, okHttpClientManagerProvider);
        this.updateTaskPriorityInteractorProvider =
                p9.a_2.a(
                        UpdateTaskPriorityFactory.a(
                                apiModuleParam, updateTaskPriorityInteractorImplProvider));
        this.rejectTaskInteractorImplProvider =
                RejectTaskInteractorImpl_Factory.create(
                        serviceProvider, configProvider, okHttpClientManagerProvider);
        this.rejectTaskInteractorProvider =
                p9.a_2.a(RejectTaskInteractorFactory.a(apiModuleParam, rejectTaskInteractorImplProvider));
        // Built from the wrapped interface providers, not the Impl ones, so every interactor the
        // presenter gets has passed through p9.a_2.a.
        this.queuePresenterImplProvider =
                QueuePresenterImpl_Factory.create(
                        updateTaskInteractorProvider,
                        updateTaskPriorityInteractorProvider,
                        rejectTaskInteractorProvider);
        this.queuePresenterProvider =
                p9.a_2.a(QueuePresenterFactory.a(apiModuleParam, queuePresenterImplProvider));
    }

    private QueueFragment injectQueue(QueueFragment instance) {
        QueueFragmentInjector.a(instance, queuePresenterProvider.get());
        return instance;
    }

    @Override
    public void accept(QueueFragment instance) {
        injectQueue(instance);
    }

    public static final class QueueComponentBuilder {

        private ApiModule apiModule;

        private AppComponent coreComponent;

        public QueueComponentBuilder setCoreComponent(
                AppComponent coreComponent) {
            this.coreComponent = p9.c_2.b(coreComponent);
            return this;
        }

        /**
         * An unset ApiModule becomes a fresh instance stored back in the builder, so repeated
         * builds share it. coreComponent has no default and is handed to p9.c_2.a with its class.
         * The result is typed as RecordCallback.
         */
        public RecordCallback build() {
            if (apiModule == null) {
                this.apiModule = new ApiModule();
            }
            p9.c_2.a(
                    coreComponent, AppComponent.class);
            return new QueueComponent(
                    apiModule,
                    coreComponent);
        }

        public QueueComponentBuilder setQueueModule(ApiModule apiModule) {
            this.apiModule = p9.c_2.b(apiModule);
            return this;
        }

        /**
         * Private, so builder() is the only entry point.
         */
        private QueueComponentBuilder() {
        }
    }

    /**
     * Keeps nothing. Each get() calls coreComponent.getMainThreadExecutor() again.
     */
    private static final class ConfigProvider implements ab.a_2<TaskPoster> {
        private final AppComponent coreComponent;

        ConfigProvider(AppComponent coreComponent) {
            this.coreComponent = coreComponent;
        }

        @Override
        public TaskPoster get() {
            return p9.c_2.c(coreComponent.getMainThreadExecutor());
        }
    }

    private static final class OkHttpClientManagerProvider implements ab.a_2<OkHttpClientManager> {
        private final AppComponent coreComponent;

        OkHttpClientManagerProvider(AppComponent coreComponent) {
            this.coreComponent = coreComponent;
        }

        @Override
        public OkHttpClientManager get() {
            return p9.c_2.c(coreComponent.getHttpClientManager());
        }
    }

    /**
     * Keeps nothing. Each get() calls coreComponent.getTaskRunner() again.
     */
    private static final class ServiceProvider implements ab.a_2<InteractorRunner> {
        private final AppComponent coreComponent;

        ServiceProvider(AppComponent coreComponent) {
            this.coreComponent = coreComponent;
        }

        @Override
        public InteractorRunner get() {
            return p9.c_2.c(coreComponent.getTaskRunner());
        }
    }
}
