/*
 * Runs the sign-in flow as an interactor whose run() branches on _authType, which execute,
 * acceptEula and mfaCompleted each set before handing the interactor to interactorExecutor. The
 * default branch posts the credentials stored by buildUser; a verification reply asks the callback
 * for MFA, and a mapped AuthContainer goes on to continueAuthorization. From there either the EULA
 * endpoint is called, or updateTokenSync writes the user to Realm, loads author groups and then
 * document types, and completeUserAuth reports the saved user. Credentials, _authType and
 * _authContainer are shared mutable state, so buildUser must run before execute.
 */
package com.garmevex.dictate.rules.domain.interactor.auth

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.mappable.AuthContainer
import com.garmevex.dictate.rules.domain.mappable.mapRequestUser
import com.garmevex.dictate.rules.domain.model.DefaultSettings
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.UserSettings
import com.garmevex.dictate.rules.domain.model.event.RequestUser
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.invalidateOldDocumentType
import com.garmevex.dictate.rules.domain.repository.invalidateOldGroups
import com.garmevex.dictate.rules.domain.repository.loadUser
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.mapToGroup
import com.garmevex.dictate.rules.domain.repository.queryApprovalTasks
import com.garmevex.dictate.rules.domain.repository.saveGroupsInTransaction
import com.garmevex.dictate.rules.domain.repository.updateDocumentType
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.acceptEulaCallback
import com.garmevex.dictate.rules.domain.request.createAcceptEulaRequestBody
import com.garmevex.dictate.rules.domain.request.createAuthRequestBody
import com.garmevex.dictate.rules.domain.request.getAuthorGroups
import com.garmevex.dictate.rules.domain.request.getDocumentTypes
import com.garmevex.dictate.rules.domain.request.helper.RetryInterceptor
import com.garmevex.dictate.rules.domain.request.helper.RetryListener
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT
import io.realm.Realm
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

/**
 * Request paths go through okHttpClientManager with a safe call, so they do nothing when that
 * property is null; every callback notification is posted through mainThread.
 */
class AuthInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<AuthInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
    Interactor,
    AuthInteractor {

    /**
     * Selects the branch run() takes; each public entry point sets it just before scheduling the
     * interactor.
     */
    enum class AuthType { EULA, DEFAULT, CONTINUE }

    /**
     * Holds the server's auth result between stages; mfaCompleted sets it, and
     * continueAuthorization sets it when a EULA is pending. runAcceptEulaRequest returns without a
     * request while it is null.
     */
    private var _authContainer: AuthContainer? = null

    /**
     * These stay blank until buildUser; runAuthRequest returns early if email or password is
     * blank.
     */
    private var email: String = ""
    private var password: String = ""
    private var pushToken: String = ""
    private var applicationName: String = ""
    private var _authType: AuthType = AuthType.DEFAULT

    private val retryListener: RetryListener

    init {
        // Forwards retry and waiting-for-network events to the callback on the main thread; it is
        // attached to the client's RetryInterceptor before each post.
        retryListener = object : RetryListener {
            override fun notifyRetry(count: Int) {
                mainThread.post { callback?.notifyRetry(count) }
            }

            override fun waitingNetwork() {
                mainThread.post { callback?.notifyWaitingNetwork() }
            }
        }
    }

    /**
     * Second EULA stage, after callback.requestEula(); it uses the container kept in
     * _authContainer, so it does nothing after resetAuthentication.
     */
    override fun acceptEula() {
        _authType = AuthType.EULA
        interactorExecutor.run(interactor = this)
    }

    /**
     * Only stores values and sends no request.
     */
    override fun buildUser(email: String, password: String, pushToken: String, applicationName: String) {
        this.email = email
        this.password = password
        this.pushToken = pushToken
        this.applicationName = applicationName
    }

    override fun mfaCompleted(authContainer: AuthContainer) {
        _authType = AuthType.CONTINUE
        _authContainer = authContainer
        interactorExecutor.run(interactor = this)
    }

    /**
     * Dropping the container makes a later acceptEula or CONTINUE run end without a request or
     * callback.
     */
    override fun resetAuthentication() {
        _authContainer = null
    }

    /**
     * Called on the executor's thread; CONTINUE with no container returns silently.
     */
    override fun run() {
        when (_authType) {
            AuthType.EULA -> runAcceptEulaRequest()
            AuthType.CONTINUE -> continueAuthorization(_authContainer ?: return)
            AuthType.DEFAULT -> runAuthRequest()
        }
    }

    /**
     * With a pending EULA the container is kept and an isAccepted=false request is posted, whose
     * success asks the UI for the EULA; otherwise the user is stored right away.
     */
    private fun continueAuthorization(container: AuthContainer) {
        if (container.userSettings.eulaRequested) {
            _authContainer = container
            runAcceptEulaRequest(false)
        } else {
            updateTokenSync(container.requestUser, container.userSettings, container.defaultSettings)
        }
    }

    /**
     * Writes the user first, then fetches groups and document types, and only reports success
     * after both callbacks finish.
     */
    private fun updateTokenSync(requestUser: RequestUser, userSettings: UserSettings, defaultSettings: DefaultSettings) {
        executeMeteredTransactionClose { realm ->
            invalidateAllUsers(realm)
            // Read after invalidateAllUsers but in the same transaction, so the previous record's
            // securityPin is carried over to the new User.
            val existingUser = loadUser(realm, requestUser.id)
            val pin = existingUser?.securityPin
            val newUser = User()
            newUser.id = requestUser.id
            newUser.token = requestUser.token
            newUser.email = email
            newUser.securityPin = pin
            newUser.userSettings = userSettings
            realm.insertOrUpdate(newUser)
        }

        okHttpClientManager?.apply {

            // A failed group or document-type fetch invalidates the stored users again, so no
            // half-set-up user remains, and then reports the error.
            val handleError : (ErrorMessage) -> Unit = { error ->
                executeMeteredTransactionClose { realm -> invalidateAllUsers(realm) }
                notifyError(error)
            }

            getAuthorGroups(instance, baseUrl, requestUser.token,
                { mapGroups ->
                    if (mapGroups.isNotEmpty()) {
                        val defaultGroupId = defaultSettings.defaultGroupId
                        // A negative default means none; with groups [7, 9], -1 picks 7, while 9
                        // picks 9.
                        val groupId = if (defaultGroupId < 0) mapGroups.first().id else defaultGroupId

                        executeMeteredTransactionClose { realm -> saveGroupsInTransaction(realm, mapGroups.mapToGroup()) }

                        getDocumentTypes(instance, baseUrl, requestUser.token, groupId,
                            { newDocumentTypes ->
                                if (newDocumentTypes.isNotEmpty()) {
                                    val defaultDocumentTypeId = defaultSettings.defaultDocumentTypeId
                                    // Same rule: a negative default falls back to the first
                                    // fetched type's id.
                                    val documentTypeId = if (defaultDocumentTypeId < 0) newDocumentTypes.first().id else defaultDocumentTypeId
                                    executeMeteredTransactionClose { realm -> updateDocumentType(realm, groupId, newDocumentTypes, documentTypeId, true) }
                                } else {
                                    // With no document types for the group, old document types are
                                    // invalidated, but authorization still completes.
                                    executeMeteredTransactionClose {  realm -> invalidateOldDocumentType(realm) }
                                }
                                completeUserAuth(requestUser, this@AuthInteractorImpl, userSettings)
                            }, handleError)
                    } else {
                        // No groups means old groups are invalidated and document types are never
                        // fetched.
                        executeMeteredTransactionClose { realm -> invalidateOldGroups(realm) }
                        completeUserAuth(requestUser, this@AuthInteractorImpl, userSettings)
                    }
                }, handleError)
        }
    }

    /**
     * isAccepted=true sends acceptance and then stores the user; false only reports the EULA state
     * and, on success, asks the callback to show the EULA.
     */
    private fun runAcceptEulaRequest(isAccepted: Boolean = true) {
        okHttpClientManager?.apply {

            val authContainer = _authContainer ?: return

            val success : (AuthContainer) -> Unit = {
                updateTokenSync(authContainer.requestUser, authContainer.userSettings, authContainer.defaultSettings)
            }
            val eulaRequested : (AuthContainer) -> Unit = { mainThread.post { callback?.requestEula() } }
            // Picks the success path for acceptEulaCallback from isAccepted.
            val successBy = if (isAccepted) success else eulaRequested
            val error : (ErrorMessage) -> Unit = { error -> notifyError(error) }

            // Let the client's retry interceptor report retries to this interactor
            instance.interceptors.filterIsInstance<RetryInterceptor>().firstOrNull()?.setRetryListener(retryListener)
            // Authenticates with the bearer token from the stored container, not with the email
            // and password.
            post(instance, getUrlOf(baseUrl, Endpoint.ACCEPT_EULA),
                createAcceptEulaRequestBody(isAccepted),
                acceptEulaCallback(successBy, error), error, mapOf("Authorization" to bearer(authContainer.requestUser.token))
            )
        }
    }

    private fun runAuthRequest() {
        okHttpClientManager?.apply {

            if (email.isBlank() || password.isBlank()) return

            // A 400 whose message is "verify-sms" or "verify-email" means a second factor is
            // required, so the callback is asked for MFA instead of getting an error.
            val error : (ErrorMessage) -> Unit = { error ->
                if (error.code == 400 && (error.message == "verify-sms" || error.message == "verify-email")) {
                    mainThread.post { callback?.requestMfa() }
                } else {
                    notifyError(error)
                }
            }

            // Let the client's retry interceptor report retries to this interactor
            instance.interceptors.filterIsInstance<RetryInterceptor>().firstOrNull()?.setRetryListener(retryListener)
            post(instance, getUrlOf(baseUrl, Endpoint.AUTH),
                createAuthRequestBody(email, password, pushToken, null, false),
                { _, data ->
                    try {
                        val user = mapRequestUser(data)
                        // A response that cannot be mapped is reported as a default ErrorMessage.
                        if (user == null) error(ErrorMessage())
                        else continueAuthorization(user)
                    } catch (e: Exception) {
                        LoggerDelegate.emitter?.invoke(e)
                        var code = -1
                        // The first matching branch wins, so a SocketTimeoutException, which is
                        // also an IOException, gets TIMEOUT rather than IO_EXCEPTION. Any non-IO
                        // exception, such as a failed Realm write in continueAuthorization, keeps
                        // code -1.
                        when (e) {
                            is SocketTimeoutException, is InterruptedIOException -> code = TIMEOUT
                            is UnknownHostException -> code = NO_INTERNET_CONNECTION
                            is IOException -> code = IO_EXCEPTION
                        }
                        // Both code fields get the same value; for example an UnknownHostException
                        // gives NO_INTERNET_CONNECTION.
                        error(ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}"))
                    }
                }, error)
        }
    }

    private fun notifyError(error: ErrorMessage) {
        mainThread.post { callback?.onError(error) }
    }

    private fun notifyUserSaved(user: User, intercomHMAC: String, draftEnabled: Boolean, approvalEnabled: Boolean, approvalCount: Int, monitor: Boolean,
        resetPasswordRequested: Boolean, phoneRequested: Boolean, contactMailRequested: Boolean, signatureRequested: Boolean) {
        mainThread.post {
            callback?.onUserSaved( user, intercomHMAC, draftEnabled, approvalEnabled, approvalCount, monitor,
                resetPasswordRequested, phoneRequested, contactMailRequested, signatureRequested)
        }
    }

    /**
     * Registers the callback and resets the type to DEFAULT, so a leftover EULA or CONTINUE mode
     * does not repeat.
     */
    override fun execute(callback: AuthInteractor.Callback) {
        this.configCallback(callback)
        _authType = AuthType.DEFAULT
        interactorExecutor.run(interactor = this)
    }

    /**
     * Each call opens its own default Realm, runs the block through executeTransaction under a
     * performance trace, then closes the Realm.
     */
    private inline fun executeMeteredTransactionClose(crossinline block: (Realm) -> Unit) {
        // A fresh instance per call lets these transactions run from whichever thread calls them,
        // including request callbacks.
        val realm = Realm.getDefaultInstance()
        val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
        trace.start()
        realm.executeTransaction { block(realm) }
        trace.stop()
        realm.close()
    }


    private companion object {

        /**
         * Counts the user's approval tasks and loads the valid user, throwing
         * IllegalStateException if none exists. It then reports everything together with the flags
         * from settings.
         */
        private fun completeUserAuth(user: RequestUser, impl: AuthInteractorImpl, settings: UserSettings) {

            val realm = Realm.getDefaultInstance()

            val approvalsNumber = queryApprovalTasks(realm, user.id).size

            val validUser = loadValidUser(realm) ?: throw IllegalStateException("User not found")

            // Copied out of Realm before close so the User stays readable when the callback
            // receives it on the main thread.
            val updatedUser = realm.copyFromRealm(validUser)
            realm.close()

            impl.notifyUserSaved(updatedUser, user.intercomHMAC, settings.draftEnabled,
                settings.approvalEnabled, approvalsNumber,
                settings.monitor, settings.passwordRequested, settings.phoneRequested,
                settings.contactMailRequested, settings.signatureRequested)
        }


    }
}
