/*
 * Builds the object graph that fills a HomeActivity and injects it through invoke. The builder
 * collects the modules and two required parents, and the constructor passes them to initialize,
 * which assigns a chain of providers. Three base providers read the task runner, main-thread
 * poster and HTTP client manager from the AppComponent on every get(). Each Impl factory draws on
 * those three, and each interface binding wraps its module factory in DoubleCheck.provider, so its
 * first value is cached for the life of this component. Presenters depend only on the cached
 * interface providers, so one component hands the same presenters and interactors to every
 * activity it injects.
 */
package app.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.DoubleCheck;

import app.di.factories.UpdateTaskModule;
import app.di.factories.UpdateTaskInteractorFactory;
import app.di2.AppModule;
import app.di2.AppProvidesFactory;
import app.di2.ExecutorFactory;
import injection.AppComponent;
import injection.HomeModule;
import app.injection.HomePresenterFactory;
import app.injection.InvalidateUserInteractorFactory;
import app.injection.ScopedServiceFactory;
import app.injection.SharedDependencyFactory;
import app.injection.SyncInteractorFactory;
import app.navigation.DialogNavigator;
import navigation.NavigatorModule;
import app.push2.TokenHolder;
import app.rules.di.ContactMailPresenterFactory;
import app.rules.di.SignatureModule;
import app.rules.di.SignaturePresenterFactory;
import app.rules.di.UpdateUserContactEmailInteractorFactory;
import app.rules.di.UpdateUserSignatureInteractorFactory;

import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractor;
import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserSignatureInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserSignatureInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserSignatureInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.sync.SyncInteractor;
import com.garmevex.dictate.rules.domain.interactor.sync.SyncInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.sync.SyncInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.uploader.CheckInvalidUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.uploader.CheckInvalidUploadInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.uploader.CheckInvalidUploadInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenter;
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenterImpl;
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenterImpl_Factory;
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenter;
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenterImpl;
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenterImpl_Factory;
import com.garmevex.dictate.rules.presenter.home.HomePresenter;
import com.garmevex.dictate.rules.presenter.home.HomePresenterImpl;
import com.garmevex.dictate.rules.presenter.home.HomePresenterImpl_Factory;
import com.garmevex.dictate.ui.activity.HomeActivity;

import home.HomeActivityInjector;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

import recording.CheckInvalidUploadInteractorFactory;
import mixer.MixerInteractorModule;
import mixer.MixerModule;
import recording.UploaderModule;

/**
 * Provides dependencies for {@link HomeActivity}
 */
public final class HomeActivityComponent implements HomeActivityCallback {

    /**
     * Holds an AppModule despite its name. It is kept after construction because
     * injectHomeActivity asks AppProvidesFactory and ExecutorFactory for the database and executor
     * on every injection, not through a cached provider.
     */
    private final AppModule appComponent;

    /**
     * Shared by every Impl factory and by the mixer binding. It is a ServiceProvider, so each
     * get() performs a fresh getTaskRunner() lookup on the parent.
     */
    private Provider<InteractorRunner> interactorRunnerProvider;

    private Provider<TaskPoster> taskPosterProvider;

    private Provider<OkHttpClientManager> okHttpClientManagerProvider;

    private Provider<SyncInteractorImpl> syncInteractorImplProvider;

    private Provider<SyncInteractor> syncInteractorProvider;

    private Provider<CheckInvalidUploadInteractorImpl> checkInvalidUploadInteractorImplProvider;

    private Provider<CheckInvalidUploadInteractor> checkInvalidUploadInteractorProvider;

    private Provider<InvalidateUserInteractorImpl> invalidateUserInteractorImplProvider;

    private Provider<InvalidateUserInteractor> invalidateUserInteractorProvider;

    /**
     * Feeds the mixer module directly from the runner and poster providers, with no Impl factory
     * in between, and is cached by DoubleCheck.
     */
    private Provider<RecordingMixerInteractorBuilder> getRecordingMixerInteractorProvider;

    private Provider<HomePresenterImpl> homePresenterImplProvider;

    /**
     * Because this is DoubleCheck-wrapped, two activities injected through one component receive
     * the same HomePresenter instance.
     */
    private Provider<HomePresenter> homePresenterProvider;

    /**
     * Supplies the activity's router. It is cached once per component, so all injections share one
     * DialogNavigator.
     */
    private Provider<DialogNavigator> provideNavigatorProvider;

    /**
     * Built from HomeModule alone, with no upstream providers, and cached.
     */
    private Provider<TokenHolder> pushTokenHolderProvider;

    private Provider<UpdateUserSignatureInteractorImpl> updateUserSignatureInteractorImplProvider;

