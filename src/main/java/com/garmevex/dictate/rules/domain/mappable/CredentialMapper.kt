package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.date
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.Credential
import dd.e_2
import json.l_2

fun mapCredential(bufferedSource: e_2): Credential? {
    return (bufferedSource.parse() as? l_2)?.let { mapCredentialInfo(it) }
}

fun mapCredentialInfo(bufferedSource: e_2): CredentialInfo? {
    return (bufferedSource.parse() as? l_2)?.let { jsonObject ->
        CredentialInfo(
            taskId = jsonObject.m("taskId") ?: -1,
            credential = jsonObject.let { mapCredentialInfo(jsonObject) },
            fileName = jsonObject.q("fileName") ?: ""
        )
    }
}

private fun mapCredentialInfo(jsonObject: l_2?): Credential? {
    // Without both nested levels the credential is null. bucket is read from the outer object.
    return jsonObject?.n("credentials")?.n("Credentials")?.let {
        Credential(
            accessKeyId = it.q("AccessKeyId") ?: "",
            secretAccessKey = it.q("SecretAccessKey") ?: "",
            token = it.q("SessionToken") ?: "",
            bucket = jsonObject.q("bucket") ?: "",
            expiration = it.date("Expiration")
        )
    }
}
