/*
 * Pairs an optional Credential with a task id and a mutable file name.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.model.Credential

data class CredentialInfo(
    val credential: Credential?,
    val taskId: Int,
    var fileName: String
)