    private Provider<UpdateUserSignatureInteractor> updateUserSignatureInteractorProvider;

    private Provider<SignaturePresenterImpl> signaturePresenterImplProvider;

    private Provider<SignaturePresenter> signaturePresenterProvider;

    private Provider<UpdateUserContactEmailInteractorImpl> updateUserContactEmailInteractorImplProvider;

    private Provider<UpdateUserContactEmailInteractor> updateUserContactEmailInteractorProvider;

    private Provider<ContactMailPresenterImpl> contactMailPresenterImplProvider;

    private Provider<ContactMailPresenter> contactMailPresenterProvider;

    private Provider<UpdateTaskInteractorImpl> updateTaskInteractorImplProvider;

    private Provider<UpdateTaskInteractor> updateTaskInteractorProvider;

    private final HomeActivityComponent homeActivityComponent = this;

    /**
     * Private, so a component comes only from the builder, which has already defaulted the modules
     * and checked both parents.
     */
    private HomeActivityComponent(
            HomeModule homeModuleParam,
            UpdateTaskModule updateTaskModuleParam,
            UploaderModule uploaderModuleParam,
            MixerModule mixerModuleParam,
            AppModule appModuleParam,
            SignatureModule signatureModuleParam,
            AppComponent appComponentParam) {
        // initialize never reads this field; only injectHomeActivity uses it later.
        this.appComponent = appModuleParam;
        initialize(
                homeModuleParam,
                updateTaskModuleParam,
                uploaderModuleParam,
                mixerModuleParam,
                appModuleParam,
                signatureModuleParam,
                appComponentParam);
    }

    /**
     * Each call returns a new, empty builder, and nothing is shared between builders.
     */
    public static HomeActivityComponentBuilder builder() {
        return new HomeActivityComponentBuilder();
    }

