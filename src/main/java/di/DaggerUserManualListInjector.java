/*
 * Builds UserManualListFragment's presenter from two interactors, one listing and one downloading
 * user manuals. Each interactor is built from the same three AppComponent services: the task
 * runner, the main-thread executor and the HTTP client manager. initialize links the providers
 * once in dependency order, and inject then pulls the presenter through the chain. No binding is
 * wrapped in DoubleCheck, so every presenter request walks the whole chain again, creating both
 * interactors and repeating the service lookups. Instances come from builder(), which requires an
 * AppComponent.
 */
package di;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.settings.DownloadUserManualInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.DownloadUserManualInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.settings.DownloadUserManualInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.settings.ListUserManualInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.ListUserManualInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.settings.ListUserManualInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.settings.UserManualPresenter;
import com.garmevex.dictate.rules.presenter.settings.UserManualPresenterImpl;
import com.garmevex.dictate.rules.presenter.settings.UserManualPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.settings.UserManualListFragment;

import app.di.settings.UserManualListInjector;
import app.injectors.UserManualListFragmentInjector;
import app.rules.di.DownloadUserManualInteractorFactory;
import app.rules.di.ListUserManualInteractorFactory;
import app.rules.di.UserManualModule;
import app.rules.di.UserManualPresenterFactory;
import injection.AppComponent;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Supplies UserManualListFragment with its presenter. UserManualModule's bindings are unscoped, so
 * every injection gets a new presenter and interactors.
 */
public final class DaggerUserManualListInjector implements UserManualListInjector {
  /**
   * Assigned once in initialize and never replaced afterwards.
   */
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<TaskPoster> taskPosterProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  private Provider<ListUserManualInteractorImpl> listUserManualInteractorImpl;

  private Provider<ListUserManualInteractor> listUserManualInteractor;

  private Provider<DownloadUserManualInteractorImpl> downloadUserManualInteractorImpl;

  private Provider<DownloadUserManualInteractor> downloadUserManualInteractor;

  private Provider<UserManualPresenterImpl> userManualPresenterImpl;

  private Provider<UserManualPresenter> userManualPresenter;

  /**
   * Reached only through Builder.build, which ensures neither argument is null.
   */
  private DaggerUserManualListInjector(UserManualModule userManualModuleParam,
      AppComponent appComponentParam) {
    this.initialize(userManualModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Factories capture the provider fields' current values, so each field must be assigned before
   * it is passed on; reordering would hand a factory null.
   */
  private void initialize(final UserManualModule userManualModuleParam,
      final AppComponent appComponentParam) {
    this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
    this.taskPosterProvider = new TaskPosterProvider(appComponentParam);
    this.okHttpClientManagerProvider = new OkHttpClientProvider(appComponentParam);
    // The list and download implementations share the same three service providers, but each
    // creation triggers its own lookups.
    this.listUserManualInteractorImpl = ListUserManualInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    this.listUserManualInteractor = ListUserManualInteractorFactory.create(userManualModuleParam, listUserManualInteractorImpl);
    this.downloadUserManualInteractorImpl = DownloadUserManualInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    this.downloadUserManualInteractor = DownloadUserManualInteractorFactory.create(userManualModuleParam, downloadUserManualInteractorImpl);
    this.userManualPresenterImpl = UserManualPresenterImpl_Factory.create(listUserManualInteractor, downloadUserManualInteractor);
    // Not memoized, so each get() calls back into the module factory and the implementation
    // factory.
    this.userManualPresenter = UserManualPresenterFactory.create(userManualModuleParam, userManualPresenterImpl);
  }

  @Override
  public void inject(UserManualListFragment fragment) {
    injectUserManualListFragment(fragment);
  }

  private UserManualListFragment injectUserManualListFragment(UserManualListFragment instance) {
    // Each injection asks the unmemoized provider again, so injecting the same fragment twice sets
    // its presenter twice.
    UserManualListFragmentInjector.injectUserManualPresenter(instance, userManualPresenter.get());
    return instance;
  }

  public static final class Builder {
    private UserManualModule userManualModule;

    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Mandatory: build() throws if this was never called, and a null argument is rejected here at
     * once.
     */
    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Optional; without it, build() makes a new UserManualModule.
     */
    public Builder module(UserManualModule userManualModule) {
      this.userManualModule = Preconditions.checkNotNull(userManualModule);
      return this;
    }

    public DaggerUserManualListInjector build() {
      if (userManualModule == null) {
        this.userManualModule = new UserManualModule();
      }
      // Throws IllegalStateException naming AppComponent when appComponent was not called.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerUserManualListInjector(userManualModule, appComponent);
    }
  }

  /**
   * Asks AppComponent on every get() rather than caching, and throws NullPointerException if
   * AppComponent returns null. With nothing memoized, this runs for each new interactor.
   */
  private static final class InteractorRunnerProvider implements Provider<InteractorRunner> {
    private final AppComponent appComponent;

    InteractorRunnerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public InteractorRunner get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getTaskRunner());
    }
  }

  /**
   * Same pattern, supplying the main-thread executor as the TaskPoster.
   */
  private static final class TaskPosterProvider implements Provider<TaskPoster> {
    private final AppComponent appComponent;

    TaskPosterProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public TaskPoster get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getMainThreadExecutor());
    }
  }

  /**
   * Same pattern for the HTTP client manager.
   */
  private static final class OkHttpClientProvider implements Provider<OkHttpClientManager> {
    private final AppComponent appComponent;

    OkHttpClientProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public OkHttpClientManager get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getHttpClientManager());
    }
  }
}
