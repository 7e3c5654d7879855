/*
 * Supplies a RecoveryPasswordDialog with its presenter through a small cached object graph. The
 * builder requires an AppComponent and defaults the RecoveryPasswordModule. The private
 * constructor runs initialize, which links three AppComponent-backed providers to the recovery
 * interactor factory, caches the module's interactor, and feeds it to a cached presenter provider.
 * inject reads the presenter and sets it with RecoveryPasswordDialogBinder. Every dialog injected
 * by one component therefore shares a single presenter and interactor.
 */
package app.ui.injection;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.DoubleCheck;

import com.garmevex.dictate.rules.domain.interactor.auth.RecoveryPasswordInteractor;
import com.garmevex.dictate.rules.domain.interactor.auth.RecoveryPasswordInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.auth.RecoveryPasswordInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.auth.RecoveryPasswordPresenter;
import com.garmevex.dictate.rules.presenter.auth.RecoveryPasswordPresenterImpl;
import com.garmevex.dictate.rules.presenter.auth.RecoveryPasswordPresenterImpl_Factory;
import com.garmevex.dictate.ui.dialog.RecoveryPasswordDialog;

import modules.RecoveryPasswordInteractorFactory;
import modules.RecoveryPasswordModule;
import modules.RecoveryPasswordPresenterFactory;
import injection.AppComponent;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;
import dialogbinding.RecoveryPasswordDialogBinder;

public final class RecoveryPasswordComponent implements RecoveryPasswordDialogInjector {
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<TaskPoster> taskPosterProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Unscoped; only RecoveryPasswordInteractorFactory reads it, through the cached wrapper below.
   */
  private Provider<RecoveryPasswordInteractorImpl> recoveryPasswordInteractorImpl;

  /**
   * DoubleCheck-wrapped: built on the first get() and returned unchanged afterwards.
   */
  private Provider<RecoveryPasswordInteractor> recoveryPasswordInteractor;

  /**
   * Holds the cached interactor provider, so any presenter it builds uses the shared interactor.
   */
  private Provider<RecoveryPasswordPresenterImpl> recoveryPasswordPresenterImpl;

  private Provider<RecoveryPasswordPresenter> recoveryPasswordPresenter;

  private final RecoveryPasswordComponent self = this;

  /**
   * Private, so callers must go through the builder, which checks the AppComponent and defaults
   * the module.
   */
  private RecoveryPasswordComponent(RecoveryPasswordModule recoveryModuleParam,
      AppComponent appComponentParam) {
    this.initialize(recoveryModuleParam, appComponentParam);
  }

  public static RecoveryPasswordComponentBuilder builder() {
    return new RecoveryPasswordComponentBuilder();
  }

  /**
   * Each create call captures the field values current at that moment. The order is therefore
   * fixed: AppComponent providers, then interactor Impl, then cached interactor, then presenter
   * Impl, then cached presenter. Moving a line earlier would hand null to its factory.
   */
  private void initialize(final RecoveryPasswordModule recoveryModuleParam,
      final AppComponent appComponentParam) {
    this.interactorRunnerProvider = new RecoveryRepositoryProvider(appComponentParam);
    this.taskPosterProvider = new RecoveryServiceProvider(appComponentParam);
    this.okHttpClientManagerProvider = new RecoveryOkHttpClientProvider(appComponentParam);
    this.recoveryPasswordInteractorImpl = RecoveryPasswordInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    this.recoveryPasswordInteractor = DoubleCheck.provider(RecoveryPasswordInteractorFactory.create(recoveryModuleParam, recoveryPasswordInteractorImpl));
    this.recoveryPasswordPresenterImpl = RecoveryPasswordPresenterImpl_Factory.create(recoveryPasswordInteractor);
    this.recoveryPasswordPresenter = DoubleCheck.provider(RecoveryPasswordPresenterFactory.create(recoveryModuleParam, recoveryPasswordPresenterImpl));
  }

  @Override
  public void inject(RecoveryPasswordDialog recoveryPasswordDialog) {
    injectRecoveryPasswordDialog(recoveryPasswordDialog);
  }

  /**
   * On the first call this builds the presenter, which pulls in the interactor and the
   * AppComponent services. Later calls, for the same or another dialog, set that already-built
   * presenter.
   */
  private RecoveryPasswordDialog injectRecoveryPasswordDialog(RecoveryPasswordDialog instance) {
    RecoveryPasswordDialogBinder.setRecoveryPasswordPresenter(instance, recoveryPasswordPresenter.get());
    return instance;
  }

  public static final class RecoveryPasswordComponentBuilder {
    private RecoveryPasswordModule recoveryModule;

    private AppComponent appComponent;

    private RecoveryPasswordComponentBuilder() {
    }

    /**
     * Null is refused immediately with a NullPointerException, not deferred to build().
     */
    public RecoveryPasswordComponentBuilder appModule(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public RecoveryPasswordComponentBuilder recoveryModule(RecoveryPasswordModule recoveryModule) {
      this.recoveryModule = Preconditions.checkNotNull(recoveryModule);
      return this;
    }

    /**
     * An unset recoveryModule falls back to a new RecoveryPasswordModule. appComponent gets no
     * fallback and is handed to Preconditions.checkBuilderRequirement before the component is constructed.
     */
    public RecoveryPasswordDialogInjector build() {
      // Stored back into the field, so a second build() shares this module but gets its own
      // component and cached objects.
      if (recoveryModule == null) {
        this.recoveryModule = new RecoveryPasswordModule();
      }
      // Throws IllegalStateException if appModule() was never called.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new RecoveryPasswordComponent(recoveryModule, appComponent);
    }
  }

  /**
   * Calls appComponent.getTaskRunner() on every get(). The two providers below read
   * getMainThreadExecutor() and getHttpClientManager() the same way.
   */
  private static final class RecoveryRepositoryProvider implements Provider<InteractorRunner> {
    private final AppComponent appComponent;

    RecoveryRepositoryProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public InteractorRunner get() {
      // checkNotNullFromComponent turns a null from the AppComponent into a NullPointerException
      // at this point.
      return Preconditions.checkNotNullFromComponent(appComponent.getTaskRunner());
    }
  }

  private static final class RecoveryServiceProvider implements Provider<TaskPoster> {
    private final AppComponent appComponent;

    RecoveryServiceProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public TaskPoster get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getMainThreadExecutor());
    }
  }

  private static final class RecoveryOkHttpClientProvider implements Provider<OkHttpClientManager> {
    private final AppComponent appComponent;

    RecoveryOkHttpClientProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public OkHttpClientManager get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getHttpClientManager());
    }
  }
}
