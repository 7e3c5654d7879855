/*
 * Declares two string constants naming the schedule and search subject interactors.
 */
@file:JvmName("SubjectPresenterImplKt")

package com.garmevex.dictate.rules.presenter.recorder

const val SCHEDULE_SUBJECT_INTERACTOR = "SCHEDULE_SUBJECT_INTERACTOR"
const val SEARCH_SUBJECT_INTERACTOR = "SEARCH_SUBJECT_INTERACTOR"
