/*
 * Wires the task detail screen: a detail interactor, an update interactor and a send-back
 * interactor all feed one presenter, and a navigator is built from a router. Three separate
 * modules take part. TaskDetailModule serves the detail interactor, the presenter and the
 * navigator, while UpdateTaskModule and SendBackTaskModule each serve one interactor factory. The
 * interactors, the presenter and the navigator sit behind DoubleCheck, so one component holds a
 * single instance of each. Call builder(), then appComponent(...), then build(), then
 * inject(fragment).
 */
package app.di.task;

import com.garmevex.dictate.rules.domain.interactor.task.SendBackTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.SendBackTaskInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.SendBackTaskInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.task.TaskDetailInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.TaskDetailInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.TaskDetailInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.task.TaskDetailPresenter;
import com.garmevex.dictate.rules.presenter.task.TaskDetailPresenterImpl;
import com.garmevex.dictate.rules.presenter.task.TaskDetailPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.task.TaskDetailFragment;

import app.di.factories.SendBackTaskModule;
import app.di.factories.SendBackTaskInteractorFactory;
import app.di.factories.StorageFactory;
import app.di.factories.TaskDetailInteractorFactory;
import app.di.factories.TaskDetailModule;
import app.di.factories.TaskDetailPresenterFactory;
import app.di.factories.UpdateTaskInteractorFactory;
import app.di.factories.UpdateTaskModule;
import app.navigation.TaskDetailNavigator;
import navigation.TaskDetailRouterProvider;
import directions.TaskDetailFragmentMembers;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import injection.AppComponent;
import javax.inject.Provider;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Returned from build() as TaskDetailFragmentInjector, so outside code only sees inject.
 */
public final class DaggerTaskDetailComponent implements TaskDetailFragmentInjector {
    private final DaggerTaskDetailComponent taskDetailComponent = this;

    /**
     * All provider fields are assigned once, in initialize, in dependency order.
     */
    private Provider<InteractorRunner> interactorRunnerProvider;

    private Provider<TaskPoster> taskPosterProvider;

    private Provider<OkHttpClientManager> okHttpClientManagerProvider;

    /**
     * The unwrapped Impl provider goes only into TaskDetailInteractorFactory; the cached interface
     * provider below is the one the presenter uses.
     */
    private Provider<TaskDetailInteractorImpl> taskDetailInteractorImplProvider;

    private Provider<TaskDetailInteractor> taskDetailInteractorProvider;

    private Provider<UpdateTaskInteractorImpl> updateTaskInteractorImplProvider;

    private Provider<UpdateTaskInteractor> updateTaskInteractorProvider;

    private Provider<SendBackTaskInteractorImpl> sendBackTaskInteractorImplProvider;

    private Provider<SendBackTaskInteractor> sendBackTaskInteractorProvider;

    private Provider<TaskDetailPresenterImpl> taskDetailPresenterImplProvider;

    private Provider<TaskDetailPresenter> taskDetailPresenterProvider;

    /**
     * Typed as TaskDetailNavigator and produced by StorageFactory from TaskDetailModule and the
     * router; inject hands it to the fragment as its navigator.
     */
    private Provider<TaskDetailNavigator> appSchedulerProvider;

    /**
     * Reached only from Builder.build, which has already defaulted every module and checked
     * AppComponent for null.
     */
    private DaggerTaskDetailComponent(TaskDetailModule taskDetailModuleParam,
      UpdateTaskModule updateTaskModuleParam, SendBackTaskModule sendBackTaskModuleParam,
      AppComponent appComponentParam) {

      initialize(taskDetailModuleParam, updateTaskModuleParam, sendBackTaskModuleParam, appComponentParam);

    }

    public static DaggerTaskDetailComponent.Builder builder() {
      return new DaggerTaskDetailComponent.Builder();
    }

    /**
     * The three leaf providers must be assigned first, each Impl factory before its wrapper, and
     * the wrappers before the presenter factory; passing a field before it is set would pass null.
     */
    private void initialize(final TaskDetailModule taskDetailModuleParam,
        final UpdateTaskModule updateTaskModuleParam,
        final SendBackTaskModule sendBackTaskModuleParam,
        final AppComponent appComponentParam) {
        // The three leaf providers keep only AppComponent and query it on each get(); they cache
        // nothing.
        this.interactorRunnerProvider = new TaskLocalSourceProvider(appComponentParam);

        this.taskPosterProvider = new TaskRemoteSourceProvider(appComponentParam);

        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);

        this.taskDetailInteractorImplProvider = TaskDetailInteractorImpl_Factory.create(
            interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);

