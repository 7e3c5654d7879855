/*
 * Wires the task editor screen, the smallest graph in this package: three leaf providers read from
 * AppComponent feed one interactor, which feeds one presenter. Both the interactor and the
 * presenter are wrapped in DoubleCheck, so each is built once per component on its first get(). No
 * navigator is built here, and inject sets only the presenter. The required order is builder(),
 * then appComponent(...), then build(), then inject.
 */
package app.di.task;

import com.garmevex.dictate.rules.domain.interactor.task.TaskEditorInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.TaskEditorInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.TaskEditorInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.task.TaskEditorPresenter;
import com.garmevex.dictate.rules.presenter.task.TaskEditorPresenterImpl;
import com.garmevex.dictate.rules.presenter.task.TaskEditorPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.task.TaskEditorFragment;

import directions.TaskEditorFragmentMembers;

import app.di.factories.TaskEditorInteractorFactory;
import app.di.factories.TaskEditorModule;
import app.di.factories.TaskEditorPresenterFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import injection.AppComponent;
import javax.inject.Provider;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * build() hands this out as TaskEditorFragmentInjector.
 */
public final class DaggerTaskEditorComponent implements TaskEditorFragmentInjector {
    private final DaggerTaskEditorComponent taskEditorComponent = this;

    /**
     * Set once in initialize; the runner, poster and client providers are used only by the editor
     * interactor factory.
     */
    private Provider<InteractorRunner> interactorRunnerProvider;

    private Provider<TaskPoster> taskPosterProvider;

    private Provider<OkHttpClientManager> okHttpClientManagerProvider;

    private Provider<TaskEditorInteractorImpl> taskEditorInteractorImplProvider;

    private Provider<TaskEditorInteractor> taskEditorInteractorProvider;

    private Provider<TaskEditorPresenterImpl> taskEditorPresenterImplProvider;

    private Provider<TaskEditorPresenter> taskEditorPresenterProvider;

    /**
     * Only Builder.build calls this, after the module has been defaulted and AppComponent checked.
     */
    private DaggerTaskEditorComponent(TaskEditorModule taskEditorModuleParam,
      AppComponent appComponentParam) {

      initialize(taskEditorModuleParam, appComponentParam);

    }

    public static DaggerTaskEditorComponent.Builder builder() {
      return new DaggerTaskEditorComponent.Builder();
    }

    /**
     * Each assignment must come before its first use as an argument, otherwise a null provider
     * would be captured by the factory.
     */
    private void initialize(final TaskEditorModule taskEditorModuleParam,
        final AppComponent appComponentParam) {
        this.interactorRunnerProvider = new TaskLocalSourceProvider(appComponentParam);

        this.taskPosterProvider = new TaskRemoteSourceProvider(appComponentParam);

        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);

        // The same three leaf providers feed this factory; they ask AppComponent afresh on every
        // get().
        this.taskEditorInteractorImplProvider = TaskEditorInteractorImpl_Factory.create(
            interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);

        // DoubleCheck creates the interactor through TaskEditorModule on first request and then
        // always returns that object.
        this.taskEditorInteractorProvider = DoubleCheck.provider(
            TaskEditorInteractorFactory.create(taskEditorModuleParam,
                taskEditorInteractorImplProvider));

        // The presenter factory takes only the cached interactor provider, so every presenter
        // built here shares one interactor.
        this.taskEditorPresenterImplProvider = TaskEditorPresenterImpl_Factory.create(
            taskEditorInteractorProvider);

        // TaskEditorModule backs both the interactor and the presenter.
        this.taskEditorPresenterProvider = DoubleCheck.provider(
            TaskEditorPresenterFactory.create(taskEditorModuleParam,
                taskEditorPresenterImplProvider));
    }

    @Override
    public void inject(TaskEditorFragment fragment) {
      injectFragmentMembers(fragment);
    }

    /**
     * The first call builds the presenter and, through it, the interactor. Any exception from
     * get() reaches the caller of inject.
     */
    private TaskEditorFragment injectFragmentMembers(TaskEditorFragment instance) {
      TaskEditorFragmentMembers.injectPresenter(instance, taskEditorPresenterProvider.get());
      return instance;
    }

    /**
     * The module is optional and AppComponent is required; setters reject null right away.
     */
    public static final class Builder {
      private TaskEditorModule taskEditorModule;

      private AppComponent appComponent;

      private Builder() {
      }

      public DaggerTaskEditorComponent.Builder taskEditorModule(
          TaskEditorModule taskEditorModule) {
        this.taskEditorModule = Preconditions.checkNotNull(taskEditorModule);
        return this;
      }

      public DaggerTaskEditorComponent.Builder appComponent(AppComponent appComponent) {
        this.appComponent = Preconditions.checkNotNull(appComponent);
        return this;
      }

      /**
       * A null module becomes a new TaskEditorModule. A missing AppComponent makes
       * checkBuilderRequirement throw IllegalStateException.
       */
      public TaskEditorFragmentInjector build() {
        if (taskEditorModule == null) {
          this.taskEditorModule = new TaskEditorModule();
        }
        Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
        return new DaggerTaskEditorComponent(taskEditorModule, appComponent);
      }
    }

    /**
     * Delegates to AppComponent.getTaskRunner() on each get().
     */
    private static final class TaskLocalSourceProvider implements Provider<InteractorRunner> {
      private final AppComponent appComponent;

      TaskLocalSourceProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public InteractorRunner get() {
        // checkNotNullFromComponent turns a null result into a NullPointerException.
        return Preconditions.checkNotNullFromComponent(appComponent.getTaskRunner());
      }
    }

    /**
     * Delegates to AppComponent.getMainThreadExecutor() and rejects a null result.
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
     * Delegates to AppComponent.getHttpClientManager() and rejects a null result.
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
