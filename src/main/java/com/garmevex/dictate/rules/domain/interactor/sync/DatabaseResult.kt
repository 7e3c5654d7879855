/*
 * Holds a user id, that user's token and a list of task ids to reset.
 */
package com.garmevex.dictate.rules.domain.interactor.sync

class DatabaseResult(val userId: Int, val userToken: String, val taskIdsToReset: List<Int>)
