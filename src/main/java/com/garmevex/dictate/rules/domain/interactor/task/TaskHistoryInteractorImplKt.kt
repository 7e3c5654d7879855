/*
 * Page size for task history requests, used in the offset calculation.
 */
@file:JvmName("TaskHistoryInteractorImplKt")

package com.garmevex.dictate.rules.domain.interactor.task

const val TASK_HISTORY_LIMIT = 10
