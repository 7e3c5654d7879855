/*
 * Lists the injection entry points of the application graph. Each inject method fills in the
 * dependencies of one service, or of the application object, and the target's type picks the
 * method. The three properties hand out shared objects to callers that read them directly.
 */
package injection

import com.garmevex.dictate.TproApplication
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.service.backup.BackupTaskService
import com.garmevex.dictate.service.logs.CountLogsService
import com.garmevex.dictate.service.logs.DeleteLogsService
import com.garmevex.dictate.service.logs.DeviceInfoService
import com.garmevex.dictate.service.logs.LogDatabaseService
import com.garmevex.dictate.service.logs.LogFilesService
import com.garmevex.dictate.service.logs.SendLogsService
import com.garmevex.dictate.service.recorderUpload.DeleteLayersService
import com.garmevex.dictate.service.websocket.MonitorWebSocketService
import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster

interface AppComponent {

    fun injectLogDatabase(target: LogDatabaseService)

    fun injectDeleteLogs(target: DeleteLogsService)

    fun injectSendLogs(target: SendLogsService)

    fun injectCountLogs(target: CountLogsService)

    fun injectLogFiles(target: LogFilesService)

    fun injectDeviceInfo(target: DeviceInfoService)

    fun injectMonitorWebSocket(target: MonitorWebSocketService)

    fun injectDeleteLayers(target: DeleteLayersService)

    fun injectApplication(target: TproApplication)

    fun injectBackupTask(target: BackupTaskService)

    /**
     * Task runner, main-thread executor and HTTP client manager are exposed as properties rather
     * than injected.
     */
    val taskRunner: InteractorRunner

    val mainThreadExecutor: TaskPoster

    val httpClientManager: OkHttpClientManager
}
