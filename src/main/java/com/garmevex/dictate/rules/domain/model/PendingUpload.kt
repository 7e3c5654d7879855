/*
 * Immutable record of an upload's uuid, old task id and silent flag.
 */
package com.garmevex.dictate.rules.domain.model

data class PendingUpload(val uuid: String, val oldTaskId: Int, val silent: Boolean)
