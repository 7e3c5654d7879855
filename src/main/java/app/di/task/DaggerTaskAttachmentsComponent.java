/*
 * Builds the object graph for the task attachments screen and injects it into a
 * TaskAttachmentsFragment. initialize wires three leaf providers that read from AppComponent into
 * four interactor factories, then into the presenter factory. Each interactor, the presenter and
 * the navigator are wrapped in DoubleCheck, so one component yields one shared instance of each.
 * Callers must go through builder(), supply an AppComponent, call build(), and then call inject
 * for each fragment. inject pulls the presenter and the navigator, which creates them on first
 * use.
 */
package app.di.task;

import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskAttachmentInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskAttachmentInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskAttachmentInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.task.DownloadTaskAttachmentInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.DownloadTaskAttachmentInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.DownloadTaskAttachmentInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentsInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentsInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentsInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.task.ToggleIncludeTaskAttachmentInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.ToggleIncludeTaskAttachmentInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.ToggleIncludeTaskAttachmentInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.task.TaskAttachmentsPresenter;
import com.garmevex.dictate.rules.presenter.task.TaskAttachmentsPresenterImpl;
import com.garmevex.dictate.rules.presenter.task.TaskAttachmentsPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.task.TaskAttachmentsFragment;

import app.di.factories.AttachmentStoreFactory;
import app.di.factories.DeleteTaskAttachmentInteractorFactory;
import app.di.factories.DownloadTaskAttachmentInteractorFactory;
import app.di.factories.TaskAttachmentsInteractorFactory;
import app.di.factories.TaskAttachmentsModule;
import app.di.factories.TaskAttachmentsPresenterFactory;
import app.di.factories.ToggleIncludeTaskAttachmentInteractorFactory;
import app.navigation.TaskAttachmentNavigator;
import navigation.TaskAttachmentsRouterProvider;
import directions.TaskAttachmentsFragmentMembers;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import injection.AppComponent;
import javax.inject.Provider;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Callers receive this object from build() typed as TaskAttachmentsFragmentInjector, so inject is
 * the only operation they reach.
 */
public final class DaggerTaskAttachmentsComponent implements TaskAttachmentsFragmentInjector {
    private final DaggerTaskAttachmentsComponent taskAttachmentsComponent = this;

    /**
     * Every provider field is set exactly once in initialize and never reassigned afterwards;
     * nothing may call get() on them before the constructor finishes.
     */
    private Provider<InteractorRunner> interactorRunnerProvider;

    private Provider<TaskPoster> taskPosterProvider;

    private Provider<OkHttpClientManager> okHttpClientManagerProvider;

    /**
     * The Impl provider stays unwrapped and is only handed to the module factory on the next
     * field; callers outside initialize read the interface-typed, cached provider instead.
     */
    private Provider<TaskAttachmentsInteractorImpl> taskAttachmentsInteractorImplProvider;

    private Provider<TaskAttachmentsInteractor> taskAttachmentsInteractorProvider;

    private Provider<ToggleIncludeTaskAttachmentInteractorImpl> toggleIncludeTaskAttachmentInteractorImplProvider;

    private Provider<ToggleIncludeTaskAttachmentInteractor> toggleIncludeTaskAttachmentInteractorProvider;

    private Provider<DeleteTaskAttachmentInteractorImpl> deleteTaskAttachmentInteractorImplProvider;

    private Provider<DeleteTaskAttachmentInteractor> deleteTaskAttachmentInteractorProvider;

    private Provider<DownloadTaskAttachmentInteractorImpl> downloadTaskAttachmentInteractorImplProvider;

    private Provider<DownloadTaskAttachmentInteractor> downloadTaskAttachmentInteractorProvider;

    private Provider<TaskAttachmentsPresenterImpl> taskAttachmentsPresenterImplProvider;

    private Provider<TaskAttachmentsPresenter> taskAttachmentsPresenterProvider;

    /**
     * Typed as TaskAttachmentNavigator and filled from AttachmentStoreFactory; inject reads it as
     * the fragment's navigator.
     */
    private Provider<TaskAttachmentNavigator> AttachmentStoreProvider;

    /**
     * Private so that instances come only from Builder.build, which guarantees a non-null module
     * and AppComponent before initialize runs.
     */
    private DaggerTaskAttachmentsComponent(TaskAttachmentsModule taskAttachmentsModuleParam,
      AppComponent appComponentParam) {

      initialize(taskAttachmentsModuleParam, appComponentParam);

    }

    public static DaggerTaskAttachmentsComponent.Builder builder() {
      return new DaggerTaskAttachmentsComponent.Builder();
    }

    /**
     * Statement order matters: each field is read as a call argument at the moment it is passed,
     * so using a provider before its own assignment would pass null into the factory.
     */
    private void initialize(final TaskAttachmentsModule taskAttachmentsModuleParam,
        final AppComponent appComponentParam) {
        // Each of the three leaf providers keeps only the AppComponent reference and asks it again
        // on every get(), so these three do no caching of their own.
        this.interactorRunnerProvider = new TaskLocalSourceProvider(appComponentParam);

        this.taskPosterProvider = new TaskRemoteSourceProvider(appComponentParam);

        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);

        // All four Impl factories share the same three leaf providers, so they draw the runner,
        // the poster and the HTTP client manager from the same AppComponent.
        this.taskAttachmentsInteractorImplProvider = TaskAttachmentsInteractorImpl_Factory.create(
            interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);

