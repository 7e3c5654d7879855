/*
 * Uploads a signature file by POSTing to the replace-signature endpoint, with the file's Base64
 * content streamed into the request body and the stored user's bearer token in the Authorization
 * header. execute keeps the callback and hands this object to the runner, which calls run. run
 * checks the file, fills the user id and token from Realm, then calls updateSignature. Outcomes
 * are posted through mainThread: success calls onUserSignatureUpdated and deletes the file, while
 * exceptions thrown in run and request failures both reach onError.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.helper.BufferedBase64
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.domain.request.updateUserSignatureRequestBody
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster
import java.io.File

class UpdateUserSignatureInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<UpdateUserSignatureInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, UpdateUserSignatureInteractor {

    /**
     * -1 marks the credentials as not yet loaded. Once run fills both fields, later runs on this
     * instance reuse them without reading Realm again.
     */
    private var userId = -1
    private var userToken = ""

    /**
     * Set by the caller before execute; after a successful upload the file is deleted from disk.
     */
    override var file: File? = null

    private fun notifyError(message: ErrorMessage) {
        mainThread.post {
            callback?.onError(message)
        }
    }

    private fun notifySuccess() {
        mainThread.post {
            callback?.onUserSignatureUpdated()
        }

        file?.delete()
    }

    private fun updateSignature(file: File) {
        // Streams the signature file as Base64 chunks into the request body
        val fetch = { caller: (ByteArray, Int) -> Unit ->
            BufferedBase64.encode(file, caller)
        }

        okHttpClientManager?.let {
            val client = it.instance
            val baseUrl = it.baseUrl

            post(
                okHttp = client,
                url = baseUrl.getUrlOf(Endpoint.REPLACE_SIGNATURE),
                requestBody = updateUserSignatureRequestBody(
                    linkedMapOf(
                        "userId" to userId,
                        "signature" to null
                    ),
                    fetch
                ),
                result = { _, _ ->
                    notifySuccess()
                },
                error = this@UpdateUserSignatureInteractorImpl::notifyError,
                headers = mapOf(
                    "Authorization" to userToken.bearer()
                )
            )
        }
    }

    override fun run() {
        try {
            // With no file, run stops with the error callback, as it does for any exception in
            // run.
            val file = file ?: throw IllegalStateException("signatureBase64 is empty, impossible to set signature")

            Realm.getDefaultInstance().use { rlm ->
                // Credentials are taken from the stored user when not set yet
                if (userId == -1) {
                    val user = loadValidUser(rlm) ?: return

                    // Copying the id and token into plain fields lets them outlive the Realm
                    // instance, which use closes before updateSignature runs.
                    userId = user.id
                    userToken = user.token
                }
            }

            updateSignature(file)
        } catch (err: Exception) {
            // Both codes are -1, and an exception without a message yields an empty text.
            notifyError(ErrorMessage(-1, -1, err.message ?: ""))
        }
    }

    override fun execute(callback: UpdateUserSignatureInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(false, this)
    }

}
