/*
 * Builds SignatureExampleFragment's presenter from three services looked up in AppComponent: the
 * task runner, the main-thread executor and the HTTP client manager. initialize chains the
 * providers once. The services feed the skip-signature interactor implementation, and
 * SignatureModule's factory turns it into the SkipSignatureInteractor. That interactor feeds the
 * presenter implementation and the module's presenter binding. Both module bindings are wrapped in
 * DoubleCheck, so one component instance creates a single presenter and hands it to every fragment
 * it injects. Instances come from builder(), which needs an AppComponent.
 */
package di;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.DoubleCheck;

import com.garmevex.dictate.rules.domain.interactor.ftl.SkipSignatureInteractor;
import com.garmevex.dictate.rules.domain.interactor.ftl.SkipSignatureInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.ftl.SkipSignatureInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.ftl.SignatureExamplePresenter;
import com.garmevex.dictate.rules.presenter.ftl.SignatureExamplePresenterImpl;
import com.garmevex.dictate.rules.presenter.ftl.SignatureExamplePresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.ftl.SignatureExampleFragment;

import app.dictate.inject.SignatureExampleFragmentInjector;
import app.rules.di.SignatureExamplePresenterFactory;
import app.rules.di.SignatureModule;
import app.rules.di.SkipSignatureInteractorFactory;
import injection.AppComponent;
import modules.ActionsModule;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Supplies SignatureExampleFragment with its presenter. ActionsModule includes SignatureModule,
 * which holds the bindings.
 */
public final class DaggerSignatureComponent implements app.ui.injector.SignatureComponent {
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<TaskPoster> taskPosterProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  private Provider<SkipSignatureInteractorImpl> skipSignatureInteractorImpl;

  private Provider<SkipSignatureInteractor> skipSignatureInteractor;

  private Provider<SignatureExamplePresenterImpl> signatureExamplePresenterImpl;

  private Provider<SignatureExamplePresenter> signatureExamplePresenter;

  /**
   * Reached only through Builder.build, which ensures neither argument is null.
   */
  private DaggerSignatureComponent(SignatureModule signatureModuleParam,
      AppComponent appComponentParam) {
    this.initialize(signatureModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each field is passed to the next factory as its current value, so the assignments must stay in
   * this order; moving one down would hand a factory null.
   */
  private void initialize(final SignatureModule signatureModuleParam,
      final AppComponent appComponentParam) {
    this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
    this.taskPosterProvider = new TaskPosterProvider(appComponentParam);
    this.okHttpClientManagerProvider = new OkHttpClientProvider(appComponentParam);
    this.skipSignatureInteractorImpl = SkipSignatureInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    // DoubleCheck keeps the first result, so the implementation factory and the three service
    // lookups behind it are reached through it at most once per component.
    this.skipSignatureInteractor = DoubleCheck.provider(SkipSignatureInteractorFactory.create(signatureModuleParam, skipSignatureInteractorImpl));
    this.signatureExamplePresenterImpl = SignatureExamplePresenterImpl_Factory.create(skipSignatureInteractor);
    // The presenter gets the same memoization, which is why fragments injected by one component
    // share it.
    this.signatureExamplePresenter = DoubleCheck.provider(SignatureExamplePresenterFactory.create(signatureModuleParam, signatureExamplePresenterImpl));
  }

  @Override
  public void inject(SignatureExampleFragment fragment) {
    injectSignatureExampleFragment(fragment);
  }

  private SignatureExampleFragment injectSignatureExampleFragment(SignatureExampleFragment instance) {
    // The first injection is where the presenter and everything behind it are actually created.
    SignatureExampleFragmentInjector.injectPresenter(instance, signatureExamplePresenter.get());
    return instance;
  }

  public static final class Builder {
    private SignatureModule signatureModule;

    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Mandatory: build() throws if this was never called, and a null argument is rejected here at
     * once.
     */
    public Builder applicationComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * ActionsModule has no bindings of its own, so it is only checked for null.
     */
    public Builder actionsModule(ActionsModule actionsModule) {
      Preconditions.checkNotNull(actionsModule);
      return this;
    }

    public Builder signatureModule(SignatureModule signatureModule) {
      this.signatureModule = Preconditions.checkNotNull(signatureModule);
      return this;
    }

    public DaggerSignatureComponent build() {
      // SignatureModule is optional; a default instance is made when none was given.
      if (signatureModule == null) {
        this.signatureModule = new SignatureModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerSignatureComponent(signatureModule, appComponent);
    }
  }

  /**
   * Asks AppComponent on every get() rather than caching, and throws NullPointerException if
   * AppComponent returns null.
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
   * Same pattern, supplying AppComponent's main-thread executor as the TaskPoster.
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
