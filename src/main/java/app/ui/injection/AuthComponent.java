/*
 * Builds the object graph that fills an AuthFragment with four presenters and a navigator.
 * AuthComponentBuilder collects a required AppComponent and supplies default modules. The private
 * constructor then runs initialize, which wires providers in dependency order. Three pass-through
 * providers read shared services from the AppComponent, per-feature interactor factories use them,
 * and presenter factories use the interactors. DoubleCheck wraps each interactor, presenter and
 * the navigator, so one component builds each at most once and then reuses it. inject pulls those
 * cached objects and passes them to the AuthFragmentBinder setters.
 */
package app.ui.injection;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.DoubleCheck;

import com.garmevex.dictate.rules.domain.interactor.auth.AuthInteractor;
import com.garmevex.dictate.rules.domain.interactor.auth.AuthInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.auth.AuthInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.ftl.SkipSignatureInteractor;
import com.garmevex.dictate.rules.domain.interactor.ftl.SkipSignatureInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.ftl.SkipSignatureInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractor;
import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserSignatureInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserSignatureInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserSignatureInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.auth.AuthPresenter;
import com.garmevex.dictate.rules.presenter.auth.AuthPresenterImpl;
import com.garmevex.dictate.rules.presenter.auth.AuthPresenterImpl_Factory;
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenter;
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenterImpl;
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenterImpl_Factory;
import com.garmevex.dictate.rules.presenter.ftl.SignatureExamplePresenter;
import com.garmevex.dictate.rules.presenter.ftl.SignatureExamplePresenterImpl;
import com.garmevex.dictate.rules.presenter.ftl.SignatureExamplePresenterImpl_Factory;
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenter;
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenterImpl;
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.auth.AuthFragment;

