/*
 * Assembles everything a SettingsFragment receives: three presenters plus one value from
 * SettingsStoreFactory. The builder requires an AppComponent and creates default Settings,
 * DocumentType, Notification and Signature modules when they are absent. initialize turns the
 * parent's HTTP client manager, task runner and main thread executor into providers, feeds them to
 * unscoped interactor factories, and caches every module-bound interactor and presenter with
 * DoubleCheck. The settings presenter gathers six interactors, while the signature and contact
 * mail presenters each take one interactor bound through the SignatureModule; injectFragment
 * resolves all four values and sets them on the fragment in a fixed order.
 */
package app.di.settings;

import app.di2.NotificationModule;
import app.di2.ToggleReceiveNotificationInteractorFactory;
import app.injectors.SettingsFragmentMembersInjector;
import app.navigation.FtlNavigator;
import app.navigation.NavigationModule;
import app.rules.di.ContactMailPresenterFactory;
import app.rules.di.DocumentTypeInteractorFactory;
import app.rules.di.DocumentTypeModule;
import app.rules.di.InvalidateUserInteractorFactory;
import app.rules.di.SettingsInteractorFactory;
import app.rules.di.SettingsModule;
import app.rules.di.SettingsPresenterFactory;
import app.rules.di.SettingsStoreFactory;
import app.rules.di.SignatureModule;
import app.rules.di.SignaturePresenterFactory;
import app.rules.di.ToggleConfirmUploadInteractorFactory;
import app.rules.di.UpdateUserContactEmailInteractorFactory;
import app.rules.di.UpdateUserInteractorFactory;
import app.rules.di.UpdateUserSignatureInteractorFactory;
import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractor;
import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.settings.SettingsInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.SettingsInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.settings.SettingsInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.settings.ToggleConfirmUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.ToggleConfirmUploadInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.settings.ToggleConfirmUploadInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.settings.ToggleReceiveNotificationInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.ToggleReceiveNotificationInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.settings.ToggleReceiveNotificationInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserSignatureInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserSignatureInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserSignatureInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenter;
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenterImpl;
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenterImpl_Factory;
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenter;
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenterImpl;
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenterImpl_Factory;
import com.garmevex.dictate.rules.presenter.settings.SettingsPresenter;
import com.garmevex.dictate.rules.presenter.settings.SettingsPresenterImpl;
import com.garmevex.dictate.rules.presenter.settings.SettingsPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.settings.SettingsFragment;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import injection.AppComponent;
import javax.inject.Provider;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Each component keeps its own DoubleCheck caches, so fragments injected through one component
 * share presenters while fragments from another component do not.
 */
public final class SettingsComponent implements SettingsFragmentInjector {

  /**
   * Cached provider built from SettingsStoreFactory; its value is what injectFragment passes to
   * injectSettingsAnalytics.
   */
  private Provider<FtlNavigator> appPreferences;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Unscoped; its only dependency is the HTTP client manager provider.
   */
  private Provider<SettingsInteractorImpl> settingsInteractorImpl;

  /**
   * Cached, and passed as the first argument of the settings presenter factory.
   */
  private Provider<SettingsInteractor> settingsInteractorProvider;

  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<TaskPoster> taskPosterProvider;

  private Provider<UpdateUserInteractorImpl> updateUserInteractorImplProvider;

  private Provider<UpdateUserInteractor> updateUserInteractorProvider;

  private Provider<InvalidateUserInteractorImpl> invalidateUserInteractorImplProvider;

  private Provider<InvalidateUserInteractor> invalidateUserInteractorProvider;

  private Provider<DocumentTypeInteractorImpl> documentTypeInteractorImplProvider;

  private Provider<DocumentTypeInteractor> documentTypeInteractorProvider;

  private Provider<ToggleReceiveNotificationInteractorImpl>
      toggleReceiveNotificationInteractorImplProvider;

  private Provider<ToggleReceiveNotificationInteractor>
      toggleReceiveNotificationInteractorProvider;

  private Provider<ToggleConfirmUploadInteractorImpl> toggleConfirmUploadInteractorImplProvider;

  private Provider<ToggleConfirmUploadInteractor> toggleConfirmUploadInteractorProvider;

  /**
   * Unscoped factory combining the six cached interactor providers.
   */
  private Provider<SettingsPresenterImpl> settingsPresenterImplProvider;

  /**
   * The cached settings presenter that injectFragment sets first.
   */
  private Provider<SettingsPresenter> settingsPresenterProvider;

  private Provider<UpdateUserSignatureInteractorImpl> updateUserSignatureInteractorImplProvider;

  private Provider<UpdateUserSignatureInteractor> updateUserSignatureInteractorProvider;

  private Provider<SignaturePresenterImpl> signaturePresenterImplProvider;

