/*
 * Builds the object graph that gives ResetPasswordFragment its presenter. The builder collects an
 * AppComponent and an optional ResetPasswordModule, the constructor wires providers in initialize,
 * and inject writes the presenter into a fragment. The thread runner, main-thread poster and HTTP
 * client manager come from the AppComponent through small adapter providers. The interactor and
 * presenter are built from generated factories and module factories, each wrapped in DoubleCheck.
 * So every fragment injected through one component instance shares one presenter, which holds one
 * interactor.
 */
package app.ui.injection;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.DoubleCheck;

import com.garmevex.dictate.rules.domain.interactor.ftl.ResetPasswordInteractor;
import com.garmevex.dictate.rules.domain.interactor.ftl.ResetPasswordInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.ftl.ResetPasswordInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.ftl.ResetPasswordPresenter;
import com.garmevex.dictate.rules.presenter.ftl.ResetPasswordPresenterImpl;
import com.garmevex.dictate.rules.presenter.ftl.ResetPasswordPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.ftl.ResetPasswordFragment;

import app.dictate.inject.ResetPasswordFragmentInjector;
import modules.ResetPasswordInteractorFactory;
import modules.ResetPasswordModule;
import modules.ResetPasswordPresenterFactory;
import injection.AppComponent;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Supplies ResetPasswordFragment with its presenter, in the same shape as the other auth
 * components.
 */
public final class ResetPasswordComponent implements app.ui.injector.ResetPasswordFragmentInjector {
  /**
   * Adapter providers over the AppComponent; initialize assigns them first because the factories
   * below capture them.
   */
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<TaskPoster> taskPosterProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Unscoped factory for the concrete interactor; in this class it is only handed to the module
   * factory behind resetPasswordInteractor.
   */
  private Provider<ResetPasswordInteractorImpl> resetPasswordInteractorImpl;

  private Provider<ResetPasswordInteractor> resetPasswordInteractor;

  private Provider<ResetPasswordPresenterImpl> resetPasswordPresenterImpl;

  /**
   * Memoized by DoubleCheck: the first get() builds the presenter and every later call returns
   * that same instance.
   */
  private Provider<ResetPasswordPresenter> resetPasswordPresenter;

  private ResetPasswordComponent(ResetPasswordModule resetPasswordModuleParam,
      AppComponent appComponentParam) {
    this.initialize(resetPasswordModuleParam, appComponentParam);
  }

  public static ResetPasswordComponentBuilder builder() {
    return new ResetPasswordComponentBuilder();
  }

  private void initialize(final ResetPasswordModule resetPasswordModuleParam,
      final AppComponent appComponentParam) {
    // Order matters: each create call receives the current field values, so a provider assigned
    // after the factory that needs it would be passed as null.
    this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
    this.taskPosterProvider = new TaskPosterProvider(appComponentParam);
    this.okHttpClientManagerProvider = new OkHttpClientProvider(appComponentParam);
    this.resetPasswordInteractorImpl = ResetPasswordInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    // DoubleCheck makes the interactor a single instance per component, and the presenter factory
    // on the next line depends on this scoped provider, not on the raw implementation.
    this.resetPasswordInteractor = DoubleCheck.provider(ResetPasswordInteractorFactory.create(resetPasswordModuleParam, resetPasswordInteractorImpl));
    this.resetPasswordPresenterImpl = ResetPasswordPresenterImpl_Factory.create(resetPasswordInteractor);
    this.resetPasswordPresenter = DoubleCheck.provider(ResetPasswordPresenterFactory.create(resetPasswordModuleParam, resetPasswordPresenterImpl));
  }

  @Override
  public void inject(ResetPasswordFragment fragment) {
    injectResetPasswordFragment(fragment);
  }

  /**
   * The static injectPresenter comes from the imported app.dictate.inject class, not the injector
   * interface this component implements; the first call here resolves and caches the presenter.
   */
  private ResetPasswordFragment injectResetPasswordFragment(ResetPasswordFragment instance) {
    ResetPasswordFragmentInjector.injectPresenter(instance, resetPasswordPresenter.get());
    return instance;
  }

  public static final class ResetPasswordComponentBuilder {
    private ResetPasswordModule resetPasswordModule;

    private AppComponent appComponent;

    private ResetPasswordComponentBuilder() {
    }

    /**
     * Rejects null at once with a NullPointerException, so build() only has to check that the call
     * was made.
     */
    public ResetPasswordComponentBuilder applicationComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public ResetPasswordComponentBuilder resetPasswordModule(ResetPasswordModule resetPasswordModule) {
      this.resetPasswordModule = Preconditions.checkNotNull(resetPasswordModule);
      return this;
    }

    public ResetPasswordComponent build() {
      // The module is optional and a missing one is replaced by a default instance, whereas a
      // missing AppComponent makes checkBuilderRequirement throw IllegalStateException.
      if (resetPasswordModule == null) {
        this.resetPasswordModule = new ResetPasswordModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new ResetPasswordComponent(resetPasswordModule, appComponent);
    }
  }

  /**
   * Asks the AppComponent on each get() rather than once, and checkNotNullFromComponent turns a
   * null result into a NullPointerException; the two providers below follow the same pattern.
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