import app.navigation.AuthNavigator;
import navigation.AuthNavigatorProvider;
import app.navigation2.AuthFragmentBinder;
import app.rules.di.SignatureExamplePresenterFactory;
import app.rules.di.SignatureModule;
import app.rules.di.SignaturePresenterFactory;
import app.rules.di.SkipSignatureInteractorFactory;
import app.rules.di.UpdateUserContactEmailInteractorFactory;
import app.rules.di.UpdateUserSignatureInteractorFactory;
import app.rules.di.ContactMailPresenterFactory;
import modules.AuthInteractorFactory;
import modules.AuthModule;
import modules.AuthNavigatorFactory;
import modules.AuthPresenterFactory;
import injection.AppComponent;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class AuthComponent implements AuthFragmentInjector {
  /**
   * Assigned in initialize. The same three AppComponent-backed providers are passed to all four
   * interactor Impl factories.
   */
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<TaskPoster> taskPosterProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Only AuthInteractorFactory reads this unscoped provider. Other factories take the cached,
   * interface-typed authInteractor instead.
   */
  private Provider<AuthInteractorImpl> authInteractorImpl;

  /**
   * Cached per component: the first get() builds the interactor through AuthModule, and every
   * later get() returns that same instance.
   */
  private Provider<AuthInteractor> authInteractor;

  /**
   * Captures the cached authInteractor, so every presenter built from it shares one interactor.
   */
  private Provider<AuthPresenterImpl> authPresenterImpl;

  /**
   * The cached presenter that injectAuthFragment sets on each fragment.
   */
  private Provider<AuthPresenter> authPresenter;

  private Provider<SkipSignatureInteractorImpl> skipSignatureInteractorImpl;

  private Provider<SkipSignatureInteractor> skipSignatureInteractor;

  private Provider<SignatureExamplePresenterImpl> signatureExamplePresenterImpl;

  private Provider<SignatureExamplePresenter> signatureExamplePresenter;

  private Provider<UpdateUserSignatureInteractorImpl> updateUserSignatureInteractorImpl;

  private Provider<UpdateUserSignatureInteractor> updateUserSignatureInteractor;

  private Provider<SignaturePresenterImpl> signaturePresenterImpl;

  private Provider<SignaturePresenter> signaturePresenter;

  private Provider<UpdateUserContactEmailInteractorImpl> updateUserContactEmailInteractorImpl;

  private Provider<UpdateUserContactEmailInteractor> updateUserContactEmailInteractor;

  private Provider<ContactMailPresenterImpl> contactMailPresenterImpl;

  private Provider<ContactMailPresenter> contactMailPresenter;

  /**
   * Cached AuthNavigator built through AuthModule; injectAuthFragment passes it to
   * AuthFragmentBinder.setAuthState.
   */
  private Provider<AuthNavigator> extraProvider;

  private final AuthComponent self = this;

  /**
   * Private, so instances come only from AuthComponentBuilder.build(), which guarantees non-null
   * modules and a checked AppComponent.
   */
  private AuthComponent(AuthModule authModuleParam, SignatureModule signatureModuleParam,
      AppComponent appComponentParam) {
    this.initialize(authModuleParam, signatureModuleParam, appComponentParam);
  }

  public static AuthComponentBuilder builder() {
    return new AuthComponentBuilder();
  }

  /**
   * Fields are assigned bottom-up because each create call receives the current value of the
   * fields it names. Moving a line above the assignment it depends on would pass null into that
   * factory. Example: authPresenter needs authPresenterImpl, which needs authInteractor, which
   * needs authInteractorImpl, which needs the three AppComponent providers set first.
   */
  private void initialize(final AuthModule authModuleParam,
      final SignatureModule signatureModuleParam, final AppComponent appComponentParam) {
    this.interactorRunnerProvider = new AuthRepositoryProvider(appComponentParam);
    this.taskPosterProvider = new AuthServiceProvider(appComponentParam);
    this.okHttpClientManagerProvider = new AuthOkHttpClientProvider(appComponentParam);
    this.authInteractorImpl = AuthInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    // DoubleCheck makes the module-backed provider lazy and cached: the wrapped factory runs on
    // the first get() only.
    this.authInteractor = DoubleCheck.provider(AuthInteractorFactory.create(authModuleParam, authInteractorImpl));
    this.authPresenterImpl = AuthPresenterImpl_Factory.create(authInteractor);
    this.authPresenter = DoubleCheck.provider(AuthPresenterFactory.create(authModuleParam, authPresenterImpl));
    // The skip-signature, signature-update and contact-email chains repeat the auth pattern
    // through SignatureModule, each with an Impl factory, a cached interactor and a cached
    // presenter.
    this.skipSignatureInteractorImpl = SkipSignatureInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    this.skipSignatureInteractor = DoubleCheck.provider(SkipSignatureInteractorFactory.create(signatureModuleParam, skipSignatureInteractorImpl));
    this.signatureExamplePresenterImpl = SignatureExamplePresenterImpl_Factory.create(skipSignatureInteractor);
    this.signatureExamplePresenter = DoubleCheck.provider(SignatureExamplePresenterFactory.create(signatureModuleParam, signatureExamplePresenterImpl));
    this.updateUserSignatureInteractorImpl = UpdateUserSignatureInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    this.updateUserSignatureInteractor = DoubleCheck.provider(UpdateUserSignatureInteractorFactory.create(signatureModuleParam, updateUserSignatureInteractorImpl));
    this.signaturePresenterImpl = SignaturePresenterImpl_Factory.create(updateUserSignatureInteractor);
    this.signaturePresenter = DoubleCheck.provider(SignaturePresenterFactory.create(signatureModuleParam, signaturePresenterImpl));
    this.updateUserContactEmailInteractorImpl = UpdateUserContactEmailInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    this.updateUserContactEmailInteractor = DoubleCheck.provider(UpdateUserContactEmailInteractorFactory.create(signatureModuleParam, updateUserContactEmailInteractorImpl));
    this.contactMailPresenterImpl = ContactMailPresenterImpl_Factory.create(updateUserContactEmailInteractor);
    this.contactMailPresenter = DoubleCheck.provider(ContactMailPresenterFactory.create(signatureModuleParam, contactMailPresenterImpl));
    // The navigator needs no interactor. AuthNavigatorFactory combines AuthModule with an
    // AuthNavigatorProvider instance, and DoubleCheck caches the result like the presenters.
    this.extraProvider = DoubleCheck.provider(AuthNavigatorFactory.create(authModuleParam, AuthNavigatorProvider.create()));
  }

  @Override
  public void inject(AuthFragment authFragment) {
    // The returned fragment is ignored; injection happens only through the binder setters.
    injectAuthFragment(authFragment);
  }

  /**
   * The first call triggers all construction. For example, authPresenter.get() builds the auth
   * interactor, which reads the AppComponent services. Later calls, even for a different
   * AuthFragment, receive the same five instances because every provider read here is cached.
   */
  private AuthFragment injectAuthFragment(AuthFragment instance) {
    AuthFragmentBinder.setAuthPresenter(instance, authPresenter.get());
    AuthFragmentBinder.setSignatureExamplePresenter(instance, signatureExamplePresenter.get());
    AuthFragmentBinder.setSignaturePresenter(instance, signaturePresenter.get());
    AuthFragmentBinder.setContactMailPresenter(instance, contactMailPresenter.get());
    AuthFragmentBinder.setAuthState(instance, extraProvider.get());
    return instance;
  }

  /**
   * Holds the inputs until build(). Setters reject null at once with a NullPointerException
   * instead of leaving the failure to build().
   */
  public static final class AuthComponentBuilder {
    private AuthModule authModule;

    /**
     * No builder method assigns this field, so build() always fills it with a new SignatureModule.
     */
    private SignatureModule signatureModule;

    private AppComponent appComponent;

    private AuthComponentBuilder() {
    }

    public AuthComponentBuilder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public AuthComponentBuilder authModule(AuthModule authModule) {
      this.authModule = Preconditions.checkNotNull(authModule);
      return this;
    }

    /**
     * An unset authModule falls back to a new AuthModule. appComponent gets no fallback and is
     * handed to Preconditions.checkBuilderRequirement with its class before the component is constructed.
     */
    public AuthFragmentInjector build() {
      // The default is stored in the field. Calling build() twice therefore reuses the same
      // AuthModule but creates a second component with its own cached instances.
      if (authModule == null) {
        this.authModule = new AuthModule();
      }
      if (signatureModule == null) {
        this.signatureModule = new SignatureModule();
      }
      // Throws IllegalStateException if appComponent() was never called; nothing has been
      // constructed at that point.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new AuthComponent(authModule, signatureModule, appComponent);
    }
  }

  /**
   * Calls appComponent.getTaskRunner() on every get() and keeps no instance of its own. The two
   * providers below follow the same pattern for TaskPoster and OkHttpClientManager.
   */
  private static final class AuthRepositoryProvider implements Provider<InteractorRunner> {
    private final AppComponent appComponent;

    AuthRepositoryProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public InteractorRunner get() {
      // checkNotNullFromComponent throws a NullPointerException here if the AppComponent returns
      // null, so a missing task runner is caught when this provider is read.
      return Preconditions.checkNotNullFromComponent(appComponent.getTaskRunner());
    }
  }

  private static final class AuthServiceProvider implements Provider<TaskPoster> {
    private final AppComponent appComponent;

    AuthServiceProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public TaskPoster get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getMainThreadExecutor());
    }
  }

  private static final class AuthOkHttpClientProvider implements Provider<OkHttpClientManager> {
    private final AppComponent appComponent;

    AuthOkHttpClientProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public OkHttpClientManager get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getHttpClientManager());
    }
  }
}