  private Provider<SignaturePresenter> signaturePresenterProvider;

  private Provider<UpdateUserContactEmailInteractorImpl> updateUserContactEmailInteractorImplProvider;

  private Provider<UpdateUserContactEmailInteractor> updateUserContactEmailInteractorProvider;

  private Provider<ContactMailPresenterImpl> contactMailPresenterImplProvider;

  private Provider<ContactMailPresenter> contactMailPresenterProvider;

  private final SettingsComponent settingsComponent = this;

  /**
   * Private; only SettingsComponentBuilder.build calls it, with every module already non-null.
   */
  private SettingsComponent(SettingsModule settingsModuleParam, DocumentTypeModule documentTypeModuleParam, NotificationModule notificationModuleParam, SignatureModule signatureModuleParam, AppComponent appComponentParam) {
    initialize(settingsModuleParam, documentTypeModuleParam, notificationModuleParam, signatureModuleParam, appComponentParam);

  }

  public static SettingsComponentBuilder builder() {
    return new SettingsComponentBuilder();
  }

  /**
   * Create calls capture the provider fields they are given at that moment. Every line must
   * therefore follow the assignments it reads. okHttpClientManagerProvider comes first because the
   * settings interactor needs only it. interactorRunnerProvider and taskPosterProvider must precede the
   * interactors that take all three services.
   */
  private void initialize(SettingsModule settingsModuleParam, DocumentTypeModule documentTypeModuleParam, NotificationModule notificationModuleParam, SignatureModule signatureModuleParam, AppComponent appComponentParam) {
    this.okHttpClientManagerProvider = new SettingsClientManagerProvider(appComponentParam);
    this.settingsInteractorImpl = SettingsInteractorImpl_Factory.create(okHttpClientManagerProvider);
    // Bound through SettingsModule and cached by DoubleCheck, so the module factory runs at most
    // once per component.
    this.settingsInteractorProvider = DoubleCheck.provider(SettingsInteractorFactory.create(settingsModuleParam, settingsInteractorImpl));
    this.interactorRunnerProvider = new SettingsUserProvider(appComponentParam);
    this.taskPosterProvider = new SettingsSessionProvider(appComponentParam);
    // This and the following interactors all share the same three service providers, so they use
    // one runner, one executor and one client manager source.
    this.updateUserInteractorImplProvider = UpdateUserInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    this.updateUserInteractorProvider = DoubleCheck.provider(UpdateUserInteractorFactory.create(settingsModuleParam, updateUserInteractorImplProvider));
    this.invalidateUserInteractorImplProvider = InvalidateUserInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    this.invalidateUserInteractorProvider = DoubleCheck.provider(InvalidateUserInteractorFactory.create(settingsModuleParam, invalidateUserInteractorImplProvider));
    this.documentTypeInteractorImplProvider = DocumentTypeInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    // Keyed to DocumentTypeModule, so a module passed to the builder decides which document type
    // interactor the settings presenter sees.
    this.documentTypeInteractorProvider = DoubleCheck.provider(DocumentTypeInteractorFactory.create(documentTypeModuleParam, documentTypeInteractorImplProvider));
    this.toggleReceiveNotificationInteractorImplProvider = ToggleReceiveNotificationInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    // The only binding here taken from NotificationModule.
    this.toggleReceiveNotificationInteractorProvider = DoubleCheck.provider(ToggleReceiveNotificationInteractorFactory.create(notificationModuleParam, toggleReceiveNotificationInteractorImplProvider));
    this.toggleConfirmUploadInteractorImplProvider = ToggleConfirmUploadInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    this.toggleConfirmUploadInteractorProvider = DoubleCheck.provider(ToggleConfirmUploadInteractorFactory.create(settingsModuleParam, toggleConfirmUploadInteractorImplProvider));
    // Arguments in order: settings, update user, invalidate user, document type, receive
    // notification and confirm upload. All six are cached providers, so each presenter impl built
    // shares the same interactor instances.
    this.settingsPresenterImplProvider = SettingsPresenterImpl_Factory.create(settingsInteractorProvider, updateUserInteractorProvider, invalidateUserInteractorProvider, documentTypeInteractorProvider, toggleReceiveNotificationInteractorProvider, toggleConfirmUploadInteractorProvider);
    this.settingsPresenterProvider = DoubleCheck.provider(SettingsPresenterFactory.create(settingsModuleParam, settingsPresenterImplProvider));
    this.updateUserSignatureInteractorImplProvider = UpdateUserSignatureInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    // Both the signature and the contact email interactors are bound through SignatureModule, so
    // that module controls what the last two presenters receive.
    this.updateUserSignatureInteractorProvider = DoubleCheck.provider(UpdateUserSignatureInteractorFactory.create(signatureModuleParam, updateUserSignatureInteractorImplProvider));
    this.signaturePresenterImplProvider = SignaturePresenterImpl_Factory.create(updateUserSignatureInteractorProvider);
    this.signaturePresenterProvider = DoubleCheck.provider(SignaturePresenterFactory.create(signatureModuleParam, signaturePresenterImplProvider));
    this.updateUserContactEmailInteractorImplProvider = UpdateUserContactEmailInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    this.updateUserContactEmailInteractorProvider = DoubleCheck.provider(UpdateUserContactEmailInteractorFactory.create(signatureModuleParam, updateUserContactEmailInteractorImplProvider));
    this.contactMailPresenterImplProvider = ContactMailPresenterImpl_Factory.create(updateUserContactEmailInteractorProvider);
    this.contactMailPresenterProvider = DoubleCheck.provider(ContactMailPresenterFactory.create(signatureModuleParam, contactMailPresenterImplProvider));
    // Reads no other field, so it can come last; NavigationModule.create is called once here and
    // the store factory's result is cached by DoubleCheck.
    this.appPreferences = DoubleCheck.provider(SettingsStoreFactory.create(settingsModuleParam, NavigationModule.create()));
  }

