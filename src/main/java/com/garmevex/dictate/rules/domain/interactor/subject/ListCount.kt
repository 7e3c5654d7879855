/*
 * Pairs a count with a list of Subject rows, the result SubjectInteractor delivers.
 */
package com.garmevex.dictate.rules.domain.interactor.subject

import com.garmevex.dictate.rules.domain.model.Subject

data class ListCount(
    val count: Int,
    val rows: List<Subject>
)
