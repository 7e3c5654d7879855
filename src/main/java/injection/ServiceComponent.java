/*
 * Root component that creates the app-wide client manager, interactor runner and task poster, each
 * cached by DoubleCheck, and injects the client manager into the background services. The builder
 * requires a NetworkModule and defaults the ThreadingModule, and initialize builds the three
 * cached providers once. Child components reach these objects only through getTaskRunner,
 * getMainThreadExecutor and getHttpClientManager. With this as their parent, they therefore share
 * the same instances as the services injected here. Each public inject method delegates to a
 * private helper that makes one injector call and returns the service.
 */
package injection;

import app.di2.NetworkModule;
import app.di2.OkHttpClientManagerFactory;
import app.di2.SyncConfigFactory;
import app.di2.SyncStateFactory;
import app.di2.ThreadingModule;
import com.garmevex.dictate.TproApplication;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.service.backup.BackupTaskService;
import com.garmevex.dictate.service.logs.CountLogsService;
import com.garmevex.dictate.service.logs.DeleteLogsService;
import com.garmevex.dictate.service.logs.DeviceInfoService;
import com.garmevex.dictate.service.logs.LogDatabaseService;
import com.garmevex.dictate.service.logs.LogFilesService;
import com.garmevex.dictate.service.logs.SendLogsService;
import com.garmevex.dictate.service.recorderUpload.DeleteLayersService;
import com.garmevex.dictate.service.websocket.MonitorWebSocketService;

import backup.BackupTaskMembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import logs.AppFeature;
import logs.CountLogsMembersInjector;
import logs.DeleteLogsMembersInjector;
import logs.DeviceInfoMembersInjector;
import logs.LogDatabaseMembersInjector;
import logs.SendLogsMembersInjector;

import javax.inject.Provider;

import recorderupload.DeleteLayersMembersInjector;

import taskexecutor.FragmentResultsKt;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskExecutorModule;
import taskexecutor.TaskPoster;

import websocket.MonitorWebSocketMembersInjector;

public final class ServiceComponent implements AppComponent {
    private final ServiceComponent self = this;

    /**
     * One client manager per component: DoubleCheck creates it on the first get, whether that call
     * comes from a service injection or from getHttpClientManager, and returns the same one
     * afterward.
     */
    private Provider<OkHttpClientManager> okHttpClientManagerProvider;
    private Provider<InteractorRunner> interactorRunnerProvider;
    private Provider<TaskPoster> taskPosterProvider;

    private ServiceComponent(ThreadingModule appModule, NetworkModule networkModule) {
        initialize(appModule, networkModule);
    }

    public static ServiceComponentBuilder builder() {
        return new ServiceComponentBuilder();
    }

    private void initialize(ThreadingModule appModule, NetworkModule networkModule) {
        // Built from networkModule, which is why the builder refuses to construct the component
        // without one.
        this.okHttpClientManagerProvider = DoubleCheck.provider(OkHttpClientManagerFactory.create(networkModule));
        // getTaskRunner() reads interactorRunnerProvider and getMainThreadExecutor() reads
        // taskPosterProvider. A child component built with this as its parent reaches them only
        // through those getters.
        this.interactorRunnerProvider = DoubleCheck.provider(SyncStateFactory.create(appModule, TaskExecutorModule.create()));
        this.taskPosterProvider = DoubleCheck.provider(SyncConfigFactory.create(appModule, FragmentResultsKt.create()));
    }

    /**
     * Each inject method reads okHttpClientManagerProvider at the moment the service is injected, and
     * getHttpClientManager() reads the same provider.
     */
    private BackupTaskService injectBackupTaskService(BackupTaskService backupTaskService) {
        // Every helper below follows this shape, so all nine services end up holding the single
        // client manager cached by this component.
        BackupTaskMembersInjector.injectClientManager(backupTaskService, this.okHttpClientManagerProvider.get());
        return backupTaskService;
    }

    private CountLogsService injectCountLogsService(CountLogsService countLogsService) {
        CountLogsMembersInjector.injectClientManager(countLogsService, this.okHttpClientManagerProvider.get());
        return countLogsService;
    }

    private DeleteLayersService injectDeleteLayersService(DeleteLayersService deleteLayersService) {
        DeleteLayersMembersInjector.injectClientManager(deleteLayersService, this.okHttpClientManagerProvider.get());
        return deleteLayersService;
    }

