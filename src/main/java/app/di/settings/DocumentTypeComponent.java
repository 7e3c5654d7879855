/*
 * Builds the object graph that hands a DocumentTypeDialog its presenter. A caller gets a builder,
 * must supply the AppComponent and may supply a DocumentTypeModule; build then runs initialize
 * once through the private constructor. The three nested providers fetch the task runner, main
 * thread executor and HTTP client manager from the AppComponent on each get, the _Factory
 * providers create new implementations, and each module-backed binding is wrapped in DoubleCheck
 * so it yields one instance per component. inject reads the presenter provider, which pulls the
 * two interactors and, through them, the shared services.
 */
package app.di.settings;

import app.rules.di.DocumentTypeInteractorFactory;
import app.rules.di.DocumentTypeModule;
import app.rules.di.DocumentTypePresenterFactory;
import app.rules.di.UpdateUserDocumentTypeInteractorFactory;
import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserDocumentTypeInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserDocumentTypeInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserDocumentTypeInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.settings.DocumentTypePresenter;
import com.garmevex.dictate.rules.presenter.settings.DocumentTypePresenterImpl;
import com.garmevex.dictate.rules.presenter.settings.DocumentTypePresenterImpl_Factory;
import com.garmevex.dictate.ui.dialog.DocumentTypeDialog;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import injection.AppComponent;
import javax.inject.Provider;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;
import ui.schedule.DocumentTypeDialogMembersInjector;

/**
 * Every provider field is assigned once in initialize and only read afterwards, so the wiring is
 * fixed for the life of this component and each component keeps its own cached instances.
 */
public final class DocumentTypeComponent implements DocumentTypeDialogInjector {

  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<TaskPoster> taskPosterProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Unscoped, so each get builds a new DocumentTypeInteractorImpl from the three service
   * providers.
   */
  private Provider<DocumentTypeInteractorImpl> documentTypeInteractorImpl;

  /**
   * Cached by DoubleCheck: the first get runs the module factory and every later get returns that
   * same interactor.
   */
  private Provider<DocumentTypeInteractor> documentTypeInteractorProvider;

  private Provider<UpdateUserDocumentTypeInteractorImpl>
      updateUserDocumentTypeInteractorImplProvider;

  private Provider<UpdateUserDocumentTypeInteractor> updateUserDocumentTypeInteractorProvider;

  private Provider<DocumentTypePresenterImpl> documentTypePresenterImplProvider;

  private Provider<DocumentTypePresenter> documentTypePresenterProvider;

  private final DocumentTypeComponent documentTypeComponent = this;

  /**
   * Private, so instances come only from the builder, which guarantees a non-null module and
   * AppComponent.
   */
  private DocumentTypeComponent(DocumentTypeModule documentTypeModuleParam, AppComponent appComponentParam) {
    initialize(documentTypeModuleParam, appComponentParam);

  }

  public static DocumentTypeComponentBuilder builder() {
    return new DocumentTypeComponentBuilder();
  }

  /**
   * Each create call keeps the provider objects held in the fields at that moment, so a field has
   * to be assigned before any line that passes it on; moving an impl factory above the three
   * service providers would give it null providers.
   */
  private void initialize(DocumentTypeModule documentTypeModuleParam, AppComponent appComponentParam) {
    this.interactorRunnerProvider = new DocumentTypeUserProvider(appComponentParam);
    this.taskPosterProvider = new DocumentTypeSessionProvider(appComponentParam);
    this.okHttpClientManagerProvider = new DocumentTypeClientManagerProvider(appComponentParam);
    this.documentTypeInteractorImpl = DocumentTypeInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    // DoubleCheck calls the module factory at most once, even across threads, and caches the
    // result, so a second dialog injected by this component gets the same interactor.
    this.documentTypeInteractorProvider = DoubleCheck.provider(DocumentTypeInteractorFactory.create(documentTypeModuleParam, documentTypeInteractorImpl));
    this.updateUserDocumentTypeInteractorImplProvider = UpdateUserDocumentTypeInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    this.updateUserDocumentTypeInteractorProvider = DoubleCheck.provider(UpdateUserDocumentTypeInteractorFactory.create(documentTypeModuleParam, updateUserDocumentTypeInteractorImplProvider));
    // Both arguments are the cached providers, so each presenter impl built here shares the same
    // two interactors.
    this.documentTypePresenterImplProvider = DocumentTypePresenterImpl_Factory.create(documentTypeInteractorProvider, updateUserDocumentTypeInteractorProvider);
    this.documentTypePresenterProvider = DoubleCheck.provider(DocumentTypePresenterFactory.create(documentTypeModuleParam, documentTypePresenterImplProvider));
  }

  /**
   * Resolving the presenter starts the lazy chain: the first call builds both interactors and
   * reads the three services from the AppComponent; later calls return the cached presenter.
   * Injecting dialog A and then dialog B sets the same presenter object on both.
   */
  private DocumentTypeDialog injectDialog(DocumentTypeDialog instance) {
    DocumentTypeDialogMembersInjector.injectPresenter(instance, documentTypePresenterProvider.get());
    return instance;
  }

  @Override
  public void inject(DocumentTypeDialog instance) {
    injectDialog(instance);
  }

  /**
   * Setters may be called in any order and more than once, the last value winning. A defaulted
   * module is stored in the field, so a second build from the same builder reuses it while still
   * creating a new component with its own cached instances.
   */
  public static final class DocumentTypeComponentBuilder {

    private DocumentTypeModule documentTypeModule;

    private AppComponent appComponent;

    private DocumentTypeComponentBuilder() {
    }

    public DocumentTypeComponentBuilder appComponent(AppComponent appComponent) {
      // Rejects null at once with a NullPointerException instead of waiting for build.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public DocumentTypeDialogInjector build() {
      if (documentTypeModule == null) {
        this.documentTypeModule = new DocumentTypeModule();
      }
      // Throws IllegalStateException when appComponent was never set, so no component exists
      // without its parent.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DocumentTypeComponent(documentTypeModule, appComponent);
    }

    public DocumentTypeComponentBuilder documentTypeModule(DocumentTypeModule documentTypeModule) {
      this.documentTypeModule = Preconditions.checkNotNull(documentTypeModule);
      return this;
    }
  }

  /**
   * Adapts the parent's HTTP client manager accessor to a Provider; it delegates on each get and
   * caches nothing itself.
   */
  private static final class DocumentTypeClientManagerProvider implements Provider<OkHttpClientManager> {

    private final AppComponent appComponent;

    DocumentTypeClientManagerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public OkHttpClientManager get() {
      // A null from the parent becomes a NullPointerException here, at resolution time rather than
      // at build time.
      return Preconditions.checkNotNullFromComponent(appComponent.getHttpClientManager());
    }
  }

  /**
   * Adapter that delegates each get to the parent's main thread executor accessor, typed as
   * TaskPoster.
   */
  private static final class DocumentTypeSessionProvider implements Provider<TaskPoster> {

    private final AppComponent appComponent;

    DocumentTypeSessionProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public TaskPoster get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getMainThreadExecutor());
    }
  }

  /**
   * Adapter that delegates each get to the parent's task runner accessor, typed as
   * InteractorRunner.
   */
  private static final class DocumentTypeUserProvider implements Provider<InteractorRunner> {

    private final AppComponent appComponent;

    DocumentTypeUserProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public InteractorRunner get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getTaskRunner());
    }
  }
}
