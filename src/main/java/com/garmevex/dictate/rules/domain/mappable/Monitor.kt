package com.garmevex.dictate.rules.domain.mappable

/**
 * A monitor request from the socket: which user it is for and what it asks for.
 */
data class Monitor(val userId: Int, val type: Int)
