/*
 * Parses credential JSON into a bare Credential or into a CredentialInfo with a task id and file
 * name. Both public functions build the credential through the private JsonObject overload.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.date
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.Credential
import okio.BufferedSource
import com.beust.klaxon.JsonObject

fun mapCredential(bufferedSource: BufferedSource): Credential? {
    return (bufferedSource.parse() as? JsonObject)?.let { mapCredentialInfo(it) }
}

/**
 * A missing taskId becomes -1 and a missing fileName becomes an empty string. A root that is not
 * an object gives null.
 */
fun mapCredentialInfo(bufferedSource: BufferedSource): CredentialInfo? {
    return (bufferedSource.parse() as? JsonObject)?.let { jsonObject ->
        CredentialInfo(
            taskId = jsonObject.int("taskId") ?: -1,
            credential = jsonObject.let { mapCredentialInfo(jsonObject) },
            fileName = jsonObject.string("fileName") ?: ""
        )
    }
}

private fun mapCredentialInfo(jsonObject: JsonObject?): Credential? {
    // The bucket name is read from the outer object, while the other fields come from the nested
    // credentials.Credentials. If either nested object is absent, the result is null.
    return jsonObject?.obj("credentials")?.obj("Credentials")?.let {
        Credential(
            accessKeyId = it.string("AccessKeyId") ?: "",
            secretAccessKey = it.string("SecretAccessKey") ?: "",
            sessionToken = it.string("SessionToken") ?: "",
            bucketName = jsonObject.string("bucket") ?: "",
            expiration = it.date("Expiration")
        )
    }
}