    private DeleteLogsService injectDeleteLogsService(DeleteLogsService deleteLogsService) {
        DeleteLogsMembersInjector.injectClientManager(deleteLogsService, this.okHttpClientManagerProvider.get());
        return deleteLogsService;
    }

    private DeviceInfoService injectDeviceInfoService(DeviceInfoService deviceInfoService) {
        DeviceInfoMembersInjector.injectClientManager(deviceInfoService, this.okHttpClientManagerProvider.get());
        return deviceInfoService;
    }

    private LogDatabaseService injectLogDatabaseService(LogDatabaseService logDatabaseService) {
        LogDatabaseMembersInjector.injectClientManager(logDatabaseService, this.okHttpClientManagerProvider.get());
        return logDatabaseService;
    }

    private LogFilesService injectLogFilesService(LogFilesService logFilesService) {
        // LogFilesService is injected through AppFeature rather than a class named after the
        // service, but it receives the same cached client manager.
        AppFeature.injectClientManager(logFilesService, this.okHttpClientManagerProvider.get());
        return logFilesService;
    }

    private MonitorWebSocketService injectMonitorWebSocketService(MonitorWebSocketService monitorWebSocketService) {
        MonitorWebSocketMembersInjector.injectClientManager(monitorWebSocketService, this.okHttpClientManagerProvider.get());
        return monitorWebSocketService;
    }

    private SendLogsService injectSendLogsService(SendLogsService sendLogsService) {
        SendLogsMembersInjector.injectClientManager(sendLogsService, this.okHttpClientManagerProvider.get());
        return sendLogsService;
    }

    @Override
    public final void injectApplication(TproApplication application) {
    }

    @Override
    public final TaskPoster getMainThreadExecutor() {
        // Returns the cached poster. Child poster providers call this on every get, and
        // RecorderComponent also calls it directly when injecting a RecorderService.
        return this.taskPosterProvider.get();
    }

    @Override
    public final OkHttpClientManager getHttpClientManager() {
        // Returns the same instance the services receive; child components fetch the client
        // manager through this getter.
        return this.okHttpClientManagerProvider.get();
    }

    @Override
    public final void injectLogDatabase(LogDatabaseService service) {
        injectLogDatabaseService(service);
    }

    @Override
    public final void injectDeleteLogs(DeleteLogsService service) {
        injectDeleteLogsService(service);
    }

    @Override
    public final void injectSendLogs(SendLogsService service) {
        injectSendLogsService(service);
    }

    @Override
    public final void injectDeviceInfo(DeviceInfoService service) {
        injectDeviceInfoService(service);
    }

    @Override
    public final void injectCountLogs(CountLogsService service) {
        injectCountLogsService(service);
    }

    @Override
    public final void injectMonitorWebSocket(MonitorWebSocketService service) {
        injectMonitorWebSocketService(service);
    }

    @Override
    public final void injectBackupTask(BackupTaskService service) {
        injectBackupTaskService(service);
    }

    @Override
    public final void injectLogFiles(LogFilesService service) {
        injectLogFilesService(service);
    }

    @Override
    public final InteractorRunner getTaskRunner() {
        // Returns the cached runner that child components' runner providers look up on each get.
        return this.interactorRunnerProvider.get();
    }

    @Override
    public final void injectDeleteLayers(DeleteLayersService service) {
        injectDeleteLayersService(service);
    }

    public static final class ServiceComponentBuilder {
        private ThreadingModule appModule;
        private NetworkModule networkModule;

        public ServiceComponentBuilder setAppModule(ThreadingModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        /**
         * Only appModule has a default. Without setNetworkModule, checkBuilderRequirement throws
         * IllegalStateException, and both setters reject null with NullPointerException.
         */
        public AppComponent build() {
            if (this.appModule == null) {
                this.appModule = new ThreadingModule();
            }
            Preconditions.checkBuilderRequirement(networkModule,NetworkModule.class);
            return new ServiceComponent(appModule, networkModule);
        }

        public ServiceComponentBuilder setNetworkModule(NetworkModule networkModule) {
            this.networkModule = Preconditions.checkNotNull(networkModule);
            return this;
        }

        private ServiceComponentBuilder() {}
    }
}
