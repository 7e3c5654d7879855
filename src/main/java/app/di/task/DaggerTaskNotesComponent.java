/*
 * Wires the task notes screen. A notes interactor and an add-notes interactor, both built from the
 * same three AppComponent-backed leaf providers, feed one presenter. TaskNotesModule backs both
 * interactor factories and the presenter factory. DoubleCheck caches the interactors and the
 * presenter, so each is created on the first get() and shared for the component's lifetime. Use
 * builder(), then appComponent(...), then build(), then inject, which sets only the presenter.
 */
package app.di.task;

import com.garmevex.dictate.rules.domain.interactor.task.AddTaskNotesInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.AddTaskNotesInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.AddTaskNotesInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.task.TaskNotesInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.TaskNotesInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.TaskNotesInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.task.TaskNotesPresenter;
import com.garmevex.dictate.rules.presenter.task.TaskNotesPresenterImpl;
import com.garmevex.dictate.rules.presenter.task.TaskNotesPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.task.TaskNotesFragment;

import directions.TaskNotesFragmentMembers;

import app.di.factories.AddTaskNotesInteractorFactory;
import app.di.factories.TaskNotesInteractorFactory;
import app.di.factories.TaskNotesModule;
import app.di.factories.TaskNotesPresenterFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import injection.AppComponent;
import javax.inject.Provider;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * build() returns this typed as TaskNotesFragmentInjector.
 */
public final class DaggerTaskNotesComponent implements TaskNotesFragmentInjector {
    private final DaggerTaskNotesComponent taskNotesComponent = this;

    /**
     * Assigned once in initialize and never changed afterwards.
     */
    private Provider<InteractorRunner> interactorRunnerProvider;

    private Provider<TaskPoster> taskPosterProvider;

    private Provider<OkHttpClientManager> okHttpClientManagerProvider;

    /**
     * The unwrapped Impl provider feeds only TaskNotesInteractorFactory; everything downstream
     * uses the cached provider below it.
     */
    private Provider<TaskNotesInteractorImpl> taskNotesInteractorImplProvider;

    private Provider<TaskNotesInteractor> taskNotesInteractorProvider;

    private Provider<AddTaskNotesInteractorImpl> addTaskNotesInteractorImplProvider;

    private Provider<AddTaskNotesInteractor> addTaskNotesInteractorProvider;

    private Provider<TaskNotesPresenterImpl> taskNotesPresenterImplProvider;

    private Provider<TaskNotesPresenter> taskNotesPresenterProvider;

    /**
     * Only Builder.build constructs this, after defaulting the module and checking AppComponent.
     */
    private DaggerTaskNotesComponent(TaskNotesModule taskNotesModuleParam,
      AppComponent appComponentParam) {

      initialize(taskNotesModuleParam, appComponentParam);

    }

    public static DaggerTaskNotesComponent.Builder builder() {
      return new DaggerTaskNotesComponent.Builder();
    }

    /**
     * Dependencies are assigned before they are passed on; an earlier reference to a later field
     * would give that factory null.
     */
    private void initialize(final TaskNotesModule taskNotesModuleParam,
        final AppComponent appComponentParam) {
        // Each leaf provider re-reads AppComponent on every get() and stores nothing.
        this.interactorRunnerProvider = new TaskLocalSourceProvider(appComponentParam);

        this.taskPosterProvider = new TaskRemoteSourceProvider(appComponentParam);

        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);

        this.taskNotesInteractorImplProvider = TaskNotesInteractorImpl_Factory.create(
            interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);

        // The first get() builds the notes interactor through TaskNotesModule; later calls return
        // the same object.
        this.taskNotesInteractorProvider = DoubleCheck.provider(
            TaskNotesInteractorFactory.create(taskNotesModuleParam,
                taskNotesInteractorImplProvider));

        this.addTaskNotesInteractorImplProvider = AddTaskNotesInteractorImpl_Factory.create(
            interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);

        // The add-notes interactor uses the same module instance and is cached in the same way.
        this.addTaskNotesInteractorProvider = DoubleCheck.provider(
            AddTaskNotesInteractorFactory.create(taskNotesModuleParam,
                addTaskNotesInteractorImplProvider));

        // The presenter is given the two cached interactor providers, so it shares their single
        // instances.
        this.taskNotesPresenterImplProvider = TaskNotesPresenterImpl_Factory.create(
            taskNotesInteractorProvider, addTaskNotesInteractorProvider);

        // TaskNotesModule also backs the presenter, which is cached for the component's lifetime.
        this.taskNotesPresenterProvider = DoubleCheck.provider(
            TaskNotesPresenterFactory.create(taskNotesModuleParam,
                taskNotesPresenterImplProvider));
    }

    @Override
    public void inject(TaskNotesFragment fragment) {
      injectFragmentMembers(fragment);
    }

    /**
     * The first call triggers creation of the presenter and both interactors; any exception
     * propagates to the caller.
     */
    private TaskNotesFragment injectFragmentMembers(TaskNotesFragment instance) {
      TaskNotesFragmentMembers.injectPresenter(instance, taskNotesPresenterProvider.get());
      return instance;
    }

    /**
     * The module is optional and AppComponent is required; each setter fails fast on null, and the
     * last value set wins.
     */
    public static final class Builder {
      private TaskNotesModule taskNotesModule;

      private AppComponent appComponent;

      private Builder() {
      }

      public DaggerTaskNotesComponent.Builder taskNotesModule(
          TaskNotesModule taskNotesModule) {
        this.taskNotesModule = Preconditions.checkNotNull(taskNotesModule);
        return this;
      }

      public DaggerTaskNotesComponent.Builder appComponent(AppComponent appComponent) {
        this.appComponent = Preconditions.checkNotNull(appComponent);
        return this;
      }

      /**
       * A null module is defaulted. A missing AppComponent makes checkBuilderRequirement throw
       * IllegalStateException before any wiring happens.
       */
      public TaskNotesFragmentInjector build() {
        if (taskNotesModule == null) {
          this.taskNotesModule = new TaskNotesModule();
        }
        Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
        return new DaggerTaskNotesComponent(taskNotesModule, appComponent);
      }
    }

    /**
     * Returns AppComponent.getTaskRunner() as the InteractorRunner.
     */
    private static final class TaskLocalSourceProvider implements Provider<InteractorRunner> {
      private final AppComponent appComponent;

      TaskLocalSourceProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public InteractorRunner get() {
        // A null result from AppComponent is turned into a NullPointerException.
        return Preconditions.checkNotNullFromComponent(appComponent.getTaskRunner());
      }
    }

    /**
     * Returns AppComponent.getMainThreadExecutor() as the TaskPoster and fails on null.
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
     * Returns AppComponent.getHttpClientManager() and fails on null.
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
