package com.garmevex.dictate.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.callback.HomeCallback
import app.callback.TasksInterface
import app.di.HomeActivityComponent
import app.di2.AppModule
import app.navigation.DialogNavigator
import app.push2.TokenHolder
import app.ui.binding.HomeActivityBinding
import app.util.AnalyticsHelper
import app.util.getFilesDirPath
import com.garmevex.dictate.NavGraphDirections
import com.garmevex.dictate.TproApplication
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.helper.HomeViewState
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenter
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenter
import com.garmevex.dictate.rules.presenter.home.HomePresenter
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.service.audio.PlaybackService
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import com.garmevex.dictate.service.recorderUpload.startBackupTasks
import com.garmevex.dictate.service.recorderUpload.startDeleteTasks
import com.garmevex.dictate.service.websocket.MonitorWebSocketService
import com.garmevex.dictate.ui.fragment.home.HomeFragment
import com.garmevex.speech.write.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import common.HomeViewStateProvider
import database.AppDatabase
import java.io.File
import java.util.concurrent.Executor

/**
 * The app's only activity: hosts the navigation graph (login first, then home), is injected by
 * HomeActivityComponent, is the home presenter's view, and shows the security-PIN lock screen.
 */
class HomeActivity : BaseBindingActivity<HomeActivityBinding>(), HomePresenter.HomeView,
    HomeCallback, TasksInterface, HomeViewStateProvider {

    override val bindingInflater: (LayoutInflater) -> HomeActivityBinding = HomeActivityBinding::inflate

    // Set by HomeActivityInjector.
    var appDatabase: AppDatabase? = null
    var contactMailPresenter: ContactMailPresenter? = null
    var tokenHolder: TokenHolder? = null
    var homePresenter: HomePresenter? = null
    // Context has a mainExecutor of its own: the injected one is set through setMainExecutor.
    var mainThreadExecutor: Executor? = null
    lateinit var router: DialogNavigator
    var signaturePresenter: SignaturePresenter? = null

    override var homeViewState: HomeViewState? = null
        private set

    fun setMainExecutor(executor: Executor?) {
        mainThreadExecutor = executor
    }

    private var skipResume = false
    private var pinCheckPending = false
    private var userInteracted = false
    private val progressListeners = mutableListOf<(Double) -> Unit>()

    private val navController: NavController
        get() = Navigation.findNavController(this, R.id.navHost)

    /** The device's push token, which the settings sync sends; empty until the first fetch ends. */
    private val pushToken: String
        get() = tokenHolder?.token2 ?: ""

    /** Home, when it is the screen showing in the nav host: its tabs hear of the syncs. */
    private val home: HomeFragment?
        get() = supportFragmentManager.findFragmentById(R.id.navHost)?.childFragmentManager?.primaryNavigationFragment as? HomeFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        HomeActivityComponent.builder()
            .setAppComponent(AppModule(this))
            .setCoreComponent((application as TproApplication).appComponent)
            .build()
            .invoke(this)
        super.onCreate(savedInstanceState)
        router.attachActivity(this)
        tokenHolder?.refreshToken()
        homePresenter?.attachView(this)
        binding.lockView.pinView.setOnEditorActionListener { view, _, _ ->
            unlock(view.text.toString())
            true
        }
        binding.lockView.tryAgainButton.setOnClickListener { unlock(binding.lockView.pinView.text.toString()) }
        binding.lockView.forgotSecurityPinButton.setOnClickListener { homePresenter?.removeSecurityPin(true, true) }
    }

    override fun onResume() {
        super.onResume()
        if (skipResume) {
            skipResume = false
            return
        }
        lockIfPinRequired(homeViewState)
        pinCheckPending = true
        homePresenter?.requestDataIfNeeded(pushToken)
    }

    override fun onDestroy() {
        homePresenter?.destroy()
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        if (router.hasPendingDialog()) return
        super.onBackPressed()
    }

    private fun unlock(pin: String) {
        if (homePresenter?.matchSecurityPin(pin) == true) {
            binding.lockView.pinView.text = null
            binding.lockView.root.visibility = View.GONE
        } else {
            binding.lockView.pinView.text = null
            showMessage(R.string.wrong_security_pin)
        }
    }

    /** The lock shows when the presenter's state asks for the PIN every time and the user has one. */
    private fun lockIfPinRequired(state: HomeViewState?) {
        if (state?.isSecurityPinAlwaysRequired == true && state.securityPinLength > 0) {
            binding.lockView.root.visibility = View.VISIBLE
        }
    }

    private fun showMessage(textRes: Int) = Toast.makeText(this, textRes, Toast.LENGTH_LONG).show()

    // Navigation asked for by the fragments

    /** After login: the home screen of the user, whose state [homeViewState] keeps. */
    fun openHome(userId: Int, homeViewState: HomeViewState) {
        this.homeViewState = homeViewState
        updateMonitoring(homeViewState)
        // Uploads left stuck by an earlier run are found now, while none of this run is going on.
        homePresenter?.checkInvalidUpload(getFilesDirPath(applicationContext), emptyList(), true)
        homePresenter?.sync(pushToken)
        navController.navigate(R.id.action_global_home)
        lockIfPinRequired(homeViewState)
    }

    fun openSettings() = navController.navigate(R.id.action_global_settings)

    fun openTaskHistory() = navController.navigate(NavGraphDirections.taskHistory())

    /** Opens the recorder on the task of [uuid]; [restoring] when a recording left at startup is resumed. */
    fun openTask(uuid: String?, restoring: Boolean = false) {
        // A recording the recorder has open is not left: it is not opened a second time.
        if (restoring && runCatching { navController.getBackStackEntry(R.id.recorderFragment) }.isSuccess) return
        // A large screen's Home holds the recorder in a pane of its own (navHostRecorder).
        val shown = home
        if (!restoring && shown?.childFragmentManager?.findFragmentById(R.id.navHostRecorder) != null) return shown.navigateToRecorder(uuid)
        val user = homePresenter?.user
        val settings = user?.userSettings
        navController.navigate(
            NavGraphDirections.recorder(
                uuid = uuid,
                restoringFromStartup = restoring,
                draftEnabled = settings?.draftEnabled ?: false,
                medicalMode = settings?.isMedicalMode ?: false,
                qrCodeEnabled = settings?.qrCodeEnabled ?: false,
                confirmUploadEnabled = user?.confirmUploadEnabled ?: false
            )
        )
    }

    /** Opens the recorder on a new recording, as Home's record button does. */
    fun scanMultiChannel() = openTask(null)

    fun setSkipResume(skip: Boolean) {
        skipResume = skip
    }

    fun showProgress(textRes: Int, progress: Int) {
        showMessage(textRes)
        if (progress >= 0) progressListeners.forEach { it(progress.toDouble()) }
    }

    fun showDraftDeleted() = showMessage(R.string.task_was_deleted)

    fun showMixAborted() = showMessage(R.string.mix_aborted)

    fun showTaskBeingProcessed() = showMessage(R.string.task_processing)

    fun showTaskDiscarded() = showMessage(R.string.discard_draft)

    fun showDiscardError() = showMessage(R.string.error_happen)

    fun showTaskNotFound() = showMessage(R.string.task_was_deleted)

    // HomeCallback

    override val isSyncing: Boolean
        get() = homePresenter?.syncing == true

    override fun isDataLoading(): Boolean = isSyncing

    override fun syncTasks(force: Boolean) {
        homePresenter?.sync(pushToken)
    }

    override fun setUserInteracted(interacted: Boolean) {
        userInteracted = interacted
    }

    override fun tasksMixing(): List<String> = homePresenter?.tasksMixing() ?: emptyList()

    /** Hands the task of [uuid] to the upload service. */
    override fun addUpload(uuid: String, position: Int) {
        val intent = Intent(applicationContext, RecorderUploadService::class.java)
        intent.action = "AddUpload"
        intent.putExtra("uuid", uuid)
        ContextCompat.startForegroundService(applicationContext, intent)
    }

    override fun playTask(draftEnabled: Int, position: Int, task: Task) =
        togglePlayback(draftEnabled, position, task)

    /** Pauses, resumes or starts the task's audio in PlaybackService, by the task's state. */
    override fun togglePlayback(draftEnabled: Int, position: Int, task: Task) {
        homePresenter?.updateTaskIdPlaying(task.id)
        val intent = Intent(applicationContext, PlaybackService::class.java)
        when (task.playPauseStatus) {
            PlayPauseStatus.PLAYING.value -> intent.setAction("PausePlayback").putExtra("CanStopService", false)
            PlayPauseStatus.PAUSED.value -> intent.action = "ResumePlayback"
            else -> {
                val audioPath = task.audio?.mp3
                if (audioPath.isNullOrEmpty()) return
                intent.setAction("StartPlayback")
                    .putExtra("taskId", task.id)
                    .putExtra("ViewPagerPosition", draftEnabled)
                    .putExtra("RecyclerViewPosition", position)
                    .putExtra("AbsoluteAudioPath", audioPath)
                    .putExtra("uuid", task.uuid ?: "")
                    .putExtra("ForcePlayback", false)
            }
        }
        ContextCompat.startForegroundService(applicationContext, intent)
    }

    override fun seekTo(progress: Float) {
        progressListeners.forEach { it(progress.toDouble()) }
        val intent = Intent(applicationContext, PlaybackService::class.java).setAction("SeekTo").putExtra("Progress", progress)
        ContextCompat.startForegroundService(applicationContext, intent)
    }

    /** The monitor websocket runs while the user's settings ask for monitoring. */
    private fun updateMonitoring(state: HomeViewState) {
        val intent = Intent(applicationContext, MonitorWebSocketService::class.java)
        if (state.monitoring) ContextCompat.startForegroundService(applicationContext, intent) else stopService(intent)
    }

    // TasksInterface

    /** Keeps only the newest listener: one row plays at a time, and its rebind or a new list registers again. */
    override val progressListener: ((Double) -> Unit) -> Unit = { progressListeners.clear(); progressListeners.add(it) }

    override fun refresh() {
        homePresenter?.sync(pushToken)
    }

    override fun refreshTasks() {
        homePresenter?.requestDataIfNeeded(pushToken)
    }

    // HomePresenter.HomeView

    override fun ready(): Boolean = !isFinishing && !isDestroyed

    override fun notifyInvalidToken() {
        showNoUserFound(false, false)
    }

    override fun notifyUserSettingsSynchronized(state: HomeViewState) {
        // The sync of a start or a resume brings the presenter's state (the login's asks no PIN); a refresh's doesn't lock.
        if (pinCheckPending) lockIfPinRequired(state)
        pinCheckPending = false
        homeViewState = state
        updateMonitoring(state)
    }

    override fun notifyUserSettingsChanged(state: HomeViewState) {
        homeViewState = state
        updateMonitoring(state)
    }

    override fun notifySyncUserSettingsWaitingNetwork() = showMessage(R.string.internet_error)

    override fun notifySyncUserSettingsRetry(retries: Int) = notifySynchronizing()

    override fun notifyOldApp() = showMessage(R.string.old_app)

    override fun notifyCrashlyticsUserSignUp(user: User) = AnalyticsHelper.setCrashlyticsUserId(user.id)

    override fun notifyCrashlyticsNoValidUserFound() = FirebaseCrashlytics.getInstance().setUserId("")

    override fun onStartApp(): Boolean = homeViewState == null

    override fun onRootDevice(): Boolean =
        listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }

    override fun notifySynchronizing() {
        home?.onChildrenRefreshed()
    }

    override fun notifyTasksToDelete(taskIds: Array<Int>) = startDeleteTasks(taskIds)

    override fun notifyTasksToBackup(taskIds: Array<Int>) = startBackupTasks(taskIds)

    override fun uploadErrorTasksFound(errorTaskUuids: List<String>) {
        errorTaskUuids.forEach { addUpload(it) }
    }

    override fun notifyAuthorTasksSynchronized() {
        home?.notifyChildrenUpdated()
    }

    override fun notifyAuthorTasksSyncError(errorMessage: ErrorMessage) {
        home?.notifyChildrenUpdated()
        Toast.makeText(this, "${errorMessage.message}\n${getString(R.string.error_code, errorMessage.code)}", Toast.LENGTH_LONG).show()
    }

    /** No valid user: back to the login screen, unless it is already showing. */
    override fun showNoUserFound(isFirst: Boolean, isByLogOut: Boolean) {
        homeViewState = null
        stopService(Intent(applicationContext, MonitorWebSocketService::class.java))
        binding.lockView.root.visibility = View.GONE
        if (navController.currentDestination?.id != R.id.authFragment) {
            navController.navigate(NavGraphDirections.auth(-1, -1, false, !isByLogOut))
        }
    }

    override fun pendentTaskFound(pendentUuid: String) = openTask(pendentUuid, true)

    /** The stuck uploads found at start leave the upload service's lists, so they can be sent again. */
    override fun removeInvalidPendentTasks(invalidUuids: List<String>) {
        val intent = Intent(applicationContext, RecorderUploadService::class.java)
        intent.action = "RemoveInvalidUpload"
        intent.putExtra("uuids", invalidUuids.toTypedArray())
        ContextCompat.startForegroundService(applicationContext, intent)
    }

    override fun getAppInfo(): Pair<String, String> = Pair(
        packageManager.getPackageInfo(packageName, 0).versionName ?: "",
        applicationInfo.loadLabel(packageManager).toString()
    )

    override fun systemVersion(): String = Build.VERSION.RELEASE

    override fun estimateAppFileSize(): Long =
        filesDir.walkTopDown().filter { it.isFile }.sumOf { it.length() }
}
