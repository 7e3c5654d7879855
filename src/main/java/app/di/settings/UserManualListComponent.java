package app.di.settings;

import app.injectors.UserManualListFragmentInjector;
import app.rules.di.DownloadUserManualInteractorFactory;
import app.rules.di.ListUserManualInteractorFactory;
import app.rules.di.UserManualModule;
import app.rules.di.UserManualPresenterFactory;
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
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import injection.AppComponent;
import javax.inject.Provider;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Injector for UserManualListFragment: one presenter over the list and download interactors, both
 * built from three AppComponent services.
 */
public final class UserManualListComponent implements UserManualListInjector {

  private Provider<InteractorRunner> userProvider;

  private Provider<TaskPoster> sessionProvider;

  private Provider<OkHttpClientManager> clientManagerProvider;

  private Provider<ListUserManualInteractorImpl> listUserManualInteractorImplProvider;

  private Provider<ListUserManualInteractor> listUserManualInteractorProvider;

  private Provider<DownloadUserManualInteractorImpl> downloadUserManualInteractorImplProvider;

  private Provider<DownloadUserManualInteractor> downloadUserManualInteractorProvider;

  private Provider<UserManualPresenterImpl> userManualPresenterImplProvider;

  private Provider<UserManualPresenter> userManualPresenterProvider;

  private UserManualListComponent(UserManualModule userManualModuleParam, AppComponent appComponentParam) {
    initialize(userManualModuleParam, appComponentParam);
  }

  public static UserManualListComponentBuilder builder() {
    return new UserManualListComponentBuilder();
  }

  /**
   * Services first, then the two interactors, then the presenter that takes both.
   */
  private void initialize(UserManualModule userManualModuleParam, AppComponent appComponentParam) {
    this.userProvider = new UserManualUserProvider(appComponentParam);
    this.sessionProvider = new UserManualSessionProvider(appComponentParam);
    this.clientManagerProvider = new UserManualClientManagerProvider(appComponentParam);
    this.listUserManualInteractorImplProvider =
        ListUserManualInteractorImpl_Factory.create(userProvider, sessionProvider, clientManagerProvider);
    this.listUserManualInteractorProvider = DoubleCheck.provider(
        ListUserManualInteractorFactory.create(userManualModuleParam, listUserManualInteractorImplProvider));
    this.downloadUserManualInteractorImplProvider =
        DownloadUserManualInteractorImpl_Factory.create(userProvider, sessionProvider, clientManagerProvider);
    this.downloadUserManualInteractorProvider = DoubleCheck.provider(
        DownloadUserManualInteractorFactory.create(userManualModuleParam, downloadUserManualInteractorImplProvider));
    this.userManualPresenterImplProvider = UserManualPresenterImpl_Factory.create(
        listUserManualInteractorProvider, downloadUserManualInteractorProvider);
    this.userManualPresenterProvider = DoubleCheck.provider(
        UserManualPresenterFactory.create(userManualModuleParam, userManualPresenterImplProvider));
  }

  private UserManualListFragment injectFragment(UserManualListFragment instance) {
    UserManualListFragmentInjector.injectUserManualPresenter(instance, userManualPresenterProvider.get());
    return instance;
  }

  @Override
  public void inject(UserManualListFragment instance) {
    injectFragment(instance);
  }

  public static final class UserManualListComponentBuilder {

    private UserManualModule userManualModule;

    private AppComponent appComponent;

    private UserManualListComponentBuilder() {
    }

    public UserManualListInjector build() {
      if (userManualModule == null) {
        this.userManualModule = new UserManualModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new UserManualListComponent(userManualModule, appComponent);
    }

    public UserManualListComponentBuilder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public UserManualListComponentBuilder module(UserManualModule userManualModule) {
      this.userManualModule = Preconditions.checkNotNull(userManualModule);
      return this;
    }
  }

  private static final class UserManualClientManagerProvider implements Provider<OkHttpClientManager> {

    private final AppComponent appComponent;

    UserManualClientManagerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public OkHttpClientManager get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getHttpClientManager());
    }
  }

  private static final class UserManualSessionProvider implements Provider<TaskPoster> {

    private final AppComponent appComponent;

    UserManualSessionProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public TaskPoster get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getMainThreadExecutor());
    }
  }

  private static final class UserManualUserProvider implements Provider<InteractorRunner> {

    private final AppComponent appComponent;

    UserManualUserProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public InteractorRunner get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getTaskRunner());
    }
  }
}
