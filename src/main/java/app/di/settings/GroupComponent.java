/*
 * Builds the object graph that gives a GroupDialog its presenter. The builder requires an
 * AppComponent and fills in default GroupModule and DocumentTypeModule instances when none are
 * given, then passes all three to initialize. There the task runner, main thread executor and HTTP
 * client manager are taken from the AppComponent through nested adapters and fed into unscoped
 * interactor factories, while each module-provided binding is cached by DoubleCheck for the life
 * of the component. inject resolves the group presenter, which pulls the group and update-group
 * interactors; a document type interactor is also wired from the same services and the
 * DocumentTypeModule.
 */
package app.di.settings;

import app.rules.di.DocumentTypeInteractorFactory;
import app.rules.di.DocumentTypeModule;
import app.rules.di.GroupInteractorFactory;
import app.rules.di.GroupModule;
import app.rules.di.GroupPresenterFactory;
import app.rules.di.UpdateUserGroupInteractorFactory;
import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.settings.GroupInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.GroupInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.settings.GroupInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserGroupInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserGroupInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserGroupInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.settings.GroupPresenter;
import com.garmevex.dictate.rules.presenter.settings.GroupPresenterImpl;
import com.garmevex.dictate.rules.presenter.settings.GroupPresenterImpl_Factory;
import com.garmevex.dictate.ui.dialog.GroupDialog;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import injection.AppComponent;
import javax.inject.Provider;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;
import ui.schedule.GroupDialogMembersInjector;

/**
 * Fields are set once in initialize; each GroupComponent holds its own cached instances, so two
 * components never share a presenter.
 */
public final class GroupComponent implements GroupDialogInjector {

  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<TaskPoster> taskPosterProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Unscoped, so each get creates a new GroupInteractorImpl from the three service providers.
   */
  private Provider<GroupInteractorImpl> groupInteractorImpl;

  /**
   * Cached by DoubleCheck, so all readers of this field get the one interactor the module factory
   * first returned.
   */
  private Provider<GroupInteractor> groupInteractorProvider;

  private Provider<UpdateUserGroupInteractorImpl> updateUserGroupInteractorImplProvider;

  private Provider<UpdateUserGroupInteractor> updateUserGroupInteractorProvider;

  private Provider<GroupPresenterImpl> groupPresenterImplProvider;

  private Provider<GroupPresenter> groupPresenterProvider;

  private Provider<DocumentTypeInteractorImpl> documentTypeInteractorImpl;

  private Provider<DocumentTypeInteractor> documentTypeInteractorProvider;

  private final GroupComponent groupComponent = this;

  /**
   * Private; only GroupComponentBuilder.build calls it, after making sure all three arguments are
   * non-null.
   */
  private GroupComponent(GroupModule groupModuleParam, DocumentTypeModule documentTypeModuleParam,
      AppComponent appComponentParam) {
    initialize(groupModuleParam, documentTypeModuleParam, appComponentParam);

  }

  public static GroupComponentBuilder builder() {
    return new GroupComponentBuilder();
  }

