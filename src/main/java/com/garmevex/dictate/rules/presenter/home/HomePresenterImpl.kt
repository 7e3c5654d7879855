/*
 * Home-screen presenter: it loads the signed-in user from Realm, runs a server sync through
 * SyncInteractor, and sends the results to the attached HomeView, but only while view.ready() is
 * true. sync() opens or reuses the shared realm field and stores the user in _user. It then calls
 * requestDataIfNeeded and posts change listeners on the user and its settings, so later settings
 * changes also reach the view. Several query methods open their own default Realm and close it
 * before returning, while the shared instance is reopened lazily by getRealm and closed in
 * destroy. attachView must come before sync, because with no view attached every notification is
 * silently dropped.
 */
package com.garmevex.dictate.rules.presenter.home

import android.os.Handler
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractor
import com.garmevex.dictate.rules.domain.interactor.sync.SyncInteractor
import com.garmevex.dictate.rules.domain.interactor.uploader.CheckInvalidUploadInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.UserSettings
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.findPendentTaskQueue
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadAllUsers
import com.garmevex.dictate.rules.domain.repository.loadUserSettings
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryApprovalTasks
import com.garmevex.dictate.rules.domain.request.utils.DevelopMode
import com.garmevex.dictate.rules.helper.HomeViewState
import com.garmevex.dictate.rules.helper.closeIfNeeded
import io.realm.Realm
import io.realm.RealmObjectChangeListener