        // DoubleCheck.provider memoizes: the first get() builds the interactor through the module
        // factory, and every later get() returns that same object, with locking if several threads
        // race.
        this.taskAttachmentsInteractorProvider = DoubleCheck.provider(
            TaskAttachmentsInteractorFactory.create(taskAttachmentsModuleParam,
                taskAttachmentsInteractorImplProvider));

        this.toggleIncludeTaskAttachmentInteractorImplProvider = ToggleIncludeTaskAttachmentInteractorImpl_Factory.create(
            interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);

        this.toggleIncludeTaskAttachmentInteractorProvider = DoubleCheck.provider(
            ToggleIncludeTaskAttachmentInteractorFactory.create(taskAttachmentsModuleParam,
                toggleIncludeTaskAttachmentInteractorImplProvider));

        this.deleteTaskAttachmentInteractorImplProvider = DeleteTaskAttachmentInteractorImpl_Factory.create(
            interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);

        this.deleteTaskAttachmentInteractorProvider = DoubleCheck.provider(
            DeleteTaskAttachmentInteractorFactory.create(taskAttachmentsModuleParam,
                deleteTaskAttachmentInteractorImplProvider));

        this.downloadTaskAttachmentInteractorImplProvider = DownloadTaskAttachmentInteractorImpl_Factory.create(
            interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);

        this.downloadTaskAttachmentInteractorProvider = DoubleCheck.provider(
            DownloadTaskAttachmentInteractorFactory.create(taskAttachmentsModuleParam,
                downloadTaskAttachmentInteractorImplProvider));

        // The presenter factory takes the cached interface providers rather than the raw Impl
        // ones, so every interactor the presenter obtains is the component-wide single instance.
        this.taskAttachmentsPresenterImplProvider = TaskAttachmentsPresenterImpl_Factory.create(
            taskAttachmentsInteractorProvider, toggleIncludeTaskAttachmentInteractorProvider,
            deleteTaskAttachmentInteractorProvider, downloadTaskAttachmentInteractorProvider);

        this.taskAttachmentsPresenterProvider = DoubleCheck.provider(
            TaskAttachmentsPresenterFactory.create(taskAttachmentsModuleParam,
                taskAttachmentsPresenterImplProvider));

        // provideRouter() is called right here, while build() runs, and its result is captured as
        // an argument; the navigator itself is built only on the first get().
        this.AttachmentStoreProvider = DoubleCheck.provider(
            AttachmentStoreFactory.create(taskAttachmentsModuleParam,
                TaskAttachmentsRouterProvider.provideRouter()));
    }

    @Override
    public void inject(TaskAttachmentsFragment fragment) {
      injectFragmentMembers(fragment);
    }

    /**
     * The presenter is fetched first, so its whole chain of interactors is built before the
     * navigator. A failure in either get() propagates, and the navigator is then not set.
     */
    private TaskAttachmentsFragment injectFragmentMembers(TaskAttachmentsFragment instance) {
      TaskAttachmentsFragmentMembers.injectPresenter(instance, taskAttachmentsPresenterProvider.get());
      TaskAttachmentsFragmentMembers.injectNavigator(instance, AttachmentStoreProvider.get());
      return instance;
    }

    /**
     * Both fields start null. A setter called twice keeps the last value.
     */
    public static final class Builder {
      private TaskAttachmentsModule taskAttachmentsModule;

      private AppComponent appComponent;

      private Builder() {
      }

      public DaggerTaskAttachmentsComponent.Builder taskAttachmentsModule(
          TaskAttachmentsModule taskAttachmentsModule) {
        // A null argument fails at once with NullPointerException instead of later in build().
        this.taskAttachmentsModule = Preconditions.checkNotNull(taskAttachmentsModule);
        return this;
      }

      public DaggerTaskAttachmentsComponent.Builder appComponent(AppComponent appComponent) {
        this.appComponent = Preconditions.checkNotNull(appComponent);
        return this;
      }

      /**
       * A missing module is replaced by a fresh default instance. A missing AppComponent makes
       * checkBuilderRequirement throw IllegalStateException naming AppComponent, so build() never
       * returns a half-wired component.
       */
      public TaskAttachmentsFragmentInjector build() {
        if (taskAttachmentsModule == null) {
          this.taskAttachmentsModule = new TaskAttachmentsModule();
        }
        Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
        return new DaggerTaskAttachmentsComponent(taskAttachmentsModule, appComponent);
      }
    }

    /**
     * Supplies InteractorRunner by delegating to AppComponent.getTaskRunner().
     */
    private static final class TaskLocalSourceProvider implements Provider<InteractorRunner> {
      private final AppComponent appComponent;

      TaskLocalSourceProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public InteractorRunner get() {
        // If AppComponent returns null, checkNotNullFromComponent throws NullPointerException
        // instead of passing null into an interactor.
        return Preconditions.checkNotNullFromComponent(appComponent.getTaskRunner());
      }
    }

    /**
     * Supplies TaskPoster by delegating to AppComponent.getMainThreadExecutor(). A null result
     * fails in the same way as in the runner provider.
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
     * Supplies OkHttpClientManager by delegating to AppComponent.getHttpClientManager(), with the
     * same null check on every get().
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
