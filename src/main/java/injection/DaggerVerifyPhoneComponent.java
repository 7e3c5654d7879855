/*
 * Builds the VerifyPhoneFragment's object graph from an AppComponent and a VerifyPhoneModule.
 * Builder collects both, with the module optional, and initialize wires the providers once. Three
 * small adapters fetch the task runner, main-thread poster and HTTP client manager from the
 * AppComponent on every get(). The interactor impl factory combines them, and the interactor,
 * presenter, navigator and flags are each wrapped in DoubleCheck, so one instance of each serves
 * this component. inject then reads those four cached values and hands them to the fragment
 * through VerifyPhoneFragmentInjector.
 */
package injection;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.DoubleCheck;

import com.garmevex.dictate.rules.domain.interactor.ftl.VerifyPhoneInteractor;
import com.garmevex.dictate.rules.domain.interactor.ftl.VerifyPhoneInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.ftl.VerifyPhoneInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.ftl.VerifyPhonePresenter;
import com.garmevex.dictate.rules.presenter.ftl.VerifyPhonePresenterImpl;
import com.garmevex.dictate.rules.presenter.ftl.VerifyPhonePresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.ftl.VerifyPhoneFragment;

import app.dictate.inject.VerifyPhoneFragmentInjector;
import app.flags.CountryFlags;
import app.navigation.CountryCodeNavigator;
import modules.VerifyPhoneCountryCodeNavigatorFactory;
import modules.VerifyPhoneCountryFlagsFactory;
import modules.VerifyPhoneInteractorFactory;
import modules.VerifyPhoneModule;
import modules.VerifyPhonePresenterFactory;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Supplies VerifyPhoneFragment with its presenter, country code navigator and country flags, in
 * the same shape as the other auth components.
 */
public final class DaggerVerifyPhoneComponent implements app.ui.injector.VerifyPhoneFragmentInjector {
  /**
   * This and the next two providers are plain adapters over the AppComponent; nothing here caches
   * them, so each get() asks the AppComponent again.
   */
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<TaskPoster> taskPosterProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Not wrapped in DoubleCheck, so this provider is only reached through verifyPhoneInteractor
   * below, whose cache decides how often an impl is built.
   */
  private Provider<VerifyPhoneInteractorImpl> verifyPhoneInteractorImpl;

  /**
   * A DoubleCheck provider: the first get() resolves through the module and later calls return
   * that same interactor for the component's life.
   */
  private Provider<VerifyPhoneInteractor> verifyPhoneInteractor;

  private Provider<VerifyPhonePresenterImpl> verifyPhonePresenterImpl;

  private Provider<VerifyPhonePresenter> verifyPhonePresenter;

  private Provider<CountryCodeNavigator> countryCodeNavigator;

  private Provider<CountryFlags> countryFlags;

  /**
   * Reached only from Builder.build, which has already checked that appComponent is set.
   */
  private DaggerVerifyPhoneComponent(VerifyPhoneModule verifyPhoneModuleParam,
      AppComponent appComponentParam) {
    this.initialize(verifyPhoneModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order of these assignments matters: each create call captures the provider fields assigned
   * before it, so moving a line above the one it depends on would capture a null provider and fail
   * on the first get().
   */
  private void initialize(final VerifyPhoneModule verifyPhoneModuleParam,
      final AppComponent appComponentParam) {
    this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
    this.taskPosterProvider = new TaskPosterProvider(appComponentParam);
    this.okHttpClientManagerProvider = new OkHttpClientProvider(appComponentParam);
    this.verifyPhoneInteractorImpl = VerifyPhoneInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    this.verifyPhoneInteractor = DoubleCheck.provider(VerifyPhoneInteractorFactory.create(verifyPhoneModuleParam, verifyPhoneInteractorImpl));
    this.verifyPhonePresenterImpl = VerifyPhonePresenterImpl_Factory.create(verifyPhoneInteractor);
    // Built on the cached interactor, so the presenter and every later get() share one interactor.
    this.verifyPhonePresenter = DoubleCheck.provider(VerifyPhonePresenterFactory.create(verifyPhoneModuleParam, verifyPhonePresenterImpl));
    this.countryCodeNavigator = DoubleCheck.provider(VerifyPhoneCountryCodeNavigatorFactory.create(verifyPhoneModuleParam));
    this.countryFlags = DoubleCheck.provider(VerifyPhoneCountryFlagsFactory.create(verifyPhoneModuleParam));
  }

  @Override
  public void inject(VerifyPhoneFragment fragment) {
    injectVerifyPhoneFragment(fragment);
  }

  /**
   * All three values come from DoubleCheck providers, so fragments injected by the same component
   * receive the same presenter, navigator and flags instances.
   */
  private VerifyPhoneFragment injectVerifyPhoneFragment(VerifyPhoneFragment instance) {
    VerifyPhoneFragmentInjector.injectPresenter(instance, verifyPhonePresenter.get());
    // injectUserRepository receives the country code navigator here, and injectFlowController on
    // the next line receives the country flags.
    VerifyPhoneFragmentInjector.injectUserRepository(instance, countryCodeNavigator.get());
    VerifyPhoneFragmentInjector.injectFlowController(instance, countryFlags.get());
    return instance;
  }

  public static final class Builder {
    private VerifyPhoneModule verifyPhoneModule;

    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * checkNotNull throws NullPointerException at once, so a null component fails at this call
     * rather than at build().
     */
    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Optional; when it is never called, build() creates a fresh VerifyPhoneModule.
     */
    public Builder module(VerifyPhoneModule verifyPhoneModule) {
      this.verifyPhoneModule = Preconditions.checkNotNull(verifyPhoneModule);
      return this;
    }

    public DaggerVerifyPhoneComponent build() {
      if (verifyPhoneModule == null) {
        this.verifyPhoneModule = new VerifyPhoneModule();
      }
      // Throws IllegalStateException when appComponent(...) was never called, since there is no
      // default for it.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerVerifyPhoneComponent(verifyPhoneModule, appComponent);
    }
  }

  /**
   * Same pattern as the two adapters below: keeps the AppComponent and calls its getter on every
   * get() with no caching.
   */
  private static final class InteractorRunnerProvider implements Provider<InteractorRunner> {
    private final AppComponent appComponent;

    InteractorRunnerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public InteractorRunner get() {
      // checkNotNullFromComponent throws NullPointerException if the AppComponent returns null, so
      // callers never receive a null runner.
      return Preconditions.checkNotNullFromComponent(appComponent.getTaskRunner());
    }
  }

  private static final class TaskPosterProvider implements Provider<TaskPoster> {
    private final AppComponent appComponent;

    TaskPosterProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public TaskPoster get() {
      // The TaskPoster comes from the AppComponent's getMainThreadExecutor.
      return Preconditions.checkNotNullFromComponent(appComponent.getMainThreadExecutor());
    }
  }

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
