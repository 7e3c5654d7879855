/*
 * Groups a numeric user id with a token and an intercomHMAC string.
 */
package com.garmevex.dictate.rules.domain.model.event

data class RequestUser(
    val id: Int,
    val token: String,
    val intercomHMAC: String
)