class HomePresenterImpl constructor(
    private val syncInteractor: SyncInteractor,
    private val checkInvalidUploadInteractor: CheckInvalidUploadInteractor,
    private val invalidateUserInteractor: InvalidateUserInteractor,
    private val mixerInteractorBuilder: RecordingMixerInteractorBuilder
) : HomePresenter {

    /**
     * Because this is a val, checkInvalidUpload clears and refills it in place. The same instance
     * is handed to the upload checker and returned by the sync callback, and
     * hasTasksUploadingTranscoding reports whether it holds anything.
     */
    private val tasksUploadingTranscoding: ArrayList<String>
    private var view: HomePresenter.HomeView? = null
    /**
     * Holds either the managed Realm object set by sync or a detached copy made by
     * matchSecurityPin. Because of this, destroy and the settings callback check isValid before
     * touching it.
     */
    private var _user: User? = null
    /**
     * This shared instance is reopened on demand by getRealm and closed by destroy. Methods that
     * need only a brief read use their own default instance instead.
     */
    private var realm: Realm? = null
    /**
     * Set to true by requestDataIfNeeded. It is cleared by notifyNoUser and by the author-task
     * success and error paths.
     */
    private var _syncing: Boolean = false
    /**
     * Stays at -1 until updateTaskIdPlaying is called. The sync callback reads it live when asked.
     */
    private var taskIdPlaying = -1

    init {
        tasksUploadingTranscoding = arrayListOf()
    }

    /**
     * User change listener, reloads the user settings listener when the user settings change.
     */
    private val userChangeListener = RealmObjectChangeListener<User> { user, objectChangeSet ->
        if (objectChangeSet == null || objectChangeSet.isDeleted) return@RealmObjectChangeListener

        // Realm lists the changed property names. Only "userSettings" is acted on, because it
        // means the User now points at a settings object whose listener has not been attached yet.
        if (objectChangeSet.changedFields.isEmpty()) return@RealmObjectChangeListener

        objectChangeSet.changedFields.forEach {
            when (it) {
                "userSettings" -> reloadUserSettings()
            }
        }
    }

    /**
     * User settings change listener, to listen to draft changes.
     */
    private val userSettingsChangeListener = RealmObjectChangeListener<UserSettings> { settings, objectChangeSet ->
        if (objectChangeSet == null || objectChangeSet.isDeleted) return@RealmObjectChangeListener

        if (objectChangeSet.changedFields.isEmpty()) return@RealmObjectChangeListener

        // Only a change to "draftEnabled" is reported. Changes to other settings fields are
        // ignored here.
        objectChangeSet.changedFields.forEach {
            when (it) {
                "draftEnabled" -> {
                    // With no cached user, this returns from the whole listener, so any remaining
                    // changed fields are skipped too.
                    val user = _user ?: return@RealmObjectChangeListener
                    val realm = getRealm()
                    // The approval count drops to 0 when no Realm can be obtained.
                    val draftsWaitingApproval = if (realm != null) queryApprovalTasks(realm, user.id).size else 0
                    notifyUserSettingsChanged(user, settings, draftsWaitingApproval)
                }
            }
        }
    }

    /**
     * Reports at most one pendent task queue for the current user. It then reports, as a single
     * list, the uuids of that user's completed queues whose upload status falls in the set below.
     */
    private fun checkPendentTasks() {
        val realm = getRealm() ?: return

        val user = loadValidUser(realm) ?: return

        val userId = user.id
        // Brings this instance up to the latest version, so the queries that follow see writes
        // made elsewhere.
        realm.refresh()

        val taskQueue = findPendentTaskQueue(realm, userId)
        if (taskQueue != null) {
            val uuid = taskQueue.uuid

            //If the reported pendent task is currently mixing, do not notify the view
            if (mixerInteractorBuilder.isTaskQueueMixing(uuid) == false) {
                notifyPendentTaskQueueFound(uuid)
            }
        }

        // The "error" set also includes in-progress and waiting states such as UPLOADING and
        // READY_TO_UPLOAD. So any completed queue in one of these statuses is reported, not only
        // failed ones.
        val uploadErrorStatusParam = arrayOf(
            UploadStatus.UPLOAD_ERROR.value,
            UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value,
            UploadStatus.UPLOAD_CREATE_ERROR.value,
            UploadStatus.UPLOAD_NOT_NOTIFIED.value,
            UploadStatus.MIX_ERROR.value,
            UploadStatus.UPLOAD_PENDENT.value,
            UploadStatus.NOT_READY.value,
            UploadStatus.UPLOADING.value,
            UploadStatus.READY_TO_UPLOAD.value
        )
        val query = realm.where(TaskQueue::class.java)
        // Counts queues across all users, so the filtered query is skipped only when the table is
        // empty.
        if (query.count() != 0L) {
            val allTasksWithError = query.equalTo(TaskQueue::userId.name, userId)
                    .equalTo(TaskQueue::completed.name, true)
                    .findAll()
                    .asSequence()
                    .filter { it.uploadStatus in uploadErrorStatusParam }
                    .map { it.uuid }
                    .toList()

            if (allTasksWithError.isNotEmpty()) {
                notifyUploadErrorTasksFound(allTasksWithError)
            }
        }
    }

    override fun attachView(view: HomePresenter.HomeView) {
        this.view = view
    }

    /**
     * The list is stored even when allowInvalid is false, which keeps hasTasksUploadingTranscoding
     * accurate. The checker runs only when allowInvalid is true, and any invalid uuids it returns
     * go to the view.
     */
    override fun checkInvalidUpload(masterFileDir: String, tasksUploadingTranscoding: List<String>, allowInvalid: Boolean) {
        this.tasksUploadingTranscoding.clear()
        this.tasksUploadingTranscoding.addAll(tasksUploadingTranscoding)

        if (!allowInvalid) return

        checkInvalidUploadInteractor.check(masterFileDir, this.tasksUploadingTranscoding)

        checkInvalidUploadInteractor.execute(object : CheckInvalidUploadInteractor.Callback {
            override fun invalidTasks(tasks: List<String>) {
                removeInvalidPendentTasks(tasks)
            }
        })
    }

    /**
     * Listeners are removed only from objects that are still valid, because reading a deleted or
     * closed Realm object throws.
     */
    override fun destroy() {
        val user = _user
        if (user?.isValid == true) {
            user.removeAllChangeListeners()

            val settings = user.userSettings
            if (settings?.isValid == true) {
                settings.removeAllChangeListeners()
            }
        }

        getRealm()?.closeIfNeeded()
    }

    override val syncing: Boolean get() {
        return _syncing
    }

    override val user: User? get() {
        return _user
    }

    /**
     * Returns the pendent queue's uuid, or "" when none is found or its uuid is null. When there
     * is no valid user, the lookup is made with user id -1.
     */
    override fun hasPendentTaskQueue(): String {
        val realm = Realm.getDefaultInstance()
        val userId = loadValidUser(realm)?.id ?: -1 //Invalid user
        val taskQueue = findPendentTaskQueue(realm, userId)
        val first = when (taskQueue) {
            null -> ""
            else -> taskQueue.uuid ?: ""
        }
        realm.close()
        return first
    }

    override fun hasTasksUploadingTranscoding(): Boolean {
        return tasksUploadingTranscoding.isNotEmpty()
    }

    override fun isTaskQueueEmpty(uuid: String): Boolean {
        val realm = Realm.getDefaultInstance()
        val taskQueue = getTaskQueue(realm, uuid)
        // A queue counts as empty when it is missing, or when it has no layers and no subject.
        val result = taskQueue == null || (taskQueue.layers.isEmpty() && taskQueue.subject == null)
        realm.close()
        return result
    }

    /**
     * When no user is cached yet, it loads one and keeps a copyFromRealm copy, which stays
     * readable after this Realm is closed. The comparison needs the exact same content, so a
     * missing user or PIN gives false.
     */
    override fun matchSecurityPin(pin: String): Boolean {
        if (_user == null) {
            val realm = Realm.getDefaultInstance()
            val user = loadValidUser(realm)
            _user = if (user != null) realm.copyFromRealm(user) else null
            realm.close()
        }

        return _user?.securityPin?.contentEquals(pin) == true
    }

    override fun removeSecurityPin(removeSecurityPin: Boolean, thrownByUser: Boolean) {
        logout(removeSecurityPin, thrownByUser)
    }

    /**
     * Starts synchronizing the user data with the server.
     */
    override fun requestDataIfNeeded(pushToken: String) {
        // The flag is set before the view hears about the sync, so a syncing query made in
        // response already returns true.
        _syncing = true

        notifySynchronizing()

        // Device and app details come from the view. With no view attached, they fall back to
        // false, "" and -1L.
        syncInteractor.onStart = view?.onStartApp() ?: false
        syncInteractor.rootedDevice = view?.onRootDevice() ?: false

        syncInteractor.appVersionValue = view?.getAppInfo()?.first ?: ""
        syncInteractor.applicationName = view?.getAppInfo()?.second ?: ""
        syncInteractor.appFileSize = view?.estimateAppFileSize() ?: -1L
        syncInteractor.systemVersion = view?.systemVersion() ?: ""
        syncInteractor.pushToken = pushToken

        syncInteractor.execute(object : SyncInteractor.Callback {
            // These getters read the presenter's fields each time they are called, so updates made
            // after execute starts are still seen.
            override fun taskIdPlaying() = this@HomePresenterImpl.taskIdPlaying
            override fun tasksUploadingTranscoding() = this@HomePresenterImpl.tasksUploadingTranscoding

            override fun notifySyncUserSettingsRetry(sec: Int) {
                this@HomePresenterImpl.notifySyncUserSettingsRetry(sec)
            }

            override fun notifySyncUserSettingsWaitingNetwork() {
                this@HomePresenterImpl.notifySyncUserSettingsWaitingNetwork()
            }

            override fun onInvalidToken() {
                notifyNoUser()
            }

            override fun onSyncAuthorTasksError(errorMessage: ErrorMessage) {
                // A 401 is treated as a lost session and routed to notifyNoUser, not shown as a
                // sync error.
                if (errorMessage.code == 401) {
                    notifyNoUser()
                } else {
                    notifySyncAuthorTasksError(errorMessage)
                }
            }

            override fun onSyncAuthorTasksSuccess() {
                notifySyncAuthorTasksSuccess()
            }

            override fun onTasksToBackup(taskIds: Array<Int>) {
                notifyTasksToBackup(taskIds)
            }

            override fun onTasksToDelete(taskIds: Array<Int>) {
                notifyTasksToDelete(taskIds)
            }

            override fun onOldApp() {
                notifyOldApp()
            }

            override fun notifyUserSettingsSynchronized(userSettings: UserSettings) {
                // Does nothing when no user is cached, the user is invalid, or no Realm is
                // available. Otherwise the view gets a detached copy, and the pendent-task check
                // runs first.
                val user = _user ?: return

                if (!user.isValid) return

                val settings = userSettings

                val realm = getRealm()
                val cUser = realm?.copyFromRealm(user) ?: return

                checkPendentTasks()
                this@HomePresenterImpl.notifyUserSettingsSynchronized(cUser, settings)
            }
        })
    }

    /**
     * When the stored user is still valid, this starts the sync and then attaches the Realm
     * listeners. When no valid user exists, it reports that to crash reporting and shows the
     * no-user screen.
     */
    override fun sync(pushToken: String) {
        if (getRealm() == null) {
            realm = Realm.getDefaultInstance()
        }

        val realm = getRealm() ?: return

        val user = loadValidUser(realm)
        _user = user

        if (user != null) {
            if (!user.isValid) return

            // Debug mode follows the settings' debug flag and is false when the user has no
            // settings.
            DevelopMode.instance.enabled = user.userSettings?.debug ?: false

            notifyCrashlyticsUserSignUp(user)

            requestDataIfNeeded(pushToken)

            // Listener setup is posted to the Handler's looper, so it runs after sync returns.
            // That is why validity and the open state are checked again. Removing existing
            // listeners first keeps repeated sync calls from stacking duplicates.
            Handler().post {
                if (user.isValid && user.isManaged && !realm.isClosed) {
                    user.removeAllChangeListeners()
                    user.addChangeListener(userChangeListener)
                }
            }

            Handler().post {
                if (user.isValid && user.isManaged && !realm.isClosed) {
                    val settings = user.userSettings
                    if (settings != null && settings.isValid && !realm.isClosed) {
                        settings.removeAllChangeListeners()
                        settings.addChangeListener(userSettingsChangeListener)
                    }
                }
            }
        } else {
            notifyCrashlyticsNoValidUserFound()
            notifyNoUser()
        }
    }

    override fun tasksMixing(): List<String> = mixerInteractorBuilder.mixingTaskQueues

    override fun updateTaskIdPlaying(taskIdPlaying: Int) {
        this.taskIdPlaying = taskIdPlaying
    }

    override fun usersIdOnDatabase(): List<Int> {
        val realm = Realm.getDefaultInstance()
        val loadAllUsers = loadAllUsers(realm)
        val usersId = loadAllUsers.map { it.id }
        realm.close()

        return usersId
    }

    /**
     * Returns the cached instance while it is open. Otherwise it opens a new default instance and
     * caches it, so callers may get a different object from the one before.
     */
    private fun getRealm(): Realm? {
        realm = if (realm == null || realm!!.isClosed) {
            Realm.getDefaultInstance()
        } else {
            realm
        }

        return realm
    }

    /**
     * Only the exact string "full" counts, so any other mode, including a different case, gives
     * false.
     */
    private fun isSecurityPinAlwaysRequired(securityPinMode: String) = "full" == securityPinMode

    /**
     * Both outcomes lead to notifyNoUser with the caller's flags, so the view leaves the current
     * screen even when invalidation fails.
     */
    private fun logout(removeSecurityPin: Boolean, thrownByUser: Boolean) {

        invalidateUserInteractor.removeSecurityPin = removeSecurityPin

        invalidateUserInteractor.execute(object : InvalidateUserInteractor.Callback {
            override fun onUserInvalidated() {
                notifyNoUser(removeSecurityPin, thrownByUser)
            }

            override fun onUserInvalidateError(errorMessage: ErrorMessage) {
                // The logout still completes so the view leaves the current screen.
                notifyNoUser(removeSecurityPin, thrownByUser)
            }
        })
    }

    private fun notifyCrashlyticsNoValidUserFound() {
        if (view?.ready() == true) {
            view?.notifyCrashlyticsNoValidUserFound()
        }
    }

    private fun notifyCrashlyticsUserSignUp(user: User) {
        if (view?.ready() == true) {
            view?.notifyCrashlyticsUserSignUp(user)
        }
    }

    /**
     * _syncing is cleared even when no view is ready. The defaults false, false are what the sync
     * callbacks pass.
     */
    private fun notifyNoUser(removeSecurityPin: Boolean = false, thrownByUser: Boolean = false) {
        _syncing = false

        if (view?.ready() == true) {
            view?.showNoUserFound(removeSecurityPin, thrownByUser)
        }
    }

    private fun notifyOldApp() {
        if (view?.ready() == true) {
            view?.notifyOldApp()
        }
    }

    private fun notifyPendentTaskQueueFound(taskName: String) {
        if (view?.ready() == true) {
            view?.pendentTaskFound(taskName)
        }
    }

    private fun notifySyncAuthorTasksError(errorMessage: ErrorMessage) {
        // The pendent and upload-error checks run before the error is shown, so their
        // notifications reach the view first.
        checkPendentTasks()

        _syncing = false

        if (view?.ready() == true) {
            view?.notifyAuthorTasksSyncError(errorMessage)
        }
    }

    private fun notifySyncAuthorTasksSuccess() {
        _syncing = false

        if (view?.ready() == true) {
            view?.notifyAuthorTasksSynchronized()
        }
    }

    private fun notifySyncUserSettingsRetry(sec: Int) {
        if (view?.ready() == true) {
            view?.notifySyncUserSettingsRetry(sec)
        }
    }

    private fun notifySyncUserSettingsWaitingNetwork() {
        if (view?.ready() == true) {
            view?.notifySyncUserSettingsWaitingNetwork()
        }
    }

    private fun notifySynchronizing() {
        if (view?.ready() == true) {
            view?.notifySynchronizing()
        }
    }

    private fun notifyTasksToBackup(taskIds: Array<Int>) {
        if (view?.ready() == true) {
            view?.notifyTasksToBackup(taskIds)
        }
    }

    private fun notifyTasksToDelete(taskIds: Array<Int>) {
        if (view?.ready() == true) {
            view?.notifyTasksToDelete(taskIds)
        }
    }

    private fun notifyUploadErrorTasksFound(taskNames: List<String>) {
        if (view?.ready() == true) {
            view?.uploadErrorTasksFound(taskNames)
        }
    }

    /**
     * Builds the view state using the approval count computed by the draft listener.
     * securityPinLength is -1 when the user has no PIN.
     */
    private fun notifyUserSettingsChanged(user: User, settings: UserSettings, draftsWaitingApproval: Int) {
        if (view?.ready() == true) {
            view?.notifyUserSettingsChanged(
                HomeViewState(
                    user = user,
                    draftEnabled = settings.draftEnabled,
                    approvalEnabled = settings.approvalEnabled,
                    approvalCount = draftsWaitingApproval,
                    monitoring = settings.monitor,
                    isSecurityPinForced = settings.forceSecurityPin,
                    isSecurityPinAlwaysRequired = isSecurityPinAlwaysRequired(settings.securityPinMode),
                    securityPinLength = user.securityPin?.length ?: -1,
                    email = user.email,
                    requestContactEmail = settings.contactMailRequested,
                    requestPhoneNumber = settings.phoneRequested,
                    requestSignature = settings.signatureRequested
                )
            )
        }
    }

    /**
     * Sends the same state as notifyUserSettingsChanged, except that approvalCount is always -1
     * because no approval query is made here.
     */
    private fun notifyUserSettingsSynchronized(user: User, settings: UserSettings) {
        if (view?.ready() == true) {
            view?.notifyUserSettingsSynchronized(
                HomeViewState(
                    user = user,
                    draftEnabled = settings.draftEnabled,
                    approvalEnabled = settings.approvalEnabled,
                    approvalCount = -1,
                    monitoring = settings.monitor,
                    isSecurityPinForced = settings.forceSecurityPin,
                    isSecurityPinAlwaysRequired = isSecurityPinAlwaysRequired(settings.securityPinMode),
                    securityPinLength = user.securityPin?.length ?: -1,
                    email = user.email,
                    requestContactEmail = settings.contactMailRequested,
                    requestPhoneNumber = settings.phoneRequested,
                    requestSignature = settings.signatureRequested
                )
            )
        }
    }

    /**
     * Looks up the settings for the current user property and moves the settings listener onto
     * them. Listener changes are posted to the Handler rather than made inside the running Realm
     * callback.
     */
    private fun reloadUserSettings() {
        val realm = getRealm() ?: return

        val settings = loadUserSettings(realm, user) ?: return

        Handler().post {
            settings.removeAllChangeListeners()
            settings.addChangeListener(userSettingsChangeListener)
        }
    }

    private fun removeInvalidPendentTasks(pendentTasks: List<String>) {
        if (view?.ready() == true) {
            view?.removeInvalidPendentTasks(pendentTasks)
        }
    }
}
