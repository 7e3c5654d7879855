/*
 * Updates or skips the user's contact email on the server, depending on type. execute registers
 * the callback and hands this object to the executor, which calls run. run copies the user's id
 * and token out of Realm, then posts to the VERIFY_EMAIL endpoint with a bearer token. On a
 * successful UPDATE, the address is written into the stored user settings and success is reported.
 * On a successful SKIP, success is reported at once. Every callback notification is posted to the
 * main thread, and contactEmail is read only when run executes.
 */
package com.garmevex.dictate.rules.domain.interactor.ftl

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import com.garmevex.dictate.rules.helper.JSON
import io.realm.Realm
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import taskexecutor.Interactor
import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster

class UpdateUserContactEmailInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<UpdateUserContactEmailInteractor.Callback>(
    interactorExecutor,
    mainThread,
    okHttpClientManager
), Interactor, UpdateUserContactEmailInteractor {

    /**
     * Starts empty, so an UPDATE run whose contactEmail was never set goes to the error callback.
     */
    private var _contactEmail: String = ""
    override var contactEmail: String
        get() = this._contactEmail
        set(value) {
            this._contactEmail = value
        }

    /**
     * Defaults to UPDATE, so a caller that never sets type takes the update path.
     */
    private var _type: UpdateUserContactEmailInteractorType =
        UpdateUserContactEmailInteractorType.UPDATE

    override var type: UpdateUserContactEmailInteractorType
        get() = this._type
        set(value) {
            this._type = value
        }

    override fun execute(callback: UpdateUserContactEmailInteractor.Callback) {
        // Registered before queuing, because run and the notify helpers read callback.
        super.configCallback(callback)
        this.interactorExecutor.run(false, this)
    }

    override fun run() {
        // id and token are copied out before close, since a Realm-managed object can't be read
        // after its instance closes. If no valid user loads, run returns with no callback at all.
        val realm = Realm.getDefaultInstance()
        val user = loadValidUser(realm) ?: run {
            realm.close()
            return
        }
        val id = user.id
        val token = user.token
        realm.close()

        when (type) {
            UpdateUserContactEmailInteractorType.UPDATE -> {
                try {
                    // An empty address throws here, and the catch below reports it through the
                    // error callback, so no request is sent.
                    if (contactEmail.isEmpty()) {
                        error("contactEmail is empty, impossible to set it")
                    }
                    this.updateContactEmail(id, token)
                } catch (except: Exception) {
                    // Both error codes are -1, and a null exception message becomes an empty
                    // string.
                    this.notifyError(ErrorMessage(-1, -1, except.message ?: ""))
                }
            }

            UpdateUserContactEmailInteractorType.SKIP -> {
                try {
                    this.skipContactEmail(id, token) {
                        this.notifySuccess(UpdateUserContactEmailInteractorType.SKIP)
                    }
                } catch (except: Exception) {
                    this.notifyError(ErrorMessage(-1, -1, except.message ?: ""))
                }
            }
        }
    }

    /**
     * Also passed to post as its error handler, so request failures and thrown exceptions both
     * reach onError. If callback is null, nothing is reported.
     */
    fun notifyError(message: ErrorMessage) {
        this.mainThread.post {
            this.callback?.onError(message)
        }
    }

    private fun notifySuccess(type: UpdateUserContactEmailInteractorType) {
        this.mainThread.post {
            this.callback?.onUserContactEmailUpdated(type)
        }
    }

    /**
     * Sends skipEmail true in place of an address and ignores the response arguments. If
     * okHttpClientManager is null, nothing is sent and no callback fires.
     */
    private fun skipContactEmail(id: Int, token: String, onSuccess: () -> Unit) {
        this.okHttpClientManager?.let { okHttpClientManager ->
            val okHttp = okHttpClientManager.getInstance()
            val baseUrl = this.okHttpClientManager.baseUrl

            val json = JSONObject().apply {
                put("userId", id)
                put("skipEmail", true)
            }

            post(
                okHttp = okHttp,
                url = baseUrl.getUrlOf(Endpoint.VERIFY_EMAIL),
                requestBody = json.toString().toRequestBody(JSON),
                result = { _, _ -> onSuccess() },
                error = this::notifyError,
                headers = mapOf("Authorization" to bearer(token))
            )
        }
    }

    /**
     * contactEmail is copied once, so the request body keeps the value from this moment. A
     * successful response goes on to updateContactEmailLocal rather than straight to
     * notifySuccess.
     */
    private fun updateContactEmail(id: Int, token: String) {
        this.okHttpClientManager?.let { okHttpClientManager ->
            val okHttp = okHttpClientManager.getInstance()
            val baseUrl = this.okHttpClientManager.baseUrl
            val contactEmail = this.contactEmail
            val json = JSONObject().apply {
                put("userId", id)
                put("userEmail", contactEmail)
            }

            post(
                okHttp = okHttp,
                url = baseUrl.getUrlOf(Endpoint.VERIFY_EMAIL),
                requestBody = json.toString().toRequestBody(JSON),
                result = { _, _ -> this.updateContactEmailLocal() },
                error = this::notifyError,
                headers = mapOf("Authorization" to bearer(token))
            )
        }
    }

    /**
     * Opens its own Realm instance and loads the user again inside the transaction. If the user or
     * userSettings is null, the write is skipped, but UPDATE success is still reported.
     */
    private fun updateContactEmailLocal() {
        val realm: Realm = Realm.getDefaultInstance()
        val performance = FirebasePerformance.getInstance()
        val trace = performance.newTrace(getCurrentClassAndMethodNames())
        trace.start()

        realm.executeTransaction {
            loadValidUser(realm)?.userSettings?.apply {
                this.contactEmailAddress = this@UpdateUserContactEmailInteractorImpl.contactEmail
            }
        }

        trace.stop()  // Note, no more metrics are recorded on this Trace object
        realm.close()

        this.notifySuccess(UpdateUserContactEmailInteractorType.UPDATE)
    }
}
