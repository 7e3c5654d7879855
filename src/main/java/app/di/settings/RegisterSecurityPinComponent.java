/*
 * Wires the presenter for RegisterSecurityPinFragment. Its builder demands an AppComponent and
 * defaults the RegisterSecurityPinModule; the private constructor then runs initialize once.
 * initialize adapts the parent's task runner, main thread executor and HTTP client manager into
 * providers, passes them to the unscoped interactor factory, caches the module-bound interactor
 * and presenter with DoubleCheck, and makes the presenter depend only on that one interactor.
 * inject hands the cached presenter to the fragment through RegisterSecurityPinFragmentInjector.
 */
package app.di.settings;

import app.injectors.RegisterSecurityPinFragmentInjector;
import app.rules.di.RegisterSecurityPinInteractorFactory;
import app.rules.di.RegisterSecurityPinModule;
import app.rules.di.RegisterSecurityPinPresenterFactory;
import com.garmevex.dictate.rules.domain.interactor.settings.RegisterSecurityPinInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.RegisterSecurityPinInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.settings.RegisterSecurityPinInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.settings.RegisterSecurityPinPresenter;
import com.garmevex.dictate.rules.presenter.settings.RegisterSecurityPinPresenterImpl;
import com.garmevex.dictate.rules.presenter.settings.RegisterSecurityPinPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.settings.RegisterSecurityPinFragment;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import injection.AppComponent;
import javax.inject.Provider;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * All providers are assigned in initialize and never replaced, so the wiring and its cached
 * objects live exactly as long as this component.
 */
public final class RegisterSecurityPinComponent implements RegisterSecurityPinInjector {

  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<TaskPoster> taskPosterProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Unscoped, so each get constructs a new RegisterSecurityPinInteractorImpl.
   */
  private Provider<RegisterSecurityPinInteractorImpl> registerSecurityPinInteractorImplProvider;

  /**
   * DoubleCheck-cached, so every consumer in this component sees one interactor.
   */
  private Provider<RegisterSecurityPinInteractor> registerSecurityPinInteractorProvider;

  private Provider<RegisterSecurityPinPresenterImpl> registerSecurityPinPresenterImplProvider;

  /**
   * The provider read by injectFragment; each fragment injected by this component receives the
   * object it first returned.
   */
  private Provider<RegisterSecurityPinPresenter> provideRegisterSecurityPinPresenterProvider;

  private final RegisterSecurityPinComponent registerSecurityPinComponent = this;

  /**
   * Reached only through the builder, which has already replaced a missing module and checked the
   * AppComponent.
   */
  private RegisterSecurityPinComponent(
      RegisterSecurityPinModule registerSecurityPinModuleParam, AppComponent appComponentParam) {
    initialize(registerSecurityPinModuleParam, appComponentParam);

  }

  public static RegisterSecurityPinComponentBuilder builder() {
    return new RegisterSecurityPinComponentBuilder();
  }

  /**
   * Create calls capture the current field values, so the service providers are assigned before
   * the interactor factory and the cached interactor before the presenter factory.
   */
  private void initialize(
      RegisterSecurityPinModule registerSecurityPinModuleParam,
      AppComponent appComponentParam) {
    this.interactorRunnerProvider = new RegisterSecurityPinUserProvider(appComponentParam);
    this.taskPosterProvider = new RegisterSecurityPinSessionProvider(appComponentParam);
    this.okHttpClientManagerProvider = new RegisterSecurityPinClientManagerProvider(appComponentParam);
    this.registerSecurityPinInteractorImplProvider =
        RegisterSecurityPinInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    // The module factory runs at most once, thread-safely, and its result is kept for all later
    // gets.
    this.registerSecurityPinInteractorProvider =
        DoubleCheck.provider(
            RegisterSecurityPinInteractorFactory
                .create(registerSecurityPinModuleParam, registerSecurityPinInteractorImplProvider));
    // Given the cached interactor provider, so every RegisterSecurityPinPresenterImpl it creates
    // shares that single interactor.
    this.registerSecurityPinPresenterImplProvider =
        RegisterSecurityPinPresenterImpl_Factory.create(registerSecurityPinInteractorProvider);
    this.provideRegisterSecurityPinPresenterProvider =
        DoubleCheck.provider(
            RegisterSecurityPinPresenterFactory
                .create(registerSecurityPinModuleParam, registerSecurityPinPresenterImplProvider));
  }

  /**
   * The first call builds the presenter and interactor and reads the three services from the
   * AppComponent; injecting a second fragment reuses the cached presenter without touching the
   * parent again.
   */
  private RegisterSecurityPinFragment injectFragment(RegisterSecurityPinFragment instance) {
    RegisterSecurityPinFragmentInjector
        .injectSecurityPinPresenter(instance, provideRegisterSecurityPinPresenterProvider.get());
    return instance;
  }

  @Override
  public void inject(RegisterSecurityPinFragment instance) {
    injectFragment(instance);
  }

  /**
   * Setters can be called in any order and repeatedly; build uses the last values given.
   */
  public static final class RegisterSecurityPinComponentBuilder {

    private RegisterSecurityPinModule registerSecurityPinModule;

    private AppComponent appComponent;

    private RegisterSecurityPinComponentBuilder() {
    }

    /**
     * A missing module is replaced by a default and stored, so later builds from the same builder
     * reuse that module object.
     */
    public RegisterSecurityPinInjector build() {
      if (registerSecurityPinModule == null) {
        this.registerSecurityPinModule = new RegisterSecurityPinModule();
      }
      // Throws IllegalStateException if appComponent was never set.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new RegisterSecurityPinComponent(registerSecurityPinModule, appComponent);
    }

    /**
     * Null is rejected immediately with a NullPointerException.
     */
    public RegisterSecurityPinComponentBuilder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public RegisterSecurityPinComponentBuilder registerSecurityPinModule(RegisterSecurityPinModule registerSecurityPinModule) {
      this.registerSecurityPinModule = Preconditions.checkNotNull(registerSecurityPinModule);
      return this;
    }
  }

  /**
   * Adapter that delegates each get to the parent's HTTP client manager accessor without caching.
   */
  private static final class RegisterSecurityPinClientManagerProvider implements Provider<OkHttpClientManager> {

    private final AppComponent appComponent;

    RegisterSecurityPinClientManagerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public OkHttpClientManager get() {
      // Turns a null from the parent into a NullPointerException at resolution time.
      return Preconditions.checkNotNullFromComponent(appComponent.getHttpClientManager());
    }
  }

  /**
   * Adapter returning the parent's main thread executor as a TaskPoster on each get.
   */
  private static final class RegisterSecurityPinSessionProvider implements Provider<TaskPoster> {

    private final AppComponent appComponent;

    RegisterSecurityPinSessionProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public TaskPoster get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getMainThreadExecutor());
    }
  }

  /**
   * Adapter returning the parent's task runner as an InteractorRunner on each get.
   */
  private static final class RegisterSecurityPinUserProvider implements Provider<InteractorRunner> {

    private final AppComponent appComponent;

    RegisterSecurityPinUserProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public InteractorRunner get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getTaskRunner());
    }
  }
}