  /**
   * Each create call captures the provider fields as they are at that moment, so the three service
   * providers come first and every cached interactor precedes the presenter factory that consumes
   * it.
   */
  private void initialize(GroupModule groupModuleParam, DocumentTypeModule documentTypeModuleParam,
      AppComponent appComponentParam) {
    this.interactorRunnerProvider = new GroupUserProvider(appComponentParam);
    this.taskPosterProvider = new GroupSessionProvider(appComponentParam);
    this.okHttpClientManagerProvider = new GroupClientManagerProvider(appComponentParam);
    this.groupInteractorImpl = GroupInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    // The module factory decides which GroupInteractor is bound; DoubleCheck calls it at most once
    // and returns that result to every later caller, across threads.
    this.groupInteractorProvider = DoubleCheck.provider(GroupInteractorFactory.create(groupModuleParam, groupInteractorImpl));
    this.updateUserGroupInteractorImplProvider = UpdateUserGroupInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    this.updateUserGroupInteractorProvider =
        DoubleCheck.provider(UpdateUserGroupInteractorFactory.create(groupModuleParam, updateUserGroupInteractorImplProvider));
    // Receives the cached providers, so each GroupPresenterImpl built here gets the same two
    // interactors.
    this.groupPresenterImplProvider = GroupPresenterImpl_Factory.create(groupInteractorProvider, updateUserGroupInteractorProvider);
    this.groupPresenterProvider = DoubleCheck.provider(GroupPresenterFactory.create(groupModuleParam, groupPresenterImplProvider));
    // Reuses the same three service providers as the group interactors, so this interactor shares
    // their runner, executor and client manager; its binding is keyed to the DocumentTypeModule
    // rather than the GroupModule.
    this.documentTypeInteractorImpl = DocumentTypeInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider, okHttpClientManagerProvider);
    this.documentTypeInteractorProvider =
        DoubleCheck.provider(DocumentTypeInteractorFactory.create(documentTypeModuleParam, documentTypeInteractorImpl));
  }

  /**
   * The first call builds the presenter, then both interactors, and reads the services from the
   * AppComponent; a later call, for example for a second GroupDialog, receives the identical
   * presenter.
   */
  private GroupDialog injectDialog(GroupDialog instance) {
    GroupDialogMembersInjector.injectPresenter(instance, groupPresenterProvider.get());
    return instance;
  }

  @Override
  public void inject(GroupDialog instance) {
    injectDialog(instance);
  }

  /**
   * Setters may be called in any order; the last non-null value for each field is used.
   */
  public static final class GroupComponentBuilder {

    private GroupModule groupModule;

    private DocumentTypeModule documentTypeModule;

    private AppComponent appComponent;

    private GroupComponentBuilder() {
    }

    public GroupComponentBuilder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Defaults are created only for modules still null; a module set earlier, or one defaulted by
     * a previous build, is reused, so two builds from one builder share module objects but not
     * cached instances.
     */
    public GroupDialogInjector build() {
      if (groupModule == null) {
        this.groupModule = new GroupModule();
      }
      if (documentTypeModule == null) {
        this.documentTypeModule = new DocumentTypeModule();
      }
      // Throws IllegalStateException when appComponent was never supplied.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new GroupComponent(groupModule, documentTypeModule, appComponent);
    }

    public GroupComponentBuilder documentTypeModule(DocumentTypeModule documentTypeModule) {
      this.documentTypeModule = Preconditions.checkNotNull(documentTypeModule);
      return this;
    }

    /**
     * A null module is rejected here with a NullPointerException.
     */
    public GroupComponentBuilder groupModule(GroupModule groupModule) {
      this.groupModule = Preconditions.checkNotNull(groupModule);
      return this;
    }
  }

  /**
   * Adapter that delegates each get to the parent's HTTP client manager accessor and caches
   * nothing.
   */
  private static final class GroupClientManagerProvider implements Provider<OkHttpClientManager> {

    private final AppComponent appComponent;

    GroupClientManagerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public OkHttpClientManager get() {
      // A null from the parent raises a NullPointerException when the provider is resolved.
      return Preconditions.checkNotNullFromComponent(appComponent.getHttpClientManager());
    }
  }

  /**
   * Adapter returning the parent's main thread executor as a TaskPoster on each get.
   */
  private static final class GroupSessionProvider implements Provider<TaskPoster> {

    private final AppComponent appComponent;

    GroupSessionProvider(AppComponent appComponent) {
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
  private static final class GroupUserProvider implements Provider<InteractorRunner> {

    private final AppComponent appComponent;

    GroupUserProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public InteractorRunner get() {
      return Preconditions.checkNotNullFromComponent(appComponent.getTaskRunner());
    }
  }
}