        // The detail interactor goes through TaskDetailModule, while the next two interactors go
        // through UpdateTaskModule and SendBackTaskModule respectively.
        this.taskDetailInteractorProvider = DoubleCheck.provider(
            TaskDetailInteractorFactory.create(taskDetailModuleParam,
                taskDetailInteractorImplProvider));

        this.updateTaskInteractorImplProvider = UpdateTaskInteractorImpl_Factory.create(
            interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);

        this.updateTaskInteractorProvider = DoubleCheck.provider(
            UpdateTaskInteractorFactory.create(updateTaskModuleParam,
                updateTaskInteractorImplProvider));

        this.sendBackTaskInteractorImplProvider = SendBackTaskInteractorImpl_Factory.create(
            interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);

        this.sendBackTaskInteractorProvider = DoubleCheck.provider(
            SendBackTaskInteractorFactory.create(sendBackTaskModuleParam,
                sendBackTaskInteractorImplProvider));

        // The presenter receives the three cached interactor providers, so it shares the single
        // detail, update and send-back instances held by this component.
        this.taskDetailPresenterImplProvider = TaskDetailPresenterImpl_Factory.create(
            taskDetailInteractorProvider, updateTaskInteractorProvider,
            sendBackTaskInteractorProvider);

        // TaskDetailModule is used a second time here, for the presenter, so the same module
        // object backs the detail interactor, the presenter and the navigator.
        this.taskDetailPresenterProvider = DoubleCheck.provider(
            TaskDetailPresenterFactory.create(taskDetailModuleParam,
                taskDetailPresenterImplProvider));

        // TaskDetailRouterProvider.provideRouter() runs now, during build(), and its result is
        // captured; StorageFactory's navigator is created lazily on the first get() and cached
        // afterwards.
        this.appSchedulerProvider = DoubleCheck.provider(
            StorageFactory.create(taskDetailModuleParam, TaskDetailRouterProvider.provideRouter()));
    }

    @Override
    public void inject(TaskDetailFragment fragment) {
      injectFragmentMembers(fragment);
    }

    /**
     * The presenter is obtained before the navigator. If either get() throws, injection stops and
     * the remaining member is left unset.
     */
    private TaskDetailFragment injectFragmentMembers(TaskDetailFragment instance) {
      TaskDetailFragmentMembers.injectPresenter(instance, taskDetailPresenterProvider.get());
      TaskDetailFragmentMembers.injectNavigator(instance, appSchedulerProvider.get());
      return instance;
    }

    /**
     * Each module setter is optional and independent; any module left null gets its own default
     * instance in build().
     */
    public static final class Builder {
      private TaskDetailModule taskDetailModule;

      private UpdateTaskModule updateTaskModule;

      private SendBackTaskModule sendBackTaskModule;

      private AppComponent appComponent;

      private Builder() {
      }

      public DaggerTaskDetailComponent.Builder taskDetailModule(
          TaskDetailModule taskDetailModule) {
        // Rejects null with NullPointerException at the point of the call.
        this.taskDetailModule = Preconditions.checkNotNull(taskDetailModule);
        return this;
      }

      public DaggerTaskDetailComponent.Builder updateTaskModule(
          UpdateTaskModule updateTaskModule) {
        this.updateTaskModule = Preconditions.checkNotNull(updateTaskModule);
        return this;
      }

      public DaggerTaskDetailComponent.Builder sendBackTaskModule(
          SendBackTaskModule sendBackTaskModule) {
        this.sendBackTaskModule = Preconditions.checkNotNull(sendBackTaskModule);
        return this;
      }

      public DaggerTaskDetailComponent.Builder appComponent(AppComponent appComponent) {
        this.appComponent = Preconditions.checkNotNull(appComponent);
        return this;
      }

      /**
       * Fills in each null module separately, then requires AppComponent; without it,
       * checkBuilderRequirement throws IllegalStateException and no component is created.
       */
      public TaskDetailFragmentInjector build() {
        if (taskDetailModule == null) {
          this.taskDetailModule = new TaskDetailModule();
        }
        if (updateTaskModule == null) {
          this.updateTaskModule = new UpdateTaskModule();
        }
        if (sendBackTaskModule == null) {
          this.sendBackTaskModule = new SendBackTaskModule();
        }
        Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
        return new DaggerTaskDetailComponent(taskDetailModule, updateTaskModule, sendBackTaskModule, appComponent);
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
        // A null from AppComponent triggers a NullPointerException here rather than deeper inside
        // an interactor.
        return Preconditions.checkNotNullFromComponent(appComponent.getTaskRunner());
      }
    }

    /**
     * Returns AppComponent.getMainThreadExecutor() as the TaskPoster, with the same null check.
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
     * Returns AppComponent.getHttpClientManager(), failing on null like the other two providers.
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
