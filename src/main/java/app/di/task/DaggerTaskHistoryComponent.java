/*
 * Wires the task history screen. Three leaf providers drawn from AppComponent feed two
 * interactors, one for history and one for updating task priority, and both feed a single
 * presenter. TaskHistoryModule is the only module here and backs all three cached providers. Each
 * cached object is created on its first get() and reused for the rest of the component's life.
 * Callers use builder(), then appComponent(...), then build(), then inject; only the presenter is
 * injected.
 */
package app.di.task;

import com.garmevex.dictate.rules.domain.interactor.task.TaskHistoryInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.TaskHistoryInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.TaskHistoryInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.task.TaskHistoryPresenter;
import com.garmevex.dictate.rules.presenter.task.TaskHistoryPresenterImpl;
import com.garmevex.dictate.rules.presenter.task.TaskHistoryPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.task.TaskHistoryFragment;

import directions.TaskHistoryFragmentMembers;

import app.di.factories.TaskHistoryInteractorFactory;
import app.di.factories.TaskHistoryModule;
import app.di.factories.TaskHistoryPresenterFactory;
import app.di.factories.UpdateTaskPriorityInteractorFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import injection.AppComponent;
import javax.inject.Provider;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Exposed through TaskHistoryFragmentInjector, whose inject method is the component's only public
 * action after build().
 */
public final class DaggerTaskHistoryComponent implements TaskHistoryFragmentInjector {
    private final DaggerTaskHistoryComponent taskHistoryComponent = this;

    /**
     * Each provider field is assigned once in initialize, and later fields depend on earlier ones.
     */
    private Provider<InteractorRunner> interactorRunnerProvider;

    private Provider<TaskPoster> taskPosterProvider;

    private Provider<OkHttpClientManager> okHttpClientManagerProvider;

    /**
     * The unwrapped Impl providers are only inputs to the module factories; the presenter reads
     * the interface-typed, cached ones.
     */
    private Provider<TaskHistoryInteractorImpl> taskHistoryInteractorImplProvider;

    private Provider<TaskHistoryInteractor> taskHistoryInteractorProvider;

    private Provider<UpdateTaskPriorityInteractorImpl> updateTaskPriorityInteractorImplProvider;

    private Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider;

    private Provider<TaskHistoryPresenterImpl> taskHistoryPresenterImplProvider;

    private Provider<TaskHistoryPresenter> taskHistoryPresenterProvider;

    /**
     * Private; Builder.build supplies a non-null module and AppComponent.
     */
    private DaggerTaskHistoryComponent(TaskHistoryModule taskHistoryModuleParam,
      AppComponent appComponentParam) {

      initialize(taskHistoryModuleParam, appComponentParam);

    }

    public static DaggerTaskHistoryComponent.Builder builder() {
      return new DaggerTaskHistoryComponent.Builder();
    }

    /**
     * Order follows dependencies: leaf providers first, then each Impl with its wrapper, then the
     * presenter. Moving an assignment below its use would hand null to a factory.
     */
    private void initialize(final TaskHistoryModule taskHistoryModuleParam,
        final AppComponent appComponentParam) {
        // These leaf providers hold only the AppComponent and re-query it on each get().
        this.interactorRunnerProvider = new TaskLocalSourceProvider(appComponentParam);

        this.taskPosterProvider = new TaskRemoteSourceProvider(appComponentParam);

        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);

        this.taskHistoryInteractorImplProvider = TaskHistoryInteractorImpl_Factory.create(
            interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);

        // DoubleCheck builds the history interactor once through TaskHistoryModule and returns it
        // on every later get().
        this.taskHistoryInteractorProvider = DoubleCheck.provider(
            TaskHistoryInteractorFactory.create(taskHistoryModuleParam,
                taskHistoryInteractorImplProvider));

        this.updateTaskPriorityInteractorImplProvider = UpdateTaskPriorityInteractorImpl_Factory.create(
            interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);

        // The priority interactor goes through the same TaskHistoryModule instance, not a separate
        // module.
        this.updateTaskPriorityInteractorProvider = DoubleCheck.provider(
            UpdateTaskPriorityInteractorFactory.create(taskHistoryModuleParam,
                updateTaskPriorityInteractorImplProvider));

        // The presenter gets both cached interactor providers, so it always works with the
        // component's single history and priority interactors.
        this.taskHistoryPresenterImplProvider = TaskHistoryPresenterImpl_Factory.create(
            taskHistoryInteractorProvider, updateTaskPriorityInteractorProvider);

        // Cached as well, so the same presenter object is handed out on every get().
        this.taskHistoryPresenterProvider = DoubleCheck.provider(
            TaskHistoryPresenterFactory.create(taskHistoryModuleParam,
                taskHistoryPresenterImplProvider));
    }

    @Override
    public void inject(TaskHistoryFragment fragment) {
      injectFragmentMembers(fragment);
    }

    /**
     * The first get() here builds the presenter and both interactors; any failure propagates to
     * the caller of inject.
     */
    private TaskHistoryFragment injectFragmentMembers(TaskHistoryFragment instance) {
      TaskHistoryFragmentMembers.injectPresenter(instance, taskHistoryPresenterProvider.get());
      return instance;
    }

    /**
     * The module setter is optional and the AppComponent setter is required; both reject null
     * immediately.
     */
    public static final class Builder {
      private TaskHistoryModule taskHistoryModule;

      private AppComponent appComponent;

      private Builder() {
      }

      public DaggerTaskHistoryComponent.Builder taskHistoryModule(
          TaskHistoryModule taskHistoryModule) {
        this.taskHistoryModule = Preconditions.checkNotNull(taskHistoryModule);
        return this;
      }

      public DaggerTaskHistoryComponent.Builder appComponent(AppComponent appComponent) {
        this.appComponent = Preconditions.checkNotNull(appComponent);
        return this;
      }

      /**
       * A null module is replaced by a new TaskHistoryModule. A null AppComponent makes
       * checkBuilderRequirement throw IllegalStateException.
       */
      public TaskHistoryFragmentInjector build() {
        if (taskHistoryModule == null) {
          this.taskHistoryModule = new TaskHistoryModule();
        }
        Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
        return new DaggerTaskHistoryComponent(taskHistoryModule, appComponent);
      }
    }

    /**
     * Provides the InteractorRunner from AppComponent.getTaskRunner().
     */
    private static final class TaskLocalSourceProvider implements Provider<InteractorRunner> {
      private final AppComponent appComponent;

      TaskLocalSourceProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public InteractorRunner get() {
        // A null from AppComponent becomes a NullPointerException here.
        return Preconditions.checkNotNullFromComponent(appComponent.getTaskRunner());
      }
    }

    /**
     * Provides the TaskPoster from AppComponent.getMainThreadExecutor(), with the same null check.
     */
    private static final class TaskRemoteSourceProvider implements Provider<TaskPoster> {
      private final AppComponent appComponent;

      TaskRemoteSourceProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public TaskPoster get() {
        return Preconditions.checkNotNullFromComponent(appComponent.getMainThreadExecutor());
      }
    }

    /**
     * Provides the OkHttpClientManager from AppComponent.getHttpClientManager(), with the same
     * null check.
     */
    private static final class OkHttpClientManagerProvider implements Provider<OkHttpClientManager> {
      private final AppComponent appComponent;

      OkHttpClientManagerProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public OkHttpClientManager get() {
        return Preconditions.checkNotNullFromComponent(appComponent.getHttpClientManager());
      }
    }
}
