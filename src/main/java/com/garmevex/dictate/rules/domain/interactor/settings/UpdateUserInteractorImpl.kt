/*
 * Sends the logged-in user's settings to the user-settings endpoint and mirrors changes in the
 * local Realm user. Callers fill the app and device fields, choose a mode with update or
 * setUpdateDocumentType, then call execute, which hands this object to the executor whose call to
 * run reads the pending field map. A non-empty map applies each entry: a priority is written only
 * locally, while a group change fetches that group's document types, stores them, posts the new
 * settings and saves the answer. An empty map instead posts the current group together with the
 * document type chosen through setUpdateDocumentType.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.mappable.mapUserSettings
import com.garmevex.dictate.rules.domain.model.DefaultSettings
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateDocumentType
import com.garmevex.dictate.rules.domain.repository.updateLoggedUserSettings
import com.garmevex.dictate.rules.domain.request.DeviceStatusSingleton
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.getDocumentTypes
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.domain.request.createUpdateUserSettingsRequestBody
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import com.garmevex.dictate.rules.helper.FieldType


import io.realm.Realm

import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class UpdateUserInteractorImpl(interactorExecutor: InteractorRunner, mainThread: TaskPoster, okHttpClientManager: OkHttpClientManager) : InteractorImpl<UpdateUserInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, UpdateUserInteractor {

    override var applicationName: String = ""
    override var appVersionValue: String = ""
    override var systemVersion: String = ""
    /**
     * Stays -1 unless set, and is then sent as -1 in every request body.
     */
    override var appFileSize: Long = -1L
    override var pushToken: String? = null
    /**
     * Read only by the empty-map branch of run; it is 0 until setUpdateDocumentType sets it.
     */
    private var documentTypeId = 0
    /**
     * Pending edits keyed by field; the GROUP branch empties it, so the next run takes the
     * empty-map branch unless update is called again.
     */
    private var fieldTypeAndValue: MutableMap<FieldType, Int> = mutableMapOf()

    override fun run()
    {
        try
        {
            if (fieldTypeAndValue.isNotEmpty())
            {
                // Iterates a copy because the GROUP branch clears the live map inside this loop,
                // which would break iteration over the map itself; entries remaining in the copy
                // are still applied.
                for ((fieldType, value) in fieldTypeAndValue.toMap())
                {
                    when (fieldType)
                    {
                        FieldType.PRIORITY ->
                                                {
                                                    val realm = Realm.getDefaultInstance()
                                                    // The trace is named after the current class and
                                                    // method and times only the transaction, so it is
                                                    // stopped before the Realm is closed.
                                                    val traceTransactionWatchWorker = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                                                    traceTransactionWatchWorker.start()
                                                    realm.executeTransaction {
                                                        // With no valid user the transaction commits without
                                                        // changes.
                                                        loadValidUser(realm)?.apply {
                                                            priority = value
                                                            realm.insertOrUpdate(this)
                                                        }
                                                    }
                                                    traceTransactionWatchWorker.stop()
                                                    realm.close()
                                                }
                        FieldType.GROUP  ->
                                                {
                                                    // These defaults are what gets sent when no valid
                                                    // user exists: group -1 and an empty token.
                                                    var groupId = -1
                                                    var token = ""
                                                    var notifyPendingApproval = false

                                                    val realm = Realm.getDefaultInstance()
                                                    loadValidUser(realm)?.let {
                                                        token = it.token
                                                        notifyPendingApproval = it.userSettings?.notifyPendingApproval ?: false
                                                        // groupId is the requested value only if the user
                                                        // holds a non-old group with that id; e.g. groups 3
                                                        // (old) and 5 with value 3 give -1, value 5 gives 5.
                                                        groupId = it.groups.firstOrNull { userGroup -> userGroup.id == value && !userGroup.old }?.id ?: -1
                                                    }
                                                    // Realm instances are bound to the thread that
                                                    // opened them, so the lambdas below open their own
                                                    // instead of reusing this one.
                                                    realm.close()

                                                    // Loads the document types of the new group, stores them and sends the group with its first document type
                                                    okHttpClientManager?.let { manager ->
                                                        getDocumentTypes(manager.instance, manager.baseUrl, token, groupId, { documentTypes ->
                                                            val documentTypeId = documentTypes.firstOrNull()?.id ?: -1
                                                            // The local documentTypeId shadows the field; an
                                                            // empty list gives -1, which is still stored and
                                                            // sent.
                                                            Realm.getDefaultInstance().let { realm ->
                                                                val traceTransactionWatchWorker = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                                                                traceTransactionWatchWorker.start()
                                                                realm.executeTransaction {
                                                                    updateDocumentType(realm, groupId, documentTypes, documentTypeId)
                                                                }
                                                                traceTransactionWatchWorker.stop()
                                                                realm.close()

                                                                // The notifyPendingApproval sent here is the value
                                                                // read before the change, not one from the server.
                                                                val requestBody = createUpdateUserSettingsRequestBody(notifyPendingApproval, groupId, documentTypeId, applicationName, appVersionValue, pushToken, DeviceStatusSingleton.deviceStatus, appFileSize, systemVersion)
                                                                manager.apply {
                                                                    // The failure lambdas of this post and of
                                                                    // getDocumentTypes are empty, so on failure the
                                                                    // local group and document type stay as stored at
                                                                    // 86.
                                                                    post(instance, getUrlOf(baseUrl, Endpoint.USER_SETTINGS), requestBody, { _, responseBody ->
                                                                        val notifyPendingApproval = mapUserSettings(-1, responseBody.readUtf8())?.notifyPendingApproval ?: false
                                                                        // The server's answer replaces the local flag; a
                                                                        // response that does not map gives false.
                                                                        Realm.getDefaultInstance().let { realm ->
                                                                            val traceTransactionWatchWorker = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                                                                            traceTransactionWatchWorker.start()
                                                                            realm.executeTransaction {
                                                                                loadValidUser(realm)?.apply {
                                                                                    this.userSettings?.notifyPendingApproval = notifyPendingApproval
                                                                                    // Matches on the requested value, so when groupId
                                                                                    // fell back to -1 this also finds nothing and the
                                                                                    // user's group becomes null.
                                                                                    this.group = groups.firstOrNull { userGroup -> userGroup.id == value && !userGroup.old }
                                                                                    // Ends up null when the group is null or
                                                                                    // documentTypeId is -1.
                                                                                    this.documentType = group?.documentTypes?.firstOrNull { documentType -> !documentType.old && documentType.id == documentTypeId }
                                                                                }
                                                                            }
                                                                            traceTransactionWatchWorker.stop()
                                                                            realm.close()
                                                                        }
                                                                    }, { _ ->  }, mapOf("Authorization" to bearer(token)))
                                                                }
                                                            }
                                                        }, {_ -> })
                                                    }

                                                    // Runs right after the request is handed to
                                                    // getDocumentTypes, not after its lambdas finish.
                                                    fieldTypeAndValue.clear()
                                                }
                        else -> {}
                    }
                }
            } else
            {
                // Same fallbacks as the GROUP branch, sent unchanged when no valid user exists.
                var groupId = -1
                var token = ""
                var documentTypeId = -1
                var notifyPendingApproval = false

                val realm = Realm.getDefaultInstance()
                loadValidUser(realm)?.let {
                    token = it.token
                    notifyPendingApproval = it.userSettings?.notifyPendingApproval ?: false
                    groupId = it.group?.id ?: -1
                    // Inside let, this is still the interactor, so the field is compared; e.g.
                    // field 7 with only an old type 7 in the group gives -1.
                    documentTypeId = it.group?.documentTypes?.firstOrNull { documentType -> !documentType.old && documentType.id == this.documentTypeId }?.id ?: -1
                }
                realm.close()

                // The current group and document type are posted without fetching document types
                // first.
                okHttpClientManager?.let { manager ->
                    val requestBody = createUpdateUserSettingsRequestBody(notifyPendingApproval, groupId, documentTypeId, applicationName, appVersionValue, pushToken, DeviceStatusSingleton.deviceStatus, appFileSize, systemVersion)
                    manager.apply {
                        // A response that maps is saved together with the sent ids as defaults;
                        // one that does not map leaves local data untouched.
                        post(instance, getUrlOf(baseUrl, Endpoint.USER_SETTINGS), requestBody, { _, responseBody ->
                            mapUserSettings(-1, responseBody.readUtf8())?.let { userSettings ->
                                updateLoggedUserSettings(userSettings, DefaultSettings(groupId, documentTypeId))
                            }
                        }, { _ ->  }, mapOf("Authorization" to bearer(token)))
                    }
                }
            }
        }
        catch (exception: Exception) { LoggerDelegate.emitter?.invoke(exception) }

        // Reached both after a normal pass and after a caught exception.
        callback?.done()
    }

    override fun execute(callback: UpdateUserInteractor.Callback)
    {
        // The callback must be set before the executor calls run, which ends by calling done on
        // it.
        configCallback(callback)
        // This instance is passed as the Interactor, so the executor ends up calling run().
        interactorExecutor.run(task = this)
    }

    override fun update(fieldTypeAndValue: Map<FieldType, Int>)
    {
        // Copies the entries, so later changes to the caller's map do not reach the next run.
        this.fieldTypeAndValue.clear()
        this.fieldTypeAndValue.putAll(fieldTypeAndValue)
    }

    override fun setUpdateDocumentType(documentTypeId: Int)
    {
        // Clearing the map makes the next run take the empty-map branch, which reads the field set
        // here.
        fieldTypeAndValue.clear()
        this.documentTypeId = documentTypeId
    }
}
