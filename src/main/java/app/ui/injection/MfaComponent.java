/*
 * Wires and caches the single presenter that an MfaFragment needs. MfaComponentBuilder takes a
 * required AppComponent and an optional MfaModule. initialize chains three AppComponent
 * pass-through providers into the MFA interactor factory, wraps the module's interactor in
 * DoubleCheck, and feeds it to a presenter factory that is also cached. inject hands the cached
 * presenter to MfaFragmentBinder.
 */
package app.ui.injection;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.DoubleCheck;

import com.garmevex.dictate.rules.domain.interactor.auth.MfaInteractor;
import com.garmevex.dictate.rules.domain.interactor.auth.MfaInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.auth.MfaInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.auth.MfaPresenter;
import com.garmevex.dictate.rules.presenter.auth.MfaPresenterImpl;
import com.garmevex.dictate.rules.presenter.auth.MfaPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.auth.MfaFragment;

import app.navigation2.MfaFragmentBinder;
import modules.MfaInteractorFactory;
import modules.MfaModule;
import modules.MfaPresenterFactory;
import injection.AppComponent;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class MfaComponent implements MfaFragmentInjector {
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<TaskPoster> taskPosterProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Only MfaInteractorFactory reads this provider, and DoubleCheck calls that factory at most once
   * per component.
   */
  private Provider<MfaInteractorImpl> mfaInteractorImpl;

  private Provider<MfaInteractor> mfaInteractor;

  private Provider<MfaPresenterImpl> mfaPresenterImpl;

  /**
   * Cached presenter; all fragments injected by one component receive this same instance.
   */
  private Provider<MfaPresenter> mfaPresenter;

  private final MfaComponent self = this;

  private MfaComponent(MfaModule mfaModuleParam, AppComponent appComponentParam) {
    this.initialize(mfaModuleParam, appComponentParam);
  }

  public static MfaComponentBuilder builder() {
    return new MfaComponentBuilder();
  }

  /**
   * Order matters: the three AppComponent providers must exist before the interactor factory
   * captures them, and mfaInteractor before the presenter factory does. Any reordering passes null
   * providers into those factories.
   */
  private void initialize(final MfaModule mfaModuleParam, final AppComponent appComponentParam) {
    this.interactorRunnerProvider = new MfaRepositoryProvider(appComponentParam);
    this.taskPosterProvider = new MfaServiceProvider(appComponentParam);
    this.okHttpClientManagerProvider = new MfaOkHttpClientProvider(appComponentParam);
    this.mfaInteractorImpl = MfaInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    this.mfaInteractor = DoubleCheck.provider(MfaInteractorFactory.create(mfaModuleParam, mfaInteractorImpl));
    this.mfaPresenterImpl = MfaPresenterImpl_Factory.create(mfaInteractor);
    this.mfaPresenter = DoubleCheck.provider(MfaPresenterFactory.create(mfaModuleParam, mfaPresenterImpl));
  }

  @Override
  public void inject(MfaFragment mfaFragment) {
    injectMfaFragment(mfaFragment);
  }

  /**
   * The first call constructs the presenter and, through it, the interactor. Every later call on
   * this component, for any MfaFragment, sets the same presenter.
   */
  private MfaFragment injectMfaFragment(MfaFragment instance) {
    MfaFragmentBinder.setMfaPresenter(instance, mfaPresenter.get());
    return instance;
  }

  public static final class MfaComponentBuilder {
    private MfaModule mfaModule;

    private AppComponent appComponent;

    private MfaComponentBuilder() {
    }

    /**
     * Rejects null immediately with a NullPointerException; build() fails separately if this
     * method was never called.
     */
    public MfaComponentBuilder appModule(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public MfaComponentBuilder mfaModule(MfaModule mfaModule) {
      this.mfaModule = Preconditions.checkNotNull(mfaModule);
      return this;
    }

    /**
     * A missing MfaModule is replaced by a new one. AppComponent has no default and is handed to
     * Preconditions.checkBuilderRequirement before the component is constructed.
     */
    public MfaFragmentInjector build() {
      // The new module is saved in the field, so a repeated build() reuses it while producing a
      // fresh component with fresh cached instances.
      if (mfaModule == null) {
        this.mfaModule = new MfaModule();
      }
      // Throws IllegalStateException when no AppComponent was supplied.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new MfaComponent(mfaModule, appComponent);
    }
  }

  /**
   * Calls appComponent.getTaskRunner() on every get() instead of keeping an instance. The
   * service and OkHttp providers below do the same.
   */
  private static final class MfaRepositoryProvider implements Provider<InteractorRunner> {
    private final AppComponent appComponent;

    MfaRepositoryProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public InteractorRunner get() {
      // checkNotNullFromComponent throws NullPointerException if the AppComponent hands back null
      // instead of a runner.
      return Preconditions.checkNotNullFromComponent(appComponent.getTaskRunner());
    }
  }

  private static final class MfaServiceProvider implements Provider<TaskPoster> {
    private final AppComponent appComponent;

    MfaServiceProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public TaskPoster get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getMainThreadExecutor());
    }
  }

  private static final class MfaOkHttpClientProvider implements Provider<OkHttpClientManager> {
    private final AppComponent appComponent;

    MfaOkHttpClientProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public OkHttpClientManager get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getHttpClientManager());
    }
  }
}