  /**
   * Resolves four values in order: settings presenter, signature presenter, contact mail
   * presenter, then the SettingsStoreFactory value. The first call builds each chain; a later
   * fragment injected by this component gets the same cached objects. A null from a parent
   * accessor raises its NullPointerException during these calls, not at build time.
   */
  private SettingsFragment injectFragment(SettingsFragment instance) {
    SettingsFragmentMembersInjector.injectSettingsPresenter(instance, settingsPresenterProvider.get());
    SettingsFragmentMembersInjector.injectSignaturePresenter(instance, signaturePresenterProvider.get());
    SettingsFragmentMembersInjector.injectContactMailPresenter(instance, contactMailPresenterProvider.get());
    SettingsFragmentMembersInjector.injectSettingsAnalytics(instance, appPreferences.get());
    return instance;
  }

  @Override
  public void inject(SettingsFragment instance) {
    injectFragment(instance);
  }

  /**
   * Setters may be called in any order; signatureModule has no setter here, so build always
   * supplies a default SignatureModule.
   */
  public static final class SettingsComponentBuilder {

    private SettingsModule settingsModule;

    private DocumentTypeModule documentTypeModule;

    private NotificationModule notificationModule;

    private SignatureModule signatureModule;

    private AppComponent appComponent;

    private SettingsComponentBuilder() {
    }

    /**
     * Each still-null module gets a default, stored in its field, so later builds from this
     * builder reuse the same module objects.
     */
    public SettingsFragmentInjector build() {
      if (settingsModule == null) {
        this.settingsModule = new SettingsModule();
      }
      if (documentTypeModule == null) {
        this.documentTypeModule = new DocumentTypeModule();
      }
      if (notificationModule == null) {
        this.notificationModule = new NotificationModule();
      }
      if (signatureModule == null) {
        this.signatureModule = new SignatureModule();
      }
      // Throws IllegalStateException when appComponent was never set.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new SettingsComponent(settingsModule, documentTypeModule, notificationModule, signatureModule, appComponent);
    }

    public SettingsComponentBuilder appComponent(AppComponent appComponent) {
      // Null is rejected here with a NullPointerException, before build runs.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public SettingsComponentBuilder documentTypeModule(DocumentTypeModule documentTypeModule) {
      this.documentTypeModule = Preconditions.checkNotNull(documentTypeModule);
      return this;
    }

    public SettingsComponentBuilder notificationModule(NotificationModule notificationModule) {
      this.notificationModule = Preconditions.checkNotNull(notificationModule);
      return this;
    }

    public SettingsComponentBuilder settingsModule(SettingsModule settingsModule) {
      this.settingsModule = Preconditions.checkNotNull(settingsModule);
      return this;
    }
  }

  /**
   * Adapter that delegates each get to the parent's HTTP client manager accessor and caches
   * nothing itself.
   */
  private static final class SettingsClientManagerProvider implements Provider<OkHttpClientManager> {

    private final AppComponent appComponent;

    SettingsClientManagerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public OkHttpClientManager get() {
      // A null from the parent becomes a NullPointerException when this provider is resolved.
      return Preconditions.checkNotNullFromComponent(appComponent.getHttpClientManager());
    }
  }

  /**
   * Adapter returning the parent's main thread executor as a TaskPoster on each get.
   */
  private static final class SettingsSessionProvider implements Provider<TaskPoster> {

    private final AppComponent appComponent;

    SettingsSessionProvider(AppComponent appComponent) {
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
  private static final class SettingsUserProvider implements Provider<InteractorRunner> {

    private final AppComponent appComponent;

    SettingsUserProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public InteractorRunner get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getTaskRunner());
    }
  }
}