    @SuppressWarnings("unchecked")
    private void initialize(
            final HomeModule homeModuleParam,
            final UpdateTaskModule updateTaskModuleParam,
            final UploaderModule uploaderModuleParam,
            final MixerModule mixerModuleParam,
            final AppModule appModuleParam,
            final SignatureModule signatureModuleParam,
            final AppComponent appComponentParam) {
        // The three base providers must be assigned first because every Impl factory below
        // captures them at creation. Assignments run top to bottom, so moving a factory above its
        // inputs would hand it null fields.
        this.interactorRunnerProvider = new ServiceProvider(appComponentParam);
        this.taskPosterProvider = new ConfigProvider(appComponentParam);
        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);
        this.syncInteractorImplProvider =
                SyncInteractorImpl_Factory.create(
                        interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
        // Only the interface-typed providers are wrapped by DoubleCheck.provider and used as dependencies. The
        // Impl providers are read only as the input to that wrapping.
        this.syncInteractorProvider =
                DoubleCheck.provider(
                        SyncInteractorFactory.create(homeModuleParam, syncInteractorImplProvider));
        // Uses the same three inputs as the sync chain but a separate Impl factory, so this
        // interactor gets its own cached instance.
        this.checkInvalidUploadInteractorImplProvider =
                CheckInvalidUploadInteractorImpl_Factory.create(
                        interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
        this.checkInvalidUploadInteractorProvider =
                DoubleCheck.provider(
                        CheckInvalidUploadInteractorFactory.create(
                                uploaderModuleParam, checkInvalidUploadInteractorImplProvider));
        this.invalidateUserInteractorImplProvider =
                InvalidateUserInteractorImpl_Factory.create(
                        interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
        this.invalidateUserInteractorProvider =
                DoubleCheck.provider(
                        InvalidateUserInteractorFactory.create(
                                homeModuleParam, invalidateUserInteractorImplProvider));
        // The field name follows the mixer module's method name. Only this binding uses
        // MixerModule.
        this.getRecordingMixerInteractorProvider =
                DoubleCheck.provider(
                        MixerInteractorModule.create(
                                mixerModuleParam, interactorRunnerProvider, taskPosterProvider));
        // The presenter gets the wrapped interface providers, not the Impl ones, so it receives
        // whatever DoubleCheck.provider hands out for each interactor.
        this.homePresenterImplProvider =
                HomePresenterImpl_Factory.create(
                        syncInteractorProvider,
                        checkInvalidUploadInteractorProvider,
                        invalidateUserInteractorProvider,
                        getRecordingMixerInteractorProvider);
        // Wraps the module's presenter factory so the HomePresenter is created on the first get()
        // and reused on every later injection.
        this.homePresenterProvider =
                DoubleCheck.provider(HomePresenterFactory.create(homeModuleParam, homePresenterImplProvider));
        // NavigatorModule.create() is called once, when the component is created, not on each
        // injection.
        this.provideNavigatorProvider =
                DoubleCheck.provider(
                        ScopedServiceFactory.create(homeModuleParam, NavigatorModule.create()));
        // Takes no upstream provider, so the TokenHolder depends only on what HomeModule returns
        // for it.
        this.pushTokenHolderProvider = DoubleCheck.provider(SharedDependencyFactory.create(homeModuleParam));
        // The signature and contact-mail chains both take their module from SignatureModule. Each
        // presenter Impl factory is created from its interactor's cached provider, so the
        // interactor binding has to be assigned before the presenter that consumes it.
        this.updateUserSignatureInteractorImplProvider =
                UpdateUserSignatureInteractorImpl_Factory.create(
                        interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
        this.updateUserSignatureInteractorProvider =
                DoubleCheck.provider(
                        UpdateUserSignatureInteractorFactory.create(
                                signatureModuleParam, updateUserSignatureInteractorImplProvider));
        this.signaturePresenterImplProvider =
                SignaturePresenterImpl_Factory.create(updateUserSignatureInteractorProvider);
        this.signaturePresenterProvider =
                DoubleCheck.provider(
                        SignaturePresenterFactory.create(
                                signatureModuleParam, signaturePresenterImplProvider));
        this.updateUserContactEmailInteractorImplProvider =
                UpdateUserContactEmailInteractorImpl_Factory.create(
                        interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
        this.updateUserContactEmailInteractorProvider =
                DoubleCheck.provider(
                        UpdateUserContactEmailInteractorFactory.create(
                                signatureModuleParam,
                                updateUserContactEmailInteractorImplProvider));
        this.contactMailPresenterImplProvider =
                ContactMailPresenterImpl_Factory.create(updateUserContactEmailInteractorProvider);
        this.contactMailPresenterProvider =
                DoubleCheck.provider(
                        ContactMailPresenterFactory.create(
                                signatureModuleParam, contactMailPresenterImplProvider));
        // The update-task chain takes its binding from UpdateTaskModule and uses the same three
        // base providers as the other interactors.
        this.updateTaskInteractorImplProvider =
                UpdateTaskInteractorImpl_Factory.create(
                        interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
        this.updateTaskInteractorProvider =
                DoubleCheck.provider(
                        UpdateTaskInteractorFactory.create(
                                updateTaskModuleParam, updateTaskInteractorImplProvider));
    }

    /**
     * Passes seven values through HomeActivityInjector in a fixed order. The cached providers
     * return the same objects on repeat calls, while the database and executor come from fresh
     * static factory calls on AppModule each time. It returns the same instance it received.
     */
    private HomeActivity injectHomeActivity(HomeActivity instance) {
        HomeActivityInjector.injectHomePresenter(instance, homePresenterProvider.get());
        HomeActivityInjector.injectRouter(
                instance, provideNavigatorProvider.get());
        HomeActivityInjector.injectAppDatabase(
                instance, AppProvidesFactory.provide(appComponent));
        HomeActivityInjector.injectMainExecutor(
                instance, ExecutorFactory.provide(appComponent));
        HomeActivityInjector.injectTokenHolder(instance, pushTokenHolderProvider.get());
        HomeActivityInjector.injectSignaturePresenter(
                instance, signaturePresenterProvider.get());
        HomeActivityInjector.injectContactMailPresenter(
                instance, contactMailPresenterProvider.get());
        return instance;
    }

    @Override
    public void invoke(HomeActivity instance) {
        // The activity is filled in place, so the returned reference is not needed.
        injectHomeActivity(instance);
    }

    /**
     * Collects the optional modules and the two required parents. Each setter overwrites any
     * earlier value, so the last call wins. Every value goes through Preconditions.checkNotNull before it is stored.
     */
    public static final class HomeActivityComponentBuilder {

        private HomeModule homeModule;

        private UpdateTaskModule updateTaskModule;

        private UploaderModule uploaderModule;

        private MixerModule mixerModule;

        /**
         * Holds an AppModule despite its name. It is required and gets no default.
         */
        private AppModule appComponent;

        private SignatureModule signatureModule;

        /**
         * The parent AppComponent that backs the three base providers. It is required and gets no
         * default.
         */
        private AppComponent coreComponent;

        public HomeActivityComponentBuilder setAppComponent(AppModule appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public HomeActivityComponentBuilder setCoreComponent(
                AppComponent coreComponent) {
            this.coreComponent = Preconditions.checkNotNull(coreComponent);
            return this;
        }

        /**
         * Any module still unset gets a fresh instance, and that instance is written back into the
         * builder, so a second build() reuses it. appComponent and coreComponent get no default.
         * Instead they are handed to Preconditions.checkBuilderRequirement with their class. Each call creates a new component
         * with its own providers.
         */
        public HomeActivityCallback build() {
            if (homeModule == null) {
                this.homeModule = new HomeModule();
            }
            if (updateTaskModule == null) {
                this.updateTaskModule = new UpdateTaskModule();
            }
            if (uploaderModule == null) {
                this.uploaderModule = new UploaderModule();
            }
            if (mixerModule == null) {
                this.mixerModule = new MixerModule();
            }
            // Throws IllegalStateException when setAppComponent was never called. Because the
            // check comes after the first four defaults, a failed build still leaves those fresh
            // modules stored in the builder.
            Preconditions.checkBuilderRequirement(appComponent, AppModule.class);
            if (signatureModule == null) {
                this.signatureModule = new SignatureModule();
            }
            // Throws IllegalStateException when setCoreComponent was never called. The
            // SignatureModule default has already been stored by this point.
            Preconditions.checkBuilderRequirement(
                    coreComponent, AppComponent.class);
            // The argument order must match the constructor's parameter order, because four of the
            // seven are module types that initialize uses in distinct bindings.
            return new HomeActivityComponent(
                    homeModule,
                    updateTaskModule,
                    uploaderModule,
                    mixerModule,
                    appComponent,
                    signatureModule,
                    coreComponent);
        }

        /**
         * Stores an UploaderModule, which feeds only the check-invalid-upload binding.
         */
        public HomeActivityComponentBuilder setMixerModule(UploaderModule uploaderModule) {
            this.uploaderModule = Preconditions.checkNotNull(uploaderModule);
            return this;
        }

        /**
         * Stores the HomeModule used for the sync, invalidate-user, presenter, navigator and
         * token-holder bindings.
         */
        public HomeActivityComponentBuilder setInteractorModule(HomeModule homeModule) {
            this.homeModule = Preconditions.checkNotNull(homeModule);
            return this;
        }

        /**
         * Stores the MixerModule, which is used only for the recording mixer binding.
         */
        public HomeActivityComponentBuilder setSyncModule(MixerModule mixerModule) {
            this.mixerModule = Preconditions.checkNotNull(mixerModule);
            return this;
        }

        /**
         * Stores the UpdateTaskModule that feeds the update-task interactor binding.
         */
        public HomeActivityComponentBuilder setTaskModule(UpdateTaskModule updateTaskModule) {
            this.updateTaskModule = Preconditions.checkNotNull(updateTaskModule);
            return this;
        }

        /**
         * Stores the SignatureModule shared by the signature and contact-mail presenter and
         * interactor bindings.
         */
        public HomeActivityComponentBuilder setSignatureModule(SignatureModule signatureModule) {
            this.signatureModule = Preconditions.checkNotNull(signatureModule);
            return this;
        }

        /**
         * Private, so builder() is the only way to obtain one.
         */
        private HomeActivityComponentBuilder() {
        }
    }

    /**
     * Keeps no copy of the TaskPoster. Each get() asks coreComponent.getMainThreadExecutor() again
     * and passes the result through Preconditions.checkNotNullFromComponent.
     */
    private static final class ConfigProvider implements Provider<TaskPoster> {
        private final AppComponent coreComponent;

        ConfigProvider(AppComponent coreComponent) {
            this.coreComponent = coreComponent;
        }

        @Override
        public TaskPoster get() {
            return Preconditions.checkNotNullFromComponent(coreComponent.getMainThreadExecutor());
        }
    }

    /**
     * Works like ConfigProvider but reads getHttpClientManager() instead. Nothing is cached here,
     * so each Impl factory sees whatever the parent returns at call time, and a null return throws
     * NullPointerException.
     */
    private static final class OkHttpClientManagerProvider implements Provider<OkHttpClientManager> {
        private final AppComponent coreComponent;

        OkHttpClientManagerProvider(AppComponent coreComponent) {
            this.coreComponent = coreComponent;
        }

        @Override
        public OkHttpClientManager get() {
            return Preconditions.checkNotNullFromComponent(coreComponent.getHttpClientManager());
        }
    }

    /**
     * Works like ConfigProvider but reads getTaskRunner() instead. The mixer binding and all Impl
     * factories draw their InteractorRunner through this one instance.
     */
    private static final class ServiceProvider implements Provider<InteractorRunner> {
        private final AppComponent coreComponent;

        ServiceProvider(AppComponent coreComponent) {
            this.coreComponent = coreComponent;
        }

        @Override
        public InteractorRunner get() {
            return Preconditions.checkNotNullFromComponent(coreComponent.getTaskRunner());
        }
    }
}
