/*
 * Joins base URL and endpoint address by plain concatenation, adding no separator.
 */
package com.garmevex.dictate.rules.domain.request.utils

fun getUrlOf(baseUrl: String, endpoint: Endpoint) = baseUrl + endpoint.address

@JvmName("urlOf") fun String.getUrlOf(endpoint: Endpoint) = getUrlOf(this, endpoint)
