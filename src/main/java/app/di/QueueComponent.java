/*
 * Builds the provider graph behind a QueueFragment's presenter and injects it through invoke. Base
 * providers read the task runner, main-thread poster and HTTP client manager from the AppComponent
 * on each get(). Three Impl factories for the update, priority and reject interactors draw on
 * them, and each one is wrapped with its ApiModule factory in DoubleCheck.provider. The presenter
 * is built from those cached interactors and is cached itself, so every fragment injected by one
 * component gets the same QueuePresenter.
 */
package app.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.DoubleCheck;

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

import injection.AppComponent;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

import app.injection.ApiModule;
import app.injection.QueuePresenterFactory;
import app.injection.RejectTaskInteractorFactory;
import app.injection.UpdateTaskInteractorFactory;
import app.injection.UpdateTaskPriorityFactory;

/**
 * Callers receive this only as a RecordCallback from build(), so invoke is its only reachable
 * entry point.
 */
public final class QueueComponent implements RecordCallback {

    private Provider<InteractorRunner> interactorRunnerProvider;

    private Provider<TaskPoster> taskPosterProvider;

    private Provider<OkHttpClientManager> okHttpClientManagerProvider;

    private Provider<UpdateTaskInteractorImpl> updateTaskInteractorImplProvider;

    private Provider<UpdateTaskInteractor> updateTaskInteractorProvider;

    private Provider<UpdateTaskPriorityInteractorImpl> updateTaskPriorityInteractorImplProvider;

    private Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider;

    private Provider<RejectTaskInteractorImpl> rejectTaskInteractorImplProvider;

    private Provider<RejectTaskInteractor> rejectTaskInteractorProvider;

    private Provider<QueuePresenterImpl> queuePresenterImplProvider;

    private Provider<QueuePresenter> queuePresenterProvider;

    private final QueueComponent queueComponent = this;

    /**
     * Private, so it is reached only through QueueComponentBuilder.build, which supplies a checked
     * AppComponent and, if none was set, a default ApiModule.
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

    @SuppressWarnings("unchecked")
    private void initialize(
            final ApiModule apiModuleParam,
            final AppComponent appComponentParam) {
        // These three must precede the Impl factories, which capture them at creation. Reordering
        // would pass null providers into those factories.
        this.interactorRunnerProvider = new ServiceProvider(appComponentParam);
        this.taskPosterProvider = new ConfigProvider(appComponentParam);
        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);
        this.updateTaskInteractorImplProvider =
                UpdateTaskInteractorImpl_Factory.create(
                        interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
        // All three interactor bindings and the presenter binding come from the same ApiModule
        // instance.
        this.updateTaskInteractorProvider =
                DoubleCheck.provider(UpdateTaskInteractorFactory.create(apiModuleParam, updateTaskInteractorImplProvider));
        this.updateTaskPriorityInteractorImplProvider =
                UpdateTaskPriorityInteractorImpl_Factory.create(
                        interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
        this.updateTaskPriorityInteractorProvider =
                DoubleCheck.provider(
                        UpdateTaskPriorityFactory.create(
                                apiModuleParam, updateTaskPriorityInteractorImplProvider));
        this.rejectTaskInteractorImplProvider =
                RejectTaskInteractorImpl_Factory.create(
                        interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
        this.rejectTaskInteractorProvider =
                DoubleCheck.provider(RejectTaskInteractorFactory.create(apiModuleParam, rejectTaskInteractorImplProvider));
        // Built from the wrapped interface providers, not the Impl ones, so every interactor the
        // presenter gets has passed through DoubleCheck.provider.
        this.queuePresenterImplProvider =
                QueuePresenterImpl_Factory.create(
                        updateTaskInteractorProvider,
                        updateTaskPriorityInteractorProvider,
                        rejectTaskInteractorProvider);
        // Cached, so the presenter and through it the three interactors are created once per
        // component, on the first injection.
        this.queuePresenterProvider =
                DoubleCheck.provider(QueuePresenterFactory.create(apiModuleParam, queuePresenterImplProvider));
    }

    /**
     * Sets a single value, the cached presenter, and returns the fragment it was given.
     */
    private QueueFragment injectQueue(QueueFragment instance) {
        QueueFragmentInjector.injectPresenter(instance, queuePresenterProvider.get());
        return instance;
    }

    @Override
    public void invoke(QueueFragment instance) {
        // The fragment is filled in place, so the returned reference is dropped.
        injectQueue(instance);
    }

    public static final class QueueComponentBuilder {

        private ApiModule apiModule;

        private AppComponent coreComponent;

        /**
         * Named appComponent, but it stores into coreComponent. A null argument throws
         * NullPointerException, and a later call replaces an earlier one.
         */
        public QueueComponentBuilder appComponent(
                AppComponent coreComponent) {
            this.coreComponent = Preconditions.checkNotNull(coreComponent);
            return this;
        }

        /**
         * An unset ApiModule becomes a fresh instance stored back in the builder, so repeated
         * builds share it. coreComponent has no default and is handed to Preconditions.checkBuilderRequirement with its class.
         * The result is typed as RecordCallback.
         */
        public RecordCallback build() {
            if (apiModule == null) {
                this.apiModule = new ApiModule();
            }
            // Throws IllegalStateException when appComponent(...) was never called. By then the
            // ApiModule default has already been written into the builder.
            Preconditions.checkBuilderRequirement(
                    coreComponent, AppComponent.class);
            return new QueueComponent(
                    apiModule,
                    coreComponent);
        }

        /**
         * A null argument throws NullPointerException. A module set here replaces the default that
         * build() would otherwise create.
         */
        public QueueComponentBuilder apiModule(ApiModule apiModule) {
            this.apiModule = Preconditions.checkNotNull(apiModule);
            return this;
        }

        private QueueComponentBuilder() {
        }
    }

    /**
     * No caching happens here: each get() calls getMainThreadExecutor() anew and throws
     * NullPointerException if it returns null. DoubleCheck above caches only the interactors built
     * from it.
     */
    private static final class ConfigProvider implements Provider<TaskPoster> {
        private final AppComponent coreComponent;

        ConfigProvider(AppComponent coreComponent) {
            this.coreComponent = coreComponent;
        }

        @Override
        public TaskPoster get() {
            return Preconditions.checkNotNullFromComponent(coreComponent.getMainThreadExecutor());
        }
    }

    /**
     * Reads getHttpClientManager() on each get() with the same null check. All three Impl
     * factories share this one instance.
     */
    private static final class OkHttpClientManagerProvider implements Provider<OkHttpClientManager> {
        private final AppComponent coreComponent;

        OkHttpClientManagerProvider(AppComponent coreComponent) {
            this.coreComponent = coreComponent;
        }

        @Override
        public OkHttpClientManager get() {
            return Preconditions.checkNotNullFromComponent(coreComponent.getHttpClientManager());
        }
    }

    /**
     * Reads getTaskRunner() on each get() with the same null check. All three Impl factories share
     * this one instance.
     */
    private static final class ServiceProvider implements Provider<InteractorRunner> {
        private final AppComponent coreComponent;

        ServiceProvider(AppComponent coreComponent) {
            this.coreComponent = coreComponent;
        }

        @Override
        public InteractorRunner get() {
            return Preconditions.checkNotNullFromComponent(coreComponent.getTaskRunner());
        }
    }
}
